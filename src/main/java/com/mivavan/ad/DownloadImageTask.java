package com.mivavan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a promoted app's icon, caches it under the app's package name and shows it in the
 * given view. A failed download changes nothing.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private final Context mContext;
    private final ImageView mView;
    private final String mPackage;

    public DownloadImageTask(Context context, ImageView view, String pkg) {
        mContext = context;
        mView = view;
        mPackage = pkg;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap icon) {
        if (icon != null) {
            MistUtils.saveImageCache(mContext, icon, mPackage);
            mView.setImageBitmap(icon);
        }
    }
}
