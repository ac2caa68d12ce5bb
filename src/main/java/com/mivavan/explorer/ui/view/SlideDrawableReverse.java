package com.mivavan.explorer.ui.view;

import android.graphics.drawable.Drawable;

/**
 * The indicator of a drawer on the right: it slides to the right.
 */
public class SlideDrawableReverse extends SlideDrawable {
    public SlideDrawableReverse(Drawable wrapped) {
        super(wrapped, true);
    }
}
