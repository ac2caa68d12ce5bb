package com.mivavan.explorer.ui.gesture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class GestureUtils {
    /**
     * A picture of the view as it is drawn now.
     */
    public static Bitmap getDrawingCache(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
