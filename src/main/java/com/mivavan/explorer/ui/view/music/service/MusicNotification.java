/*
 * Keeps one Notification for the music player and reposts it under a fixed id whenever playback or
 * song metadata changes. The constructor builds the base notification, which opens
 * MusicViewerActivity when tapped. onMetadataRetrieved builds new content views with the title and
 * artist and starts loading the cover art. onPlaybackStateChanged keeps the current views and
 * changes only the play/pause button and the small icon. The buttons send the same action strings
 * to MusicService that MusicIntentReceiver sends. startServiceForeground posts this same object
 * under the same id, so later updates replace the foreground notification instead of adding a
 * second one.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.BitmapUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.ui.activity.viewer.MusicViewerActivity;
import com.mivavan.explorer.ui.view.music.MusicConst;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;
import com.mivavan.explorer.ui.view.music.MusicConst.PlayerState;
import com.mivavan.explorer.ui.view.music.MusicConst.RepeatMode;
import com.mivavan.explorer.ui.view.music.model.IPlayer;
import com.mivavan.explorer.ui.view.music.model.IPlayerListener;

public class MusicNotification extends ContextWrapper implements MusicConst, IPlayerListener {

	/**
	 * This object is shared state. Both listener callbacks change it in place and doNotify reposts
	 * it.
	 */
	Notification mNotification;
	
	public MusicNotification(Context base) {
		super(base);
		
		Intent notificationIntent = new Intent(this, MusicViewerActivity.class);
		// The activity is started from a notification rather than from an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		notificationIntent.setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.drawable.music_notif_ic_play)
				.setTicker(base.getString(R.string.mivavan_explorer)).setWhen(System.currentTimeMillis());
		mNotification = mBuilder.build();
		mNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	}

	final void doNotify() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This id matches the one in startServiceForeground, so each update replaces the service's
		// foreground notification.
		nm.notify(1671988, mNotification);
	}

	
	
	/** Views for music playing notification */
	private RemoteViews createNotificationViews() {
		RemoteViews rv;
		// From API 11 up, the layout has working buttons. Older devices get the lite layout
		// without click handlers.
		if( Build.VERSION.SDK_INT >= 11) {
			rv = new RemoteViews(getPackageName(), R.layout.notification_music_playing);
			rv.setOnClickPendingIntent(R.id.btn_play_pause, createPendingIntent("com.mivavan.music.player.ACTION_PLAY_PAUSE"));
			rv.setOnClickPendingIntent(R.id.btn_next, createPendingIntent("com.mivavan.music.player.ACTION_NEXT"));
			rv.setOnClickPendingIntent(R.id.btn_dismiss, createPendingIntent("com.mivavan.music.player.ACTION_STOP"));
		} else {
			rv = new RemoteViews(getPackageName(), R.layout.notification_music_playing_lite);
			// TODO assign click events
		}
		return rv;
	}

	/** Expanded views for music playing notification */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	private RemoteViews createBigNotificationViews() {
		RemoteViews rv;
		rv = new RemoteViews(getPackageName(), R.layout.notification_music_playing_expand);
		rv.setOnClickPendingIntent(R.id.btn_play_pause, createPendingIntent("com.mivavan.music.player.ACTION_PLAY_PAUSE"));
		rv.setOnClickPendingIntent(R.id.btn_next, createPendingIntent("com.mivavan.music.player.ACTION_NEXT"));
		rv.setOnClickPendingIntent(R.id.btn_dismiss, createPendingIntent("com.mivavan.music.player.ACTION_STOP"));
		return rv;
	}

	/**
	 * All button intents use request code 0 but differ in action. Intents that differ in action
	 * are distinct PendingIntents, so each button keeps its own action instead of sharing one.
	 */
	PendingIntent createPendingIntent(String action) {
		return PendingIntent.getService(this, 0, new Intent(this, MusicService.class).setAction(action), 0);
	}

	@Override
	public void onPlaybackStateChanged(PlaybackState state, IPlayer player) {
		boolean playing;
		// PREPARING counts as playing, so the button already shows pause while a song loads.
		switch (state) {
		case PREPARING:
		case STARTED:
		case PLAYING:
			playing = true;
			break;

		default:
			playing = false;
			break;
		}

		// The views that carry the song's title, artist and cover are kept; only the button changes.
		RemoteViews views = mNotification.contentView != null ? mNotification.contentView : createNotificationViews();
		views.setImageViewResource(R.id.btn_play_pause,
				playing ? R.drawable.music_ic_pause_notif : R.drawable.music_ic_play_notif);
		if( Build.VERSION.SDK_INT >= 11 ) {
			mNotification.contentView = views;
		}
		// The expanded bigContentView exists only from API 16 (Jelly Bean).
		if( Build.VERSION.SDK_INT >= 16) {
			RemoteViews bigViews = mNotification.bigContentView != null ? mNotification.bigContentView : createBigNotificationViews();
			bigViews.setImageViewResource(R.id.btn_play_pause,
					playing ? R.drawable.music_ic_pause_notif : R.drawable.music_ic_play_notif);
			mNotification.bigContentView = bigViews;
		}
		// The small icon is music_notif_ic_play while playing and music_notif_ic_pause otherwise.
		mNotification.icon = playing ? R.drawable.music_notif_ic_play : R.drawable.music_notif_ic_pause;
		doNotify();
	}

	@SuppressLint("NewApi")
	@Override
	public void onMetadataRetrieved(SongDetail detail) {
		
		mNotification.tickerText = detail.getTitle();
		final RemoteViews views;
		// New views are built for each song, not reused. The cover callback relies on this
		// identity to tell whether its song is still the one shown.
		views = createNotificationViews();
		views.setTextViewText(R.id.text_title, detail.getTitle());
		views.setTextViewText(R.id.text_artist, detail.getArtist());		
		mNotification.contentView = views;
		
		if( Build.VERSION.SDK_INT >= 16) {
			RemoteViews bigViews = createBigNotificationViews();
			bigViews.setTextViewText(R.id.text_title, detail.getTitle());
			bigViews.setTextViewText(R.id.text_artist, detail.getArtist());
			mNotification.bigContentView = bigViews;
		}
		doNotify();
		
		
		// The text is posted first; the cover is added in a second post once it loads.
		detail.getCoverArtAsync(this, new TaskCallBack.SimpleTaskCallback<Bitmap>() {
			@Override
			public void onSuccess(Bitmap result) {
				// A newer song has replaced these views; its own cover load will update them.
				if (mNotification.contentView != views) {
					return;
				}
				// The cover is resized to 96 by 96 before being sent. If resizing gives null, the
				// music_bg drawable is shown instead.
				final float SCALED_SIZE = 96f;
				Bitmap scaledBitmap = BitmapUtils.resizeBitmap(result, SCALED_SIZE, SCALED_SIZE);
				if (scaledBitmap != null) {
					mNotification.contentView.setImageViewBitmap(R.id.image_cover, scaledBitmap);
					if( Build.VERSION.SDK_INT >= 16) {
						mNotification.bigContentView.setImageViewBitmap(R.id.image_cover, scaledBitmap);
					}
				} else {
					mNotification.contentView.setImageViewResource(R.id.image_cover, R.drawable.music_bg);
					if( Build.VERSION.SDK_INT >= 16) {
						mNotification.bigContentView.setImageViewResource(R.id.image_cover, R.drawable.music_bg);
					}
				}
				doNotify();
			}
			@Override
			public void onFail(Throwable throwable) {
			}
		});
	}
	@Override
	public void onPlayerStateChanged(PlayerState state, IPlayer player, SongDetail currentPlayable) {}

	@Override
	public void onConfigChanged(boolean shuffle, RepeatMode repeat) {}

    public void startServiceForeground(Service target) {
        // Uses the same id as doNotify, so the service's foreground notification and later updates
        // are one entry.
        target.startForeground(1671988, mNotification);
    }

    public void stopServiceForeground(Service service) {
        // Passing true also removes the notification from the status bar.
        service.stopForeground(true);
    }
}
