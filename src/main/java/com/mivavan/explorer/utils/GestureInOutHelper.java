/*
 * Gives a gesture source a hover highlight: while a gesture is over a target, the target's
 * background becomes the hover drawable, and it goes back to the normal one on exit. The same two
 * drawables are shared by every target the listener touches.
 */
package com.mivavan.explorer.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureTextView;

public class GestureInOutHelper {
	
	public static void setup(GestureTextView source, Drawable normal,  Drawable hover){
		
		source.setGestureInOutListener(genListener(normal, hover));
	}
	
	private static GestureInOutListener.LazyGestureInOutListener genListener(final Drawable normal, final Drawable hover){
		return new GestureInOutListener.LazyGestureInOutListener(){

			// The target is cast to View, so any target that is not a View fails here.
			@Override
			public void onEnter(GestureSource source, GestureTarget target, int x, int y, int xOffset, int yOffset, GestureTempView view, GestureArgs data) {
				((View)target).setBackgroundDrawable(hover);
			}

			@Override
			public void onExit(GestureSource source, GestureTarget target, int x, int y, int xOffset, int yOffset, GestureTempView view, GestureArgs data) {
				((View)target).setBackgroundDrawable(normal);
			}
			
		};
	}
}
