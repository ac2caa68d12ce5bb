package com.mivavan.explorer.ui.gesture;

/**
 * A view a gesture can end on. x and y are the pointer's place inside the target; the offsets are
 * the target's place on screen.
 */
public interface GestureTarget {
    boolean acceptGesture();

    boolean acceptGesture(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView,
                          GestureArgs args);

    void onEnter(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onOver(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onExit(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onExcute(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    Object getTag();
}
