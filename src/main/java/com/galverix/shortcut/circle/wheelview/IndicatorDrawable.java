/*
 * Draws an optional indicator drawable scaled into the bottom-right corner of its own bounds, and
 * draws nothing until an indicator is set. Setting or clearing the indicator redraws the drawable
 * through invalidateSelf.
 */
package com.galverix.shortcut.circle.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IndicatorDrawable extends Drawable {

    private Paint paint;
    private Drawable indicator;
    private boolean hasIndicator;

    public IndicatorDrawable(Context context) {
        this.paint = new Paint();
        this.paint.setColor(Color.RED);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public void setIndicator(Drawable indicator) {
        this.indicator = indicator;
        // The flag is cached here, so passing null clears the indicator and makes draw return at
        // once.
        hasIndicator = this.indicator != null;
        invalidateSelf();
    }

    /**
     * Passes the indicator on to setIndicator.
     */
    public void setIndicatorAt(Drawable indicator, int badgeColor) {
        setIndicator(indicator);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!hasIndicator) {
            return;
        }

        // Indicator sits in the bottom-right corner, sized to two fifths of the larger side
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // Example: bounds (0, 0, 100, 80) give q = 20, so the indicator is 40 pixels square with
        // its top-left corner at (59, 39).
        int q = (int) (Math.max(width, height) / 5.0F);
        int l = (int) (bounds.left + width - q * 2 - 1);
        // Subtracting 1 places the indicator one pixel inside the right and bottom edges, so it
        // ends at 99 and 79 in the example above.
        int t = bounds.bottom - q * 2 - 1;
        this.indicator.setBounds(l, t, l + q * 2, t + q * 2);
        this.indicator.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
