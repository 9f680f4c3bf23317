/*
 * A ViewPager that has only the two standard constructors, so it behaves like its parent and can
 * be inflated from XML.
 */
package com.galverix.shortcut.circle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The event pager on the wheel (layout view_showcutwheel).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
