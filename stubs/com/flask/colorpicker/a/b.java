// Stand-in for the colour picker library (com.flask.colorpicker): builds the picker dialog.
package com.flask.colorpicker.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.d;

public class b {

    private final Context context;
    private int titleId;
    private int initialColor = 0xFFFFFFFF;
    private ColorPickerView.a type = ColorPickerView.a.FLOWER;
    private boolean alphaBar;
    private int density = 8;
    private d selectedListener;
    private int okTextId;
    private a okListener;
    private int cancelTextId;
    private DialogInterface.OnClickListener cancelListener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** Title. */
    public b a(int titleId) {
        this.titleId = titleId;
        return this;
    }

    /** Colour selected when the dialog opens. */
    public b b(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public b a(ColorPickerView.a type) {
        this.type = type;
        return this;
    }

    /** Whether the dialog has an alpha bar. */
    public b a(boolean alphaBar) {
        this.alphaBar = alphaBar;
        return this;
    }

    /** Swatches per row. */
    public b c(int density) {
        this.density = density;
        return this;
    }

    public b a(d selectedListener) {
        this.selectedListener = selectedListener;
        return this;
    }

    /** OK button. */
    public b a(int textId, a okListener) {
        this.okTextId = textId;
        this.okListener = okListener;
        return this;
    }

    /** Cancel button. */
    public b a(int textId, DialogInterface.OnClickListener cancelListener) {
        this.cancelTextId = textId;
        this.cancelListener = cancelListener;
        return this;
    }

    public AlertDialog a() {
        final ColorPickerView picker = new ColorPickerView(context, type, density, initialColor,
                alphaBar, selectedListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(picker);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (okListener != null) {
            builder.setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int color = picker.getSelectedColor();
                    okListener.a(dialog, color, new Integer[] {color});
                }
            });
        }
        if (cancelListener != null) {
            builder.setNegativeButton(cancelTextId, cancelListener);
        }
        return builder.create();
    }
}
