/*
 * setup is the entry point: it stores the helper that isExpire and onClick read, then sets the
 * content's visibility, the notice's visibility and its text from one expiry check. Before setup,
 * isExpire is false and no click listener is attached.
 */
package com.mivavan.common.trialhelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The "get the full version" notice over a feature of the trial: once the trial has ended the
 * feature's view is hidden and the notice opens the full version's store page.
 */
public class TrialHelperView extends TextView implements View.OnClickListener {
    public interface TrialHelper {
        boolean alwaysShowGoProView();

        boolean isTrial();

        boolean isExpire(Context context);

        long timeRemain(Context context);

        String getProPackage();
    }

    private TrialHelper mHelper;

    public TrialHelperView(Context context) {
        super(context);
    }

    public TrialHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(View content, TrialHelper helper) {
        mHelper = helper;
        boolean expired = isExpire();
        content.setVisibility(expired ? View.GONE : View.VISIBLE);
        // The notice shows when the trial has expired or when the helper always wants it, so an
        // unexpired trial whose helper returns false hides it.
        setVisibility(expired || helper.alwaysShowGoProView() ? View.VISIBLE : View.GONE);
        setText(expired ? "The trial has ended: get the full version to use this viewer."
                : "Trial version: get the full version.");
        setOnClickListener(this);
    }

    public boolean isExpire() {
        // Only a trial can expire, so a non-trial helper never hides the content.
        return mHelper != null && mHelper.isTrial() && mHelper.isExpire(getContext());
    }

    @Override
    public void onClick(View v) {
        try {
            // The listener is attached only in setup, after mHelper is set; with no app for market
            // links the click does nothing.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + mHelper.getProPackage())));
        } catch (ActivityNotFoundException ignore) {
        }
    }
}
