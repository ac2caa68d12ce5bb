/*
 * Attaches an Android Equalizer to a MediaPlayer's audio session, exposes its bands as EQBand
 * objects and stores each band's level in an integer preference named by band index. Callers get
 * an instance from instance(); below Gingerbread it returns a subclass whose methods do nothing
 * and which has no bands. setup must run before save, load or getEqBands because it creates the
 * band array, and it applies saved levels through load.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;

import com.mivavan.common.pref.MCIntegerPreference;

public class EqualizerHelper {
	public static final boolean SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

	public static class EQBand {

		/**
		 * Shared by all bands and overwritten by every setup call with the equalizer's band level
		 * range.
		 */
		public static int maxLevel, minLevel;

		public int frequency;

		public short level;
		private Equalizer mEqualizer;
		private short mIndex;

		private EQBand(Equalizer equalizer, short idx, int frequency, short level) {
			mEqualizer = equalizer;
			mIndex = idx;
			this.frequency = frequency;
			this.level = level;
		}

		/**
		 * The level is stored first and then applied; if the equalizer throws, the previous level
		 * is restored and false is returned, so level still matches what was last applied.
		 */
		public boolean setLevel(short level) {
			short oldLevel = this.level;
			try {
				this.level = level;

				mEqualizer.setBandLevel(mIndex, level);

				return true;
			} catch (Exception e) {
				this.level = oldLevel;
				return false;
			}
		}
	}

	private static final String FREQUENCY_PREF = "PREF_EQUALIZER_FREQUENCY_";

	public static EqualizerHelper instance() {
		return SUPPORTED ? new EqualizerHelper() : new LagecyEqualizer();
	}

	private Equalizer mEqualizer;
	private EQBand[] mEQBands;
	private MediaPlayer mPlayer;

	private boolean isInitialized = false;

	private EqualizerHelper() {
	}

	public void setup(Context context, MediaPlayer player) {
		// Releases the equalizer from an earlier setup before one is created for the new player.
		if (mEqualizer != null) {
			mEqualizer.release();
			mEqualizer = null;
		}
		
		mPlayer = player;
		// Priority 0, bound to the player's audio session.
		mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
		mEqualizer.setEnabled(true);

		short bands = mEqualizer.getNumberOfBands();

		EQBand.minLevel = mEqualizer.getBandLevelRange()[0];
		EQBand.maxLevel = mEqualizer.getBandLevelRange()[1];

		mEQBands = new EQBand[bands];

		for (short i = 0; i < bands; i++) {
			final short bandIdx = i;

			int frequency = mEqualizer.getCenterFreq(bandIdx);
			short level = mEqualizer.getBandLevel(bandIdx);
			mEQBands[i] = new EQBand(mEqualizer, bandIdx, frequency, level);
		}
		load(context);
		isInitialized = true;
	}

	public void release() {
		if (isInitialized && mEqualizer != null)
			mEqualizer.release();
		isInitialized = false;
	}

	public void save(Context context) {
		for (int i = 0; i < mEQBands.length; i++) {
			// Stores the band's current level under FREQUENCY_PREF plus the band index.
			MCIntegerPreference pref = new MCIntegerPreference(context, FREQUENCY_PREF + i);
			pref.setValue((int) mEQBands[i].level);
		}
	}

	public void load(Context context) {
		for (int i = 0; i < mEQBands.length; i++) {
			MCIntegerPreference pref = new MCIntegerPreference(context, FREQUENCY_PREF + i);
			// -1 marks a band with no saved value, and such a band keeps the level read from the
			// equalizer in setup; a stored level of -1 is treated the same way.
			int freq = pref.getValue(-1);
			if (freq != -1) {
				mEQBands[i].setLevel((short) freq);
			}
		}
	}

	public EQBand[] getEqBands() {
		return mEQBands;
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	private static class LagecyEqualizer extends EqualizerHelper {

		private LagecyEqualizer() {
		}

		@Override
		public void setup(Context context, MediaPlayer player) {
			// do nothing
		}

		@Override
		public void save(Context context) {
			// do nothing
		}

		@Override
		public void load(Context context) {
			//do nothing
		}

		@Override
		public void release() {
			//do nothing
		}

		@Override
		public EQBand[] getEqBands() {
			return null;
		}
	}
}
