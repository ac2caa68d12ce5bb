/*
 * Shows a message screen with a dismiss button. The button opens another app's main activity if
 * that package is installed, or its store page if not, and then closes this screen.
 */
package com.mivavan.explorer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivavan.common.utils.Intents;
import com.mivavan.explorer.R;
import com.mivavan.explorer.utils.AppUtils;

public class DemoMsgActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beta_msg);
		
		findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launch();
				finish();
			}
		});
	}
	
	/**
	 * The install check decides between launching the named activity directly and opening the
	 * store page.
	 */
	private void launch(){
		if (AppUtils.existPackage(this, "com.mivavan.explorerex")) {
			startActivity(Intents.getLaunchIntent("com.mivavan.explorerex", "com.mivavan.explorer.ui.activity.ExplorerMainActivity"));
		} else {
			Intents.startMarketAppActivity(this, "com.mivavan.explorerex");
		}
	}
}
