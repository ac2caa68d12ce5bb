/*
 * Shows a single image centered on white, filling a dialog-styled activity, with the view built in
 * code instead of from a layout resource.
 */
package com.mivavan.explorer.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivavan.explorer.R;

public class MonsterActivity extends BaseActivity.BaseDialogActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView view = new ImageView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageResource(R.drawable.monster);
        view.setBackgroundColor(Color.WHITE);
        // The padding is 48 times the one_dp dimension in pixels and is applied to the top and
        // bottom only.
        int padding = getResources().getDimensionPixelSize(R.dimen.one_dp) * 48;
        view.setPadding(0, padding, 0, padding);
        setContentView(view);
    }
}
