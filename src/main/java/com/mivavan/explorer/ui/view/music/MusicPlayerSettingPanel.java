/*
 * Pop-up panel anchored to a view in the player bar, with a music volume slider, an equalizer
 * button and buttons to hide the player or go full screen. showDialog builds it with the chosen
 * theme, fills in the player and callback fields, then shows it. The constructor reads the current
 * music stream volume into the slider. A button click dismisses the panel first, then either
 * forwards to the callback or opens EqualizerDialog for the player's equalizer.
 */
package com.mivavan.explorer.ui.view.music;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerThemeManager;
import com.mivavan.explorer.ui.theme.ThemedContext;
import com.mivavan.explorer.ui.view.actionpanel.CustomActionPane;
import com.mivavan.explorer.ui.view.music.model.IPlayer;
import com.mivavan.explorer.ui.view.music.service.EqualizerHelper;

public class MusicPlayerSettingPanel extends CustomActionPane implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private MusicPlayerBar.MusicViewLiteController mCallback;
	private IPlayer mPlayer;

	private AudioManager mAudioManager;

	private SeekBar mVolumeSeek;

	public static void showDialog(Context context, View anchor, IPlayer player,
			MusicPlayerBar.MusicViewLiteController callback) {
		final ExplorerTheme theme = ExplorerThemeManager.getInstance().getChosenTheme();
		MusicPlayerSettingPanel dialog = new MusicPlayerSettingPanel(new ThemedContext(context, theme));
		// Fields are set after construction but before show, since onClick relies on them.
		dialog.mPlayer = player;
		dialog.mCallback = callback;
		dialog.show(anchor, new Rect(0, 15, 0, 0));
	}

	public MusicPlayerSettingPanel(ThemedContext context) {
		super(context);
		View view = LayoutInflater.from(context.getContext()).inflate(R.layout.dialog_music_player_config, null);
		setView(view);

		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		mVolumeSeek = (SeekBar) view.findViewById(R.id.seek_volume);
		// Slider range equals the stream's volume index range, so progress maps straight to a
		// volume index.
		mVolumeSeek.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mVolumeSeek.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		mVolumeSeek.setOnSeekBarChangeListener(this);

		// Without equalizer support the button is hidden, so onClick never receives it.
		if (EqualizerHelper.SUPPORTED) {
			view.findViewById(R.id.btn_equalizer).setOnClickListener(this);
		} else {
			view.findViewById(R.id.btn_equalizer).setVisibility(View.GONE);
		}

		view.findViewById(R.id.btn_hide_music_player).setOnClickListener(this);
		view.findViewById(R.id.btn_fullscreen).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btn_hide_music_player) {
			mCallback.hidePlayer();
		} else if (v.getId() == R.id.btn_fullscreen) {
			mCallback.goFullScreen();
		} else if (v.getId() == R.id.btn_equalizer) {
			EqualizerDialog.showDialog(mContext, mPlayer.getEqualizer());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Volume is applied once, when the drag ends; flags 0 request neither the system volume UI
		// nor a feedback sound.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
	}

}
