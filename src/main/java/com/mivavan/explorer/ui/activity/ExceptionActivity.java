/*
 * Shows a crash screen for an exception and lets the user either send an email report or open the
 * guide page. startActivity turns the exception into its simple class name and its full stack
 * trace text. onCreate reads both back from the intent, and onClick builds them into the report.
 */
package com.mivavan.explorer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivavan.explorer.R;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.Intents;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionActivity extends BaseActivity.BaseDialogActivity implements View.OnClickListener {
    private String mExceptionName, mStackTrace;

    private String buildReport(String stackTrace) {
        // The body lists device and app details first, then the stack trace after a gap.
        return String.format("DEVICE INFORMATION:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s", AppUtils.getDeviceInfo(), AppUtils.getAppInfo(this), stackTrace);
    }

    private String buildTitle(String exceptionMessage) {
        // Called with the exception's simple class name, not its message.
        return String.format("[%s %s] Exception report - %s", getString(R.string.mivavan_explorer), AppUtils.getAppVersionCode(getPackageName(), this), exceptionMessage);
    }

    public static void startActivity(Context context, Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);

        Intent intent = new Intent(context, ExceptionActivity.class);
        // The flag is needed because the context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXCEPTION", exception.getClass().getSimpleName());
        intent.putExtra("STACKTRACE", sw.toString());
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_report) {
            Intents.startEmailIntent(this, getString(R.string.feedback_email), buildTitle(mExceptionName), buildReport(mStackTrace));
            // Either button closes the screen once its action has started.
            finish();
        } else if (v.getId() == R.id.btn_guide) {
            AppUtils.launchGuidePage(this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exception);

        mExceptionName = getIntent().getStringExtra("EXCEPTION");
        mStackTrace = getIntent().getStringExtra("STACKTRACE");

        findViewById(R.id.btn_report).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);
    }
}
