/*
 * Keeps one process-wide set of Android audio effects (virtualizer, bass boost, preset reverb and
 * equalizer) attached to a player's audio session, and saves every user change to preferences so
 * the next session starts with the same sound. A caller passes a MediaPlayer to setup, which
 * creates the effects and loads the stored values into them. The UI reads state through the
 * getters and makes changes through the setters or applyEqBand, each of which updates the live
 * effect before storing the value. After release frees the effects, the getters return defaults
 * and the setters do nothing until setup runs again.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import com.mivavan.explorer.core.util.PrefUtils;

@SuppressLint("NewApi")
public class MusicSoundConfig extends ContextWrapper {
	/**
	 * One equalizer band as reported by the hardware: its index, centre frequency and current
	 * level. minLevel and maxLevel are static, so every band shares the single range read by the
	 * most recent setup.
	 */
	public static class EQBand {

		public static int minLevel;
		public static int maxLevel;
		short mIndex;
		public int frequency;
		public short level;

		EQBand(short index, int freq, short level) {
			mIndex = index;
			frequency = freq;
			this.level = level;
		}

		public short getIndex() {
			return mIndex;
		}

		/**
		 * Changes only this object; applyEqBand must be called afterwards for the level to reach
		 * the equalizer and preferences.
		 */
		public void setLevel( short level ) {
			this.level = level;
		}

	}

	/**
	 * Effects need API level 9, so below it setup and release do nothing and the player view hides
	 * its equalizer button.
	 */
	public final static boolean SUPPORTED = Build.VERSION.SDK_INT >= 9;
	private static MusicSoundConfig instance;

	/**
	 * Creates the single instance on first use and ignores the context of later calls. The
	 * instance wraps the application context, which lets it write preferences through itself.
	 */
	public static MusicSoundConfig instance( Context ctx ) {
		if (null == instance) {
			instance = new MusicSoundConfig( ctx );
		}
		return instance;
	}

	private Virtualizer mVirtualizer;
	private BassBoost mBassBoost;
	private PresetReverb mEnvReverb;
	private Equalizer mEqualizer;

	/**
	 * Starts empty so getEqBands never returns null before an equalizer exists; release does not
	 * clear it.
	 */
	private EQBand[] mEQBands = new EQBand[0];

	private MusicSoundConfig( Context ctx ) {
		super( ctx.getApplicationContext() );
	}

	/**
	 * Each effect is built with priority 0 on the given session in its own try block. A device
	 * that lacks one effect still gets the others, and an effect that fails to construct leaves
	 * its field unchanged.
	 */
	private void setup( Context ctx, int sessionId ) {
		try {
			mVirtualizer = new Virtualizer( 0, sessionId );
			mVirtualizer
					.setEnabled( PrefUtils
							.getBooleanPreference(ctx, "KEY_VIRTUALIZER_ENABLED", false ) );
			// Stored strengths and presets are narrowed to short for the effect APIs; a missing
			// value defaults to 0 and a missing enable flag to false.
			mVirtualizer.setStrength( (short) PrefUtils.getIntPreference( ctx,
					"KEY_VIRTUALIZER_STRENGTH", 0 ) );
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mBassBoost = new BassBoost( 0, sessionId );
			mBassBoost.setEnabled( PrefUtils.getBooleanPreference( ctx,
					"KEY_BASSBOOST_ENABLE", false ) );
			mBassBoost.setStrength( (short) PrefUtils.getIntPreference( ctx,
					"KEY_BASSBOOST_STRENGTH", 0 ) );
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mEnvReverb = new PresetReverb( 0, sessionId );
			mEnvReverb.setEnabled( PrefUtils.getBooleanPreference( ctx,
					"KEY_ENVREVERB_ENABLE", false ) );
			mEnvReverb.setPreset( (short) PrefUtils
					.getIntPreference( ctx, "KEY_ENVREVERB_PRESET", 0 ) );
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mEqualizer = new Equalizer( 0, sessionId );
			short number = mEqualizer.getNumberOfBands();
			EQBand.minLevel = mEqualizer.getBandLevelRange()[0];
			EQBand.maxLevel = mEqualizer.getBandLevelRange()[1];

			// Creates one EQBand per hardware band, seeded with the current level, so the array
			// matches the device even when no levels were saved.
			mEQBands = new EQBand[number];
			for (short i = 0; i < number; i++) {
				int freq = mEqualizer.getCenterFreq( i );
				short level = mEqualizer.getBandLevel( i );
				mEQBands[i] = new EQBand( i, freq, level );
			}
			mEqualizer.setEnabled( PrefUtils.getBooleanPreference( ctx, "KEY_EQUALIZER_ENABLED", false ) );
			// Saved levels are keyed by band index, and -1 marks a band never saved, which keeps
			// the hardware level. With five bands the keys run from KEY_EQUALIZER_STRENGTH_0 to
			// KEY_EQUALIZER_STRENGTH_4.
			for (int i = 0; i < mEQBands.length; i++) {
				int level = PrefUtils
					.getIntPreference(ctx, "KEY_EQUALIZER_STRENGTH_" + i, -1 );
				if (-1 != level) {
					mEQBands[i].setLevel( (short) level );
					mEqualizer.setBandLevel( mEQBands[i].mIndex, mEQBands[i].level );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Apply the Equalizer configuration
	 */
	public void applyEqBand( EQBand band ) {
		// Sends the band's current level to the equalizer and saves it under the same index-based
		// key that setup reads. With no equalizer nothing is saved, and any exception from the
		// effect is dropped.
		try {
			if (null != mEqualizer) {
				mEqualizer.setBandLevel( band.mIndex, band.level );
				PrefUtils.setIntPreference( this,
						"KEY_EQUALIZER_STRENGTH_" + band.mIndex, band.level );
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Each getter reports false or 0 whenever its effect is missing: before setup, after release,
	 * or when creating it failed.
	 */
	public boolean getBassBoostEnabled() {
		return mBassBoost == null ? false : mBassBoost.getEnabled();
	}

	public int getBassBoostStrength() {
		return mBassBoost == null ? 0 : (int) mBassBoost.getRoundedStrength();
	}

	public int getEnviromentReverbPreset() {
		return mEnvReverb == null ? 0 : (int) mEnvReverb.getPreset();
	}

	/**
	 * get the list of EQBand
	 */
	public EQBand[] getEqBands() {
		return mEQBands;
	}

	public Equalizer getEqualizer() {
		return mEqualizer;
	}

	public boolean getEqualizerEnabled() {
		return mEqualizer == null ? false : mEqualizer.getEnabled();
	}

	public boolean getVirtualizerEnabled() {
		return mVirtualizer == null ? false : mVirtualizer.getEnabled();
	}

	public int getVirtualizerStrength() {
		return mVirtualizer == null ? 0 : (int) mVirtualizer
				.getRoundedStrength();
	}

	/**
	 * Frees all four effects. The fields are cleared after the try block whether or not a release
	 * call throws.
	 */
	public void release() {
		if (SUPPORTED) {
			try {

				if (null != mEqualizer) {
					mEqualizer.release();
				}

				if (null != mVirtualizer) {
					mVirtualizer.release();
				}

				if (null != mBassBoost) {
					mBassBoost.release();
				}

				if (null != mEnvReverb) {
					mEnvReverb.release();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Released effects are dropped, so the getters and setters see none until setup.
			mEqualizer = null;
			mVirtualizer = null;
			mBassBoost = null;
			mEnvReverb = null;
		}
	}

	/**
	 * Each setter applies the change to the live effect and then stores it under the key setup
	 * reads, so the choice carries into the next session. With no effect, it neither applies nor
	 * stores anything.
	 */
	public void setBassBoostEnabled( boolean enable ) {
		if (null != mBassBoost) {
			mBassBoost.setEnabled( enable );
			PrefUtils.setBooleanPreference( this, "KEY_BASSBOOST_ENABLE",
					enable );

		}
	}

	public void setBassBoostStrength( int strength ) {
		if (null != mBassBoost) {
			mBassBoost.setStrength( (short) strength );
			PrefUtils.setIntPreference( this, "KEY_BASSBOOST_STRENGTH",
					strength );
		}
	}

	public void setEnviromentReverbEnabled( boolean enable ) {
		if (null != mEnvReverb) {
			mEnvReverb.setEnabled( enable );
			PrefUtils.setBooleanPreference( this,
					"KEY_ENVREVERB_ENABLE", enable );

		}
	}

	public void setEnviromentReverbPreset( int index ) {
		if (null != mEnvReverb) {
			mEnvReverb.setPreset( (short) index );
			PrefUtils.setIntPreference( this,
					"KEY_ENVREVERB_PRESET", index );
		}
	}

	public void setEqualizerEnabled( boolean enable ) {
		if (null != mEqualizer) {
			mEqualizer.setEnabled( enable );
			PrefUtils.setBooleanPreference( this,
					"KEY_EQUALIZER_ENABLED", enable );
		}
	}

	public void setVirtualizerEnabled( boolean enable ) {
		if (null != mVirtualizer) {
			mVirtualizer.setEnabled( enable );
			PrefUtils.setBooleanPreference( this,
					"KEY_VIRTUALIZER_ENABLED", enable );
		}
	}

	public void setVirtualizerStrength( int strength ) {
		if (null != mVirtualizer) {
			mVirtualizer.setStrength( (short) strength );
			PrefUtils.setIntPreference( this,
					"KEY_VIRTUALIZER_STRENGTH", strength );
		}
	}

	/**
	 * Attaches the effects to this player's audio session id, so they act on that player's output.
	 */
	public void setup( Context ctx, MediaPlayer mp ) {
		if (SUPPORTED) {
			setup( ctx, mp.getAudioSessionId() );
		}
	}

}
