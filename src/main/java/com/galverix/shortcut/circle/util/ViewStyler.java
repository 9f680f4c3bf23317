package com.galverix.shortcut.circle.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverix.shortcut.htc.R;

/**
 * The Style Provider.
 */
public class ViewStyler {

    /**
     * Applies the style to given view.
     *
     * @param view the view to style
     * @param selectedColor the selected color for style
     * @param selected true if want to show check on it.
     * @param type the shape used when a new drawable is created
     */
    public static void applyStyle(View view, int selectedColor, boolean selected, ShapeType type) {
        // Views other than ImageView or TextView are left unchanged.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Resources resources = imageView.getContext().getResources();

            // Each channel is scaled by 192/256 (three quarters) to give a darker border; red 200
            // becomes 150.
            int borderColor = Color.rgb((192 * Color.red(selectedColor)) / 256, (192 * Color.green(selectedColor)) / 256, (192 * Color.blue(selectedColor)) / 256);
            // Two dp converted to pixels and truncated; at density 2.0 this is 4 px.
            int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());

            GradientDrawable circle;
            Drawable background = imageView.getDrawable();
            // A reused drawable keeps its current shape, so type only affects a new one; a prior
            // checkmark LayerDrawable is not reused but replaced.
            if (background instanceof GradientDrawable) {
                circle = (GradientDrawable) background;
            } else {
                circle = new GradientDrawable();
                if (type == ShapeType.SQUARE) {
                    circle.setShape(GradientDrawable.RECTANGLE);
                } else {
                    circle.setShape(GradientDrawable.OVAL);
                }
            }

            circle.setColor(selectedColor);
            circle.setStroke(borderWidth, borderColor);

            Drawable colorDrawable;
            if (selected) {
                // The cast throws ClassCastException unless the checkmark resource is a bitmap.
                BitmapDrawable checkmark = (BitmapDrawable) resources.getDrawable(isDarkColor(selectedColor) ? R.drawable.checkmark_white : R.drawable.checkmark_black);
                checkmark.setGravity(Gravity.CENTER);
                // Layers draw in array order, so the checkmark sits on top of the shape.
                colorDrawable = new LayerDrawable(new Drawable[]{circle, checkmark});
            } else {
                colorDrawable = circle;
            }

            imageView.setImageDrawable(colorDrawable);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(selectedColor);
        }
    }

    /**
     * Returns true if the color is dark
     *
     * @param color to analyze
     * @return true if dark, false otherwise
     */
    private static boolean isDarkColor(int color) {
        // Brightness weighted 30/59/11 percent; pure red gives 76 (dark) and white gives 255
        // (light).
        int brightness = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
        return brightness <= 150;
    }
}
