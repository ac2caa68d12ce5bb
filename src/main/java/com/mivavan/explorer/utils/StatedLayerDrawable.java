/*
 * Shows one of three states on a two-layer LayerDrawable by alpha alone: normal hides both layers,
 * hover shows only layer 1 and select shows only layer 0. Each method throws a RuntimeException
 * unless the drawable has exactly two layers.
 */
package com.mivavan.explorer.utils;

import android.graphics.drawable.LayerDrawable;

public class StatedLayerDrawable {

    public static void hover(LayerDrawable layer) {
        if (layer.getNumberOfLayers() != 2)
            throw new RuntimeException("Drawables must be 2 layer - Current: " + layer.getNumberOfLayers());

        layer.getDrawable(0).setAlpha(0x00);
        layer.getDrawable(1).setAlpha(0xff);
    }

    public static void normal(LayerDrawable layer) {
        if (layer.getNumberOfLayers() != 2)
            throw new RuntimeException("Drawables must be 2 layer - Current: " + layer.getNumberOfLayers());

        layer.getDrawable(0).setAlpha(0x00);
        layer.getDrawable(1).setAlpha(0x00);
    }

    public static void select(LayerDrawable layer) {
        if (layer.getNumberOfLayers() != 2)
            throw new RuntimeException("Drawables must be 2 layer - Current: " + layer.getNumberOfLayers());

        layer.getDrawable(0).setAlpha(0xff);
        layer.getDrawable(1).setAlpha(0x00);
    }
}
