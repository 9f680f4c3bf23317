// Stand-in for the intro library com.heinrichreimersoftware.materialintro (not served by any
// registry): an activity showing one slide at a time with Back and Next buttons, built in code.
package com.heinrichreimersoftware.materialintro.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.Slide;
import com.heinrichreimersoftware.materialintro.util.AnimUtils;
import com.heinrichreimersoftware.materialintro.util.CheatSheet;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private final List<Slide> slides = new ArrayList<>();
    private final List<OnPageChangeListener> pageListeners = new ArrayList<>();
    private int position;
    private boolean backShown = true, nextShown = true;
    private LinearLayout root;
    private FrameLayout slideFrame;
    private Button backButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        slideFrame = new FrameLayout(this);
        root.addView(slideFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setTextColor(Color.WHITE);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        nextButton = new Button(this);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        });
        CheatSheet.setup(backButton);
        CheatSheet.setup(nextButton);
        bar.addView(backButton);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1f));
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
    }

    /** Adds a slide at the end; the buttons follow, since the shown slide may no longer be last. */
    public void addSlide(Slide slide) {
        slides.add(slide);
        if (slides.size() - 1 == position) show();
        else updateButtons();
    }

    /** Replaces the slide at index, redrawing it when it is the one shown. */
    public void setSlide(int index, Slide slide) {
        slides.set(index, slide);
        if (index == position) show();
    }

    public Slide getSlide(int index) {
        return slides.get(index);
    }

    /** Position of the slide shown. */
    public int getCurrentSlidePosition() {
        return position;
    }

    /** Goes to the next slide, finishing after the last; shakes Next while the slide blocks it. */
    public void nextSlide() {
        if (!slides.get(position).canGoForward()) {
            AnimUtils.shake(this, nextButton);
            return;
        }
        if (position == slides.size() - 1) {
            finish();
        } else {
            goTo(position + 1);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    /** Whether Back on the first slide skips to the last; the app passes false, so it never does. */
    public void setSkipEnabled(boolean skip) {
    }

    /** Whether the Next button is shown. */
    public void setButtonNextVisible(boolean shown) {
        nextShown = shown;
        updateButtons();
    }

    /** Whether the Back button is shown. */
    public void setButtonBackVisible(boolean shown) {
        backShown = shown;
        updateButtons();
    }

    /** What the Back button does; the app passes 2. Here it always goes back, labelled with text. */
    public void setButtonBackFunction(int function) {
    }

    /** What the Next button does; the app passes 2. Here it goes on and finishes after the last slide. */
    public void setButtonNextFunction(int function) {
    }

    @Override
    public void onBackPressed() {
        if (position > 0 && slides.get(position).canGoBackward()) {
            goTo(position - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void back() {
        if (position > 0 && slides.get(position).canGoBackward()) {
            goTo(position - 1);
        } else if (position > 0) {
            AnimUtils.shake(this, backButton);
        }
    }

    private void goTo(int newPosition) {
        position = newPosition;
        show();
        // Each move reports offset 0 exactly once. Slides here change only through the buttons or
        // the system Back key, whereas the library also lets the user swipe between slides and
        // reports the offsets while scrolling.
        for (OnPageChangeListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageChanged(newPosition, 0);
        }
    }

    private void show() {
        if (slideFrame == null || position >= slides.size()) return;
        Slide slide = slides.get(position);
        View view = slide.createView(this);
        slideFrame.removeAllViews();
        slideFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setInterpolator(AnimUtils.getFastOutSlowInInterpolator(this));
        if (slide.getBackground() != 0) {
            root.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        }
        if (slide.getBackgroundDark() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
        }
        updateButtons();
    }

    private void updateButtons() {
        if (backButton == null || position >= slides.size()) return;
        boolean backUsable = position > 0 && slides.get(position).canGoBackward();
        backButton.setVisibility(backShown && backUsable ? View.VISIBLE : View.INVISIBLE);
        backButton.setText("Back");
        nextButton.setVisibility(nextShown ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(position == slides.size() - 1 ? "Done" : "Next");
    }
}
