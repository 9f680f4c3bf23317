package com.galverix.shortcut.circle.wheelview.render;

import android.graphics.Rect;

/**
 * Places a wheel item. WheelView creates its renderer by class name (public no-argument
 * constructor) and calls render for every visible item.
 */
public interface ItemRenderer {
    /**
     * Writes into out the bounds of an item centred on (x, y), where size is the item radius and
     * opacity the visible share of its slice (0..1).
     */
    void render(float x, float y, int size, float opacity, Rect out);
}
