/*
 * Shows one vertical seek bar per band of an EqualizerHelper, building the bars at runtime from
 * its band list. showDialog opens the dialog only when equalizer support is present and the helper
 * is initialized. setupEqualizerFxAndUI must run before show so the bars, the band array and the
 * dismiss listener exist. Bar progress is the band level minus EQBand.minLevel, so it starts at
 * zero. A level is applied only when the finger lifts; an accepted level sets dataChanged, and the
 * helper's settings are then saved when the dialog closes.
 */
package com.mivavan.explorer.ui.view.music;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.dialog.BaseDialog;
import com.mivavan.explorer.ui.view.VerticalSeekBar;
import com.mivavan.explorer.ui.view.music.service.EqualizerHelper;
import com.mivavan.explorer.ui.view.music.service.EqualizerHelper.EQBand;

import java.util.ArrayList;

public class EqualizerDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener {
	private LinearLayout mLinearLayout;
	private ArrayList<SeekBar> mSeekbars;
	private EQBand[] mEQBands;

	private EqualizerHelper mEqualizer;
	private boolean dataChanged = false;

	public static void showDialog(Context context, EqualizerHelper equalizer) {
		if (EqualizerHelper.SUPPORTED && context != null && equalizer != null && equalizer.isInitialized()) {
			EqualizerDialog d = new EqualizerDialog(context);
			d.setupEqualizerFxAndUI(equalizer);
			d.show();
		}
	}

	public EqualizerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_music_equalizer);
		int dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		getWindow().setLayout(dialogWidth, dialogWidth);
		setCanceledOnTouchOutside(true);
		mLinearLayout = (LinearLayout) find(R.id.layout_equalizer_holder);

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (dataChanged) {
					mEqualizer.save(getContext());
				}
			}
		});

	}

	private void setupEqualizerFxAndUI(EqualizerHelper equalizer) {

		mEqualizer = equalizer;
		mEQBands = mEqualizer.getEqBands();
		// Band count is narrowed to short to match the loop index type.
		final short numberOfBands = (short) mEQBands.length;
		final int minEQLevel = EQBand.minLevel;
		final int maxEQLevel = EQBand.maxLevel;

		mSeekbars = new ArrayList<SeekBar>();
		// Width 0 with weight 1 splits the row evenly among all band holders; one params object is
		// shared by every holder.
		LinearLayout.LayoutParams holderLayoutParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		for (short i = 0; i < numberOfBands; i++) {

			LinearLayout holder = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_eq_band, null);
			holder.setLayoutParams(holderLayoutParams);

			VerticalSeekBar bar = (VerticalSeekBar) holder.findViewById(R.id.seekbar_eq);

			// minLevel and maxLevel are shared by all bands. With -1500 and 1500 the bar runs
			// 0..3000, and a level of 0 shows as progress 1500.
			bar.setMax(maxEQLevel - minEQLevel);
			bar.setProgress(mEQBands[i].level - minEQLevel);
			bar.setOnSeekBarChangeListener(this);

			TextView freqTextView = (TextView) holder.findViewById(R.id.text_eq_freq);
			// frequency is divided by 1000, and values above 1000 are divided again for the KHz
			// label: 60000 gives "60Hz" and 14000000 gives "14KHz".
			int hz = mEQBands[i].frequency / 1000;
			if (hz > 1000) {
				freqTextView.setText((hz / 1000) + "KHz");
			} else {
				freqTextView.setText(hz + "Hz");
			}

			mLinearLayout.addView(holder);
			mSeekbars.add(bar);
		}

		// The settings are saved on any dismissal, including a touch outside, but only if a band
		// level was accepted.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dataChanged) {
					mEqualizer.save(getContext());
				}
			}
		});
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The index matches mEQBands because bars were added to mSeekbars in band order.
		int index = mSeekbars.indexOf(seekBar);
		EQBand eqBand = mEQBands[index];
		short level = (short) (EQBand.minLevel + seekBar.getProgress());

		// If the level is out of range or the helper's setLevel returns false, the bar snaps back
		// to the band's stored level.
		if (level <= EQBand.maxLevel && level >= EQBand.minLevel && eqBand.setLevel(level)) {
			dataChanged = true;
		} else {
			seekBar.setProgress(eqBand.level - EQBand.minLevel);
		}
	}
}
