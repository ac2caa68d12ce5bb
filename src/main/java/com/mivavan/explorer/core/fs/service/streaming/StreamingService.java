/*
 * Android service that lazily builds and starts the local HTTP server and hands out stream URLs
 * through its binder. mRunning counts server starts. When a handler's idle timer fires, it stops
 * the server and decrements the count, and the service stops itself at zero. A later request
 * restarts the same wrapper, since isAlive is then false.
 */
package com.mivavan.explorer.core.fs.service.streaming;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.mivavan.explorer.core.playable.Playable;

import java.io.IOException;

public class StreamingService extends Service {


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so stop callbacks posted by StreamHandler run there.
		mHandler = new Handler();
	}

	/*package*/ Handler mHandler;
	
	protected String generateStreamingURL(Playable playable) throws IOException {
		if (mHttpServer == null) {
			mHttpServer = new HttpServerWrapper(this) {

				@Override
				public StreamHandler getStreamingHandler(Context context) {
					return new StreamHandler(StreamingService.this, mHandler) {
						
						@Override
						public void onShouldStop() {
							mHttpServer.stop();
							onProcessingFinished();
						}
					};
				}
			};
		}
		if (!mHttpServer.isAlive()) {
			mHttpServer.start();
			newRunning();
		}
		
		return mHttpServer.getStreamUrl(playable);
	}
	
	protected void newRunning() {
		++mRunning;
	}
	
	protected HttpServerWrapper mHttpServer;

	private StreamingBinder mBinder = new StreamingBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	protected void onProcessingFinished() {
		--mRunning;
		tryStop();
	}
	
	protected void tryStop() {
		if (mRunning <= 0) { 
			stopSelf();
		}
	}
	
	private int mRunning = 0;
	
	public class StreamingBinder extends Binder {
		public String getStreamingURL(Playable playable) {
			String url = null;
			try {
				// Any failure, including the IOException when no port could be bound, is printed
				// and yields a null URL.
				url = generateStreamingURL(playable);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return url;
		}
	}

}
