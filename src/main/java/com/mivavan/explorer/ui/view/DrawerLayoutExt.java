/*
 * Extends DrawerLayout so that any number of drawer listeners can be attached. The constructor
 * registers a single dispatcher with the base class, and that dispatcher forwards every drawer
 * event to each listener in mListeners, in the order they were added. Listeners are registered and
 * removed only through this class's own methods. The only constructor takes attributes, so
 * instances come from layout inflation.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class DrawerLayoutExt extends DrawerLayout {

    /**
     * The order of addition is the order of calls. There is no duplicate check, so a listener
     * added twice is called twice per event.
     */
    ArrayList<DrawerLayout.DrawerListener> mListeners = new ArrayList<DrawerLayout.DrawerListener>();

    public DrawerLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        mListeners = new ArrayList<DrawerLayout.DrawerListener>();

        // The dispatcher goes to DrawerLayout's own list: this class's addDrawerListener only fills
        // mListeners, and its setDrawerListener throws.
        super.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                for (DrawerLayout.DrawerListener l : mListeners) {
                    l.onDrawerClosed(drawerView);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                for (DrawerLayout.DrawerListener l : mListeners) {
                    l.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                for (DrawerLayout.DrawerListener l : mListeners) {
                    l.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                for (DrawerLayout.DrawerListener l : mListeners) {
                    l.onDrawerStateChanged(newState);
                }
            }
        });
    }

    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        // Only adds the listener to the local list. The dispatcher set up in the constructor picks
        // it up on the next event.
        mListeners.add(listener);
    }

    public void removeDrawerListner(DrawerLayout.DrawerListener listener) {
        // Removes the first entry equal to the argument. If the listener is absent, the list is
        // left unchanged.
        mListeners.remove(listener);
    }

    @Override
    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        // Setting a single listener would go around the fan-out list, so this always throws.
        throw new RuntimeException("Use addDrawerListner instead");
    }
}
