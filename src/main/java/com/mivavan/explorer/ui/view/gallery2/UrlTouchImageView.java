/*
 * Shows a spinner while a background task loads a bitmap for a Playable, then shows the result in
 * a zoomable image view. setUrl starts an ImageLoadTask. The task decodes either a local file, for
 * paths beginning with '/', or a stream from a URL connection, and falls back to an error
 * drawable. On the UI thread it sets the image on the outer view's image view, adding layers when
 * the path ends in ".gif". It then swaps visibility so the image replaces the spinner, and fades
 * the image in.
 */
package com.mivavan.explorer.ui.view.gallery2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.BitmapUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.utils.ViewAnimator;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class UrlTouchImageView extends FrameLayout {

    /**
     * Starts GONE and becomes visible only in onPostExecute, so the spinner is what shows while
     * loading.
     */
    protected TouchImageView mImageView;

    protected ProgressBar mProgressBar;

    public UrlTouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    protected void init() {
        mImageView = new TouchImageView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        addView(mImageView);
        mImageView.setVisibility(View.GONE);

        // Indeterminate large spinner, because the load reports no progress amount.
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        // Full width but only its own height, centered in the frame over the hidden image view.
        LayoutParams pParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mProgressBar.setLayoutParams(pParams);
        mProgressBar.setIndeterminate(true);
        addView(mProgressBar);
    }

    /**
     * Forwarded to the image view, which fills the frame, so taps reach the listener once the
     * image is shown; the frame itself keeps no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mImageView.setOnClickListener(l);
    }

    /**
     * Each call starts a new task and earlier tasks are not cancelled here, so the task that
     * finishes last sets the image.
     */
    public void setUrl(Playable playable) {
        ImageLoadTask task = new ImageLoadTask(this, getContext());
        task.executeOnExecutor(playable);
    }

    /**
     * Static nested task that reaches the view only through urlView, writing its children directly
     * in onPostExecute.
     */
    public static class ImageLoadTask extends SimpleTask<Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute, so it is only valid after the
         * background step has run.
         */
        Playable playable;

        final UrlTouchImageView urlView;

        protected ImageLoadTask(UrlTouchImageView uiLayer, Context context) {
            super(context);
            this.urlView = uiLayer;
        }

        @Override
        protected Bitmap doInBackground(Playable... params) {
            playable = params[0];
            Bitmap bitmap = null;
            try {
                String path = playable.getStreamablePath(getContext());
                // A leading slash selects a local file decode; any other path is parsed as a URL.
                if (path.charAt(0) == '/') { // for local file, decode local file
                    // The same bound is passed as both width and height to forceDecodeFile.
                    int MAX_SIZE = 2000;
                    bitmap = BitmapUtils.forceDecodeFile(path, MAX_SIZE, MAX_SIZE);
                } else {
                    URL url = new URL(path);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    // Both the buffered and raw streams are closed after decoding, even when
                    // decoding throws.
                    try {
                        bitmap = BitmapFactory.decodeStream(bis);
                    } finally {
                        bis.close();
                        in.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // A null bitmap, from a failed decode or any caught throwable, becomes the error
            // drawable, so onPostExecute always gets a bitmap from this path.
            return bitmap != null ? bitmap : BitmapFactory.decodeResource(urlView.getResources(),
                    R.drawable.error);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Tested on getPath, not the streamable path, lower-cased with Locale.US so that
            // "A.GIF" also matches.
            String extension = playable.getPath().toLowerCase(Locale.US);
            if (extension.endsWith(".gif")) {
                try {
                    // Layers draw in array order, so the decoded bitmap is at the bottom and the
                    // two drawables cover it.
                    Drawable[] layers = new Drawable[3];
                    layers[0] = new BitmapDrawable(urlView.getResources(), result);
                    layers[1] = urlView.getResources().getDrawable(R.drawable.button_bg_trans_white);
                    layers[2] = urlView.getResources().getDrawable(R.drawable.gif_overlay);
                    // If building the layers throws, nothing is set here, but the view below is
                    // still made visible.
                    urlView.mImageView.setImageDrawable(new LayerDrawable(layers));
                } catch (Throwable e) {
                }
            } else {
                urlView.mImageView.setImageBitmap(result);
            }
            // The image is shown and the spinner hidden together, then the image fades in.
            urlView.mImageView.setVisibility(View.VISIBLE);
            urlView.mProgressBar.setVisibility(View.GONE);
            ViewAnimator.fadeIn(getContext(), urlView.mImageView);
        }
    }
}
