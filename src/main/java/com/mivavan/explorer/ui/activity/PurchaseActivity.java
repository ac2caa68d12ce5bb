/*
 * Upgrade screen. start opens it only when ExplorerApplication.isAwesome is false and records the
 * visit. onCreate shows the layout full-window with ads, binds btn_dismiss to the purchase click,
 * and connects a BillingHelper. The click buys fe_full_feature with request code 9001 once the
 * helper is connected. The result returns through onActivityResult; a processed purchase shows a
 * thank-you dialog, and closing that dialog finishes the activity. onDestroy releases the helper
 * when connected.
 */
package com.mivavan.explorer.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingHelper;
import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.utils.SuperToast;

import org.dalritro.ad.AdUtil;

public class PurchaseActivity extends Activity implements View.OnClickListener {
    
    /**
     * Calling it when isAwesome is true does nothing and sends no analytics.
     */
    public static void start(Context context) {
        if (!ExplorerApplication.isAwesome(context)) {
            context.startActivity(new Intent(context, PurchaseActivity.class));
            Analytics.sendAnalytics(context, "USAGE", "Show purchase activity");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 must equal the request code passed to buy in onClick. Other codes and results other
        // than RESULT_OK are ignored without feedback.
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
               // When processPurchaseResult returns false, the activity stays open and no message
               // is shown.
               if (mHelper.processPurchaseResult(data)) {
                   Analytics.sendAnalytics(this, "USAGE", "Purchased successfully");
                   
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.mivavan_explorer);
                    builder.setMessage(R.string.thank_purchase).setPositiveButton(android.R.string.ok, null);
                    Dialog dialog = builder.create();
                    // The activity finishes whether the dialog is cancelled with back or closed
                    // with OK.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                       
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
               }
            }
        }
    }

    /**
     * Created and connected in onCreate; onClick, onActivityResult and onDestroy all use it
     * without a null check.
     */
    private BillingHelper mHelper;

    @Override
    public void onClick(View v) {
        
        // A purchase starts only once the connection begun in onCreate is up. Before that, each
        // tap shows a Play Store connection error instead.
        if (mHelper.isConnected()) {
            Analytics.sendAnalytics(this, "USAGE", "Click purchase");
            mHelper.buy("fe_full_feature", this, 9001);
        } else {
            SuperToast.showError(this, R.string.err_play_store_connection);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_go_pro);
        
        if (!ExplorerApplication.isAwesome(this)) {
            AdUtil.setup(this, R.id.ad_container);
        }
        
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        findViewById(R.id.btn_dismiss).setOnClickListener(this);
        
        mHelper = new BillingHelper(this);
        mHelper.connect();
    }
    
    @Override
    protected void onDestroy() {
        if (mHelper.isConnected()) {
            mHelper.release();
        }
        super.onDestroy();
    }
}
