/*
 * UI helpers that fit resources to the current theme. getInflater clones an inflater into a
 * ContextThemeWrapper that carries the drawer theme from ExplorerPreference. Themes reads colors
 * and resource ids from the context's theme attributes and tints drawables with them.
 * setupCompoundDrawable and setupImageViewIcon both go through getActionIcon in its night-mode
 * branch.
 */
package com.mivavan.explorer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerPreference;

public class ResourceHelper {

    /**
     * list is an array resource id; the platform spinner layouts are used for both the closed view
     * and the drop-down.
     */
    public static BaseAdapter createArrayAdapter(Context context, int list) {
        ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(context, list,
                android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return mAdapter;
    }

    public static LayoutInflater getInflater(Context context) {
        return getInflater(context, LayoutInflater.from(context));
    }

    /**
     * If the theme lookup or the cloning throws, the inflater that was passed in is returned
     * unchanged.
     */
    public static LayoutInflater getInflater(Context context, LayoutInflater inflater) {
        try {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(context, ExplorerPreference
                    .getDrawerThemeResId(context)));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return inflater;
    }

    public static class Themes {

        public static void clearCache() {
        }

        public static Drawable getActionIcon(Context context, Resources res, int iconId, boolean isNightMode) {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // uses of the same resource.
            final Drawable d = res.getDrawable(iconId).mutate();

            int foreground = 0;
            if (isNightMode) {
                foreground = getThemeColor(context, R.attr.actionBarTextColor);
            } else {
                foreground = getThemeColor(context, android.R.attr.textColorPrimary);
            }
            // getThemeColor returns -1 (opaque white) when the attribute is unset, so 0 comes only
            // from a theme color of fully transparent black; then the filter is cleared and the
            // icon keeps its own colors. SRC_IN keeps the icon's alpha shape and paints it in the
            // foreground color.
            if (foreground != 0) {
                d.setColorFilter(foreground, PorterDuff.Mode.SRC_IN);
            } else {
                d.setColorFilter(null);
            }

            return d;
        }

        public static int getThemeColor(Context context, int attr) {
            // The TypedArray must be recycled, hence the finally even though the value is returned
            // inside try.
            TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { attr });
            try {
                return ta.getColor(0, -1);
            } finally {
                ta.recycle();
            }
        }

        public static int getThemeResourceId(Context context, int attr) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { attr });
            try {
                // An unresolved attribute falls back to the transparent color resource id.
                return ta.getResourceId(0, R.color.transparent);
            } finally {
                ta.recycle();
            }

        }

        public static void setupCompoundDrawable(Context context, TextView view, int drawableLeft, int drawableTop,
                int drawableRight, int drawableBottom) {
            Resources res = context.getResources();

            Drawable[] drawables = new Drawable[4];

            // A resource id of 0 means no drawable on that side; the others are tinted with the
            // night-mode color.
            drawables[0] = drawableLeft == 0 ? null : getActionIcon(context, res, drawableLeft, true);
            drawables[1] = drawableTop == 0 ? null : getActionIcon(context, res, drawableTop, true);
            drawables[2] = drawableRight == 0 ? null : getActionIcon(context, res, drawableRight, true);
            drawables[3] = drawableBottom == 0 ? null : getActionIcon(context, res, drawableBottom, true);

            view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        public static void setupImageViewIcon(Context context, ImageView imageView, int resId) {
            if (imageView != null)
                imageView.setImageDrawable(getActionIcon(context, context.getResources(), resId, true));
        }
    }

}
