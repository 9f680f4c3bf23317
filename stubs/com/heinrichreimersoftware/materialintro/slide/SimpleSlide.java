// Stand-in for the intro library com.heinrichreimersoftware.materialintro (not served by any
// registry): a simple slide (title, description, one action button) and its builder.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleSlide implements Slide {
    private final int title, description, background, backgroundDark, buttonText;
    private final boolean canGoForward, canGoBackward;
    private final View.OnClickListener buttonListener;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        buttonText = builder.buttonText;
        canGoForward = builder.canGoForward;
        canGoBackward = builder.canGoBackward;
        buttonListener = builder.buttonListener;
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (32 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (title != 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView);
        }
        if (description != 0) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descriptionView.setGravity(Gravity.CENTER);
            descriptionView.setPadding(0, padding / 2, 0, padding / 2);
            layout.addView(descriptionView);
        }
        if (buttonText != 0) {
            Button button = new Button(context);
            button.setText(buttonText);
            button.setOnClickListener(buttonListener);
            layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    @Override
    public int getBackground() {
        return background;
    }

    @Override
    public int getBackgroundDark() {
        return backgroundDark;
    }

    @Override
    public boolean canGoForward() {
        return canGoForward;
    }

    @Override
    public boolean canGoBackward() {
        return canGoBackward;
    }

    /** Builder; build() may be called again after changes to build a new slide. */
    public static class Builder {
        private int title, description, background, backgroundDark, buttonText;
        private boolean canGoForward = true, canGoBackward = true;
        private View.OnClickListener buttonListener;

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        public Builder description(int descriptionRes) {
            description = descriptionRes;
            return this;
        }

        public Builder background(int backgroundColorRes) {
            background = backgroundColorRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkColorRes) {
            backgroundDark = backgroundDarkColorRes;
            return this;
        }

        public Builder canGoForward(boolean canGoForward) {
            this.canGoForward = canGoForward;
            return this;
        }

        public Builder canGoBackward(boolean canGoBackward) {
            this.canGoBackward = canGoBackward;
            return this;
        }

        public Builder buttonCtaLabel(int buttonTextRes) {
            buttonText = buttonTextRes;
            return this;
        }

        public Builder buttonCtaClickListener(View.OnClickListener listener) {
            buttonListener = listener;
            return this;
        }

        public SimpleSlide build() {
            // The library's build throws when no background was set. This stub builds the slide
            // anyway with background 0, which IntroActivity then leaves uncoloured.
            return new SimpleSlide(this);
        }
    }
}
