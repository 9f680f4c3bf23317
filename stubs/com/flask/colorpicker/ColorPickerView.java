// Stand-in for the colour picker library (com.flask.colorpicker), which no registry serves: a
// palette of colour swatches built in code, a preview of the chosen colour and, when asked, an
// alpha bar.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {

    /** How the swatches look; FLOWER, the only one, draws them round. */
    public enum WHEEL_TYPE {
        FLOWER
    }

    // saturation and value of the coloured rows, from pale to dark
    private static final float[][] SHADES = {
            {0.35f, 1f}, {0.65f, 1f}, {1f, 1f}, {1f, 0.75f}, {1f, 0.5f}
    };

    private final OnColorSelectedListener listener;
    private final View preview;
    private int selectedColor;

    /**
     * density is the number of swatches per row: one column per hue, one row per shade, and a
     * last row of greys from white to black.
     */
    public ColorPickerView(Context context, WHEEL_TYPE type, int density, int initialColor,
            boolean alphaBar, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.selectedColor = alphaBar ? initialColor : initialColor | 0xFF000000;
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        preview = new View(context);
        preview.setBackground(swatch(selectedColor));
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));

        // The type argument is never read. This stub always lays out a grid of round swatches,
        // while the library draws a colour wheel whose look depends on the wheel type, FLOWER or
        // CIRCLE.
        for (float[] shade : SHADES) {
            int[] colors = new int[density];
            for (int i = 0; i < density; i++) {
                colors[i] = Color.HSVToColor(new float[] {360f * i / density, shade[0], shade[1]});
            }
            addRow(colors);
        }
        int[] greys = new int[density];
        for (int i = 0; i < density; i++) {
            int level = density > 1 ? 255 - 255 * i / (density - 1) : 128;
            greys[i] = Color.rgb(level, level, level);
        }
        addRow(greys);

        if (alphaBar) {
            SeekBar alpha = new SeekBar(context);
            alpha.setMax(255);
            alpha.setProgress(Color.alpha(selectedColor));
            alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        select((selectedColor & 0x00FFFFFF) | (progress << 24));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            addView(alpha, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void addRow(int[] colors) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (final int color : colors) {
            View cell = new View(getContext());
            cell.setBackground(swatch(color));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a swatch is opaque; the alpha bar's alpha is kept
                    select((color & 0x00FFFFFF) | (selectedColor & 0xFF000000));
                }
            });
            LayoutParams params = new LayoutParams(0, dp(24), 1);
            params.setMargins(dp(1), dp(1), dp(1), dp(1));
            row.addView(cell, params);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void select(int color) {
        selectedColor = color;
        preview.setBackground(swatch(color));
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    private GradientDrawable swatch(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
