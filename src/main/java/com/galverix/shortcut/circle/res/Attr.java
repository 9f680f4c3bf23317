package com.galverix.shortcut.circle.res;

import com.galverix.shortcut.htc.R;

/**
 * Styled attribute sets read by index. obtainStyledAttributes needs the ids in ascending order;
 * values/attrs.xml declares these attributes in this order so that aapt assigns them that way.
 */
public final class Attr {

    /**
     * WheelView: 0 empty-item drawable, 3 wheel colour, 5 item size, 6 renderer class name,
     * 7 item padding, 8 layout flags, 9 wheel size. 1, 2 and 4 are not read.
     */
    public static final int[] WheelView = {
            R.attr.emptyItemDrawable,
            R.attr.wheelDrawable,
            R.attr.innerWheelColor,
            R.attr.wheelColor,
            R.attr.innerWheelDrawable,
            R.attr.wheelItemSize,
            R.attr.wheelItemRenderer,
            R.attr.wheelItemPadding,
            R.attr.layoutFlags,
            R.attr.wheelSize
    };
}
