/*
 * Plays view animations loaded from anim resources, but only while the show-animation preference
 * is true, which it is by default. Whenever nothing can be played, because the context or view is
 * null, the preference is off or the resource fails to load, a supplied end listener is called at
 * once with null, so callers can chain follow-up work the same way in every case. show and hide
 * turn a DIRECTION into one resource each and pass it to the private animate, which attaches the
 * listener and starts the animation. fadeIn does the same with no listener.
 */
package com.mivavan.explorer.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.utils.LazyListeners.OnAnimationEndListener;

public class ViewAnimator {

    /**
     * Side used to pick a show or hide resource; each switch below gives every value its own
     * resource.
     */
    public static enum DIRECTION {
        TOP, LEFT, BOTTOM, RIGHT
    }

    /**
     * Loads resId itself; a failed load is handled like a null view, so the listener still gets an
     * end call.
     */
    public static void animate(Context context, View v, int resId, OnAnimationEndListener listener) {
        if (context != null && PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_show_animation),
                true)) {
            Animation anim = null;
            try {
                anim = AnimationUtils.loadAnimation(context, resId);
            } catch (Exception e) {
                // error resource
            }
            if (v != null && anim != null) {
                if (listener != null) {
                    anim.setAnimationListener(listener);
                }
                v.startAnimation(anim);
            } else {
                if (listener != null) {
                    // No Animation exists here, so the listener receives null and must cope with
                    // it.
                    listener.onAnimationEnd(null);
                }
            }
        } else {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    private static void animate(View v, Animation anim, OnAnimationEndListener listener) {

        if (v != null && anim != null) {
            if (listener != null) {
                anim.setAnimationListener(listener);
            }
            v.startAnimation(anim);
        } else {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    /**
     * With animations off or a null context this does nothing, and there is no listener to notify.
     */
    public static void fadeIn(Context context, View v) {
        if (context != null && PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_show_animation),
                true)) {
            animate(v, AnimationUtils.loadAnimation(context, R.anim.anim_fade_in), null);
        }
    }

    public static void hide(Context context, View v, DIRECTION direction) {
        hide(context, v, direction, null);
    }

    public static void hide(Context context, View v, DIRECTION direction, OnAnimationEndListener listener) {
        if (context != null && PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_show_animation),
                true)) {
            Animation anim = null;

            try {
                // A null direction makes this switch throw; the catch leaves anim null, so animate
                // calls the listener right away.
                switch (direction) {
                    // Hide picks the resource named for the opposite side: BOTTOM loads
                    // anim_hide_from_top and TOP loads anim_hide_from_bottom.
                    case BOTTOM:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_hide_from_top);
                        break;
                    case LEFT:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_hide_from_right);
                        break;
                    case RIGHT:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_hide_from_left);
                        break;
                    case TOP:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_hide_from_bottom);
                        break;
                }
            } catch (Exception e) {

            }
            animate(v, anim, listener);
        } else {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    public static void show(Context context, View v, DIRECTION direction) {
        show(context, v, direction, null);
    }

    public static void show(Context context, View v, DIRECTION direction, OnAnimationEndListener listener) {
        if (context != null && PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_show_animation),
                true)) {
            Animation anim = null;

            try {
                // Show picks the resource named for the same side, for example LEFT loads
                // anim_show_from_left.
                switch (direction) {
                    case BOTTOM:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_show_from_bottom);
                        break;
                    case LEFT:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_show_from_left);
                        break;
                    case RIGHT:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_show_from_right);
                        break;
                    case TOP:
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_show_from_top);
                        break;
                }
            } catch (Exception e) {

            }
            animate(v, anim, listener);
        } else {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

}
