/*
 * Shows a crash screen for a Throwable and lets the user email a report or open the guide page.
 * startActivity flattens the exception into two string extras, its simple class name and its full
 * stack trace, which onCreate reads back. The report button combines them with device info to form
 * the email subject and body.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.mivavan.common.utils.Intents;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.utils.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionActivity extends Activity implements
        View.OnClickListener {
    public static final String STACKTRACE = "STACKTRACE";
    public static final String EXCEPTION = "EXCEPTION";
    private String mExceptionName, mStackTrace;

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the caller may be a non-Activity Context, such as
     * an application context.
     */
    public static void startActivity(Context caller, Throwable ex) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The stack trace is written into the StringWriter so it can travel as a plain string
        // extra.
        ex.printStackTrace(printWriter);

        final Intent intent = new Intent(caller, ExceptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXCEPTION, ex.getClass().getSimpleName());
        intent.putExtra(STACKTRACE, result.toString());
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ExplorerPreference.getInstance().getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);

        mExceptionName = getIntent().getStringExtra(EXCEPTION);
        mStackTrace = getIntent().getStringExtra(STACKTRACE);

        findViewById(R.id.btn_report).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_report) {
            Intents.startEmailIntent(this,
                    getString(R.string.support_email), buildTitle(mExceptionName), buildReport(mStackTrace));
        } else if (v.getId() == R.id.btn_guide) {
            AppUtils.launchGuidePage(this);
        }
    }

    /**
     * The body lists device info first, then the stack trace, separated by blank lines.
     */
    private String buildReport(String stackStrace) {

        String content = "DEVICE INFORMATION:\n"
                + AppUtils.getDeviceInfo() + "\n\n"
                + "\n"
                + "EXCEPTION DETAILS:\n"
                + stackStrace;
        return content;
    }

    /**
     * The subject is a fixed prefix with the version name, followed by the exception's simple
     * class name. If the package lookup throws, versionName stays null and String.format prints it
     * as "null", so a subject is still produced.
     */
    private String buildTitle(String title) {
        String versionName = null;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }

        return String.format("[Sample Files %s] Exception report - %s", versionName, title);
    }
}
