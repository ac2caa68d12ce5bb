/*
 * Shows a sliding feedback panel that first asks how the user feels, then reveals a follow-up
 * panel for the chosen feeling. Tapping happy, confused or unhappy swaps the message text and the
 * panels without closing the screen. Every other handled button hands off to another app or a URL
 * and closes the screen. All closing goes through finish(), which plays the slide-down exit
 * animation.
 */
package com.mivavan.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivavan.explorer.utils.Intents;

public class Feedback extends Activity implements View.OnClickListener {
	TextView mBoringText;

	/**
	 * The 0 exit argument means the caller gets no exit animation. Only this screen slides up over
	 * it.
	 */
	public static void start(Activity caller) {
		caller.startActivity(new Intent(caller, Feedback.class));
		caller.overridePendingTransition(R.anim.anim_show_slide_up, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before the views are inflated by setContentView, so it comes
		// first.
		setTheme(R.style.lib_theme_feedback);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// Tapping this area counts as a dismiss and closes the screen.
		findViewById(R.id.layout_hollow_space).setOnClickListener(this);
		findViewById(R.id.btn_fb_happy).setOnClickListener(this);
		findViewById(R.id.btn_fb_confuse).setOnClickListener(this);
		findViewById(R.id.btn_fb_unhappy).setOnClickListener(this);

		// The user guide buttons only get a listener when the user_guide_url resource is
		// non-empty. Otherwise they are set to GONE, so they take no space and cannot be clicked.
		String userguideUrl = getString(R.string.user_guide_url);
		boolean hasUserGuide = !TextUtils.isEmpty(userguideUrl);

		findViewById(R.id.btn_fb_rate).setOnClickListener(this);
		findViewById(R.id.btn_fb_tell_friend).setOnClickListener(this);
		findViewById(R.id.btn_fb_gplus_happy).setOnClickListener(this);
		findViewById(R.id.btn_fb_facebook_happy).setOnClickListener(this);

		if (hasUserGuide) {
			findViewById(R.id.btn_fb_user_guide_confuse)
					.setOnClickListener(this);
			findViewById(R.id.btn_fb_user_guide_unhappy).setOnClickListener(
					this);
		} else {
			findViewById(R.id.btn_fb_user_guide_confuse)
					.setVisibility(View.GONE);
			findViewById(R.id.btn_fb_user_guide_unhappy).setVisibility(
					View.GONE);
		}

		findViewById(R.id.btn_fb_community_confuse).setOnClickListener(this);
		findViewById(R.id.btn_fb_ask_question_confuse).setOnClickListener(this);
		findViewById(R.id.btn_fb_ask_question_unhappy).setOnClickListener(this);
		findViewById(R.id.btn_fb_suggestion).setOnClickListener(this);

		// This is the shared message line that onClick rewrites for each feeling.
		mBoringText = (TextView) findViewById(R.id.text_fb_boring_text);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. Ids that match no branch are ignored.
		int i = v.getId();
		if (i == R.id.layout_hollow_space) {
			finish();
		} else if (i == R.id.btn_fb_happy) {
			mBoringText.setText(R.string.feedback_happy_msg);
			findViewById(R.id.layout_fb_feeling).setVisibility(View.GONE);
			findViewById(R.id.layout_fb_happy).setVisibility(View.VISIBLE);
		} else if (i == R.id.btn_fb_confuse) {
			mBoringText.setText(R.string.feedback_confuse_msg);
			findViewById(R.id.layout_fb_feeling).setVisibility(View.GONE);
			findViewById(R.id.layout_fb_confuse).setVisibility(View.VISIBLE);

		} else if (i == R.id.btn_fb_unhappy) {
			mBoringText.setText(R.string.feedback_unhappy_msg);
			findViewById(R.id.layout_fb_feeling).setVisibility(View.GONE);
			findViewById(R.id.layout_fb_unhappy).setVisibility(View.VISIBLE);
		} else if (i == R.id.btn_fb_rate) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			finish();
			// startActivity throws when nothing can handle the market URI. The throw is caught, so
			// the screen just closes.
			try {
				startActivity(intent);
			} catch (Throwable e) {
				// no market app available; nothing to do
			}
		} else if (i == R.id.btn_fb_tell_friend) {
			// The shared text is share_app_msg, a space, then common_market_app_pattern filled in
			// with the package name.
			String appEmailMsgFormat = getString(R.string.common_market_app_pattern,
					getPackageName());
			final String msg = getString(R.string.share_app_msg) + " "
					+ appEmailMsgFormat;

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// A NEW_TASK flag is set on the share intent.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			finish();
			startActivity(sendIntent);

		} else if (i == R.id.btn_fb_user_guide_confuse
				|| i == R.id.btn_fb_user_guide_unhappy) {
			// Both user guide buttons open the same URL resource, then close the screen.
			Intents.openUrl(getApplicationContext(), R.string.user_guide_url);
			finish();

		} else if (i == R.id.btn_fb_community_confuse
				|| i == R.id.btn_fb_suggestion) {
			// The community and suggestion buttons share the community URL.
			Intents.openUrl(getApplicationContext(), R.string.community_url);
			finish();

		} else if (i == R.id.btn_fb_gplus_happy) {
			Intents.openUrl(getApplicationContext(), R.string.googleplus_url);
			finish();

		} else if (i == R.id.btn_fb_facebook_happy) {
			Intents.openUrl(getApplicationContext(), R.string.facebook_url);
			finish();

		} else if (i == R.id.btn_fb_ask_question_confuse
				|| i == R.id.btn_fb_ask_question_unhappy) {
			// Both ask-question buttons lead to the forum URL.
			Intents.openUrl(getApplicationContext(), R.string.forum_url);
			finish();

		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the overridden finish(), so it plays the same slide-down animation.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit transition is set after super.finish(). Because every close path calls
		// finish(), every close slides down.
		overridePendingTransition(0, R.anim.anim_hide_slide_down);
	}
}
