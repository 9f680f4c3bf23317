/*
 * Inflates the contact editor layout straight into this RelativeLayout, so the layout's views
 * become its children. It adds no accessors of its own.
 */
package com.galverix.shortcut.circle.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galverix.shortcut.htc.R;

/**
 * The contact editor form: search box, contact info, action choice and colour. ContactFragment
 * looks up and binds the children itself.
 */
public class ContactView extends RelativeLayout {

    public ContactView(Context context) {
        super(context);
        inflate(context, R.layout.contact_view, this);
    }
}
