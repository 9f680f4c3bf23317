/*
 * Reads the wheel's colors from a style resource, using default color resources for any attribute
 * the style does not set, and remembers which style was loaded. The constructor loads at once, and
 * loadStyle can be called again later to switch styles, overwriting every color.
 */
package com.galverix.shortcut.circle.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;

import com.galverix.shortcut.htc.R;

public class WheelStyle {
    private int innerBgColor, innerStrokeColor;
    private int outerBgColor, outerStrokeColor;
    private int styleRes;
    private int primaryTextColor;
    private int secondaryTextColor;

    public int getInnerBgColor()
    {
        return innerBgColor;
    }

    public WheelStyle(Context context, int style)
    {
        loadStyle(context, style);
    }

    public void loadStyle(Context context, int style)
    {
        // The order of attributes in this array sets the indices 0 to 5 read below, so reordering
        // it means changing those indices too.
        TypedArray a = context.obtainStyledAttributes(style, new int[]{R.attr.wInnerBgColor, R.attr.wInnerStrokeColor,
                R.attr.wOuterBgColor, R.attr.wOuterStrokeColor, R.attr.wTextColorPrimary, R.attr.wTextColorSecondary});
        // Each default color applies only when the style leaves that attribute unset.
        innerBgColor = a.getColor(0, ContextCompat.getColor(context, R.color.inner_def_bg_color));
        innerStrokeColor = a.getColor(1, ContextCompat.getColor(context, R.color.inner_def_stroke_color));
        outerBgColor = a.getColor(2, ContextCompat.getColor(context, R.color.outer_def_bg_color));
        outerStrokeColor = a.getColor(3, ContextCompat.getColor(context, R.color.outer_def_stroke_color));
        primaryTextColor = a.getColor(4, ContextCompat.getColor(context, R.color.wheel_def_pri_text));
        secondaryTextColor = a.getColor(5, ContextCompat.getColor(context, R.color.wheel_def_second_text));
        // The TypedArray is recycled only after all six reads, since reading after recycle is not
        // allowed.
        a.recycle();

        // styleRes is set after the colors load, so it names the style those colors came from.
        styleRes = style;
    }

    public int getInnerStrokeColor()
    {
        return innerStrokeColor;
    }

    public int getOuterBgColor()
    {
        return outerBgColor;
    }

    public int getOuterStrokeColor()
    {
        return outerStrokeColor;
    }

    public int getStyleRes() {
        return styleRes;
    }
}
