/*
 * Computes square bounds for a wheel item, scaled by the item's opacity.
 */
package com.galverix.shortcut.circle.wheelview.render;

import android.graphics.Rect;

/**
 * A square of side 2 * size around (x, y), shrunk by opacity so items get smaller as they leave
 * the visible arc.
 */
public class DefaultItemRenderer implements ItemRenderer {
    @Override
    public void render(float x, float y, int size, float opacity, Rect out) {
        // half is the scaled radius. Size 40 at opacity 0.5 gives 20, so an item at (100, 100)
        // gets bounds 80..120. Opacity 0 gives an empty rect.
        float half = size * opacity;
        out.set(Math.round(x - half), Math.round(y - half), Math.round(x + half), Math.round(y + half));
    }
}
