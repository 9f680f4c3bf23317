// Stand-in for the colour picker library (com.flask.colorpicker): builds the picker dialog.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private int titleId;
    private int initialColor = 0xFFFFFFFF;
    private ColorPickerView.WHEEL_TYPE type = ColorPickerView.WHEEL_TYPE.FLOWER;
    private boolean alphaBar;
    private int density = 8;
    private OnColorSelectedListener selectedListener;
    private int okTextId;
    private ColorPickerClickListener okListener;
    private int cancelTextId;
    private DialogInterface.OnClickListener cancelListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /** Title. */
    public ColorPickerDialogBuilder setTitle(int titleId) {
        this.titleId = titleId;
        return this;
    }

    /** Colour selected when the dialog opens. */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        this.type = type;
        return this;
    }

    /** Whether the dialog has an alpha bar. */
    public ColorPickerDialogBuilder showAlphaSlider(boolean alphaBar) {
        this.alphaBar = alphaBar;
        return this;
    }

    /** Swatches per row. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
        return this;
    }

    /** OK button. */
    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener okListener) {
        this.okTextId = textId;
        this.okListener = okListener;
        return this;
    }

    /** Cancel button. */
    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener cancelListener) {
        this.cancelTextId = textId;
        this.cancelListener = cancelListener;
        return this;
    }

    public AlertDialog build() {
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
                    okListener.onClick(dialog, color, new Integer[] {color});
                }
            });
        }
        if (cancelListener != null) {
            builder.setNegativeButton(cancelTextId, cancelListener);
        }
        return builder.create();
    }
}
