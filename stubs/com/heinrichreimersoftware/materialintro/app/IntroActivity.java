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

import com.heinrichreimersoftware.materialintro.b.e;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private final List<e> slides = new ArrayList<>();
    private final List<b> pageListeners = new ArrayList<>();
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
                k();
            }
        });
        com.heinrichreimersoftware.materialintro.c.b.a(backButton);
        com.heinrichreimersoftware.materialintro.c.b.a(nextButton);
        bar.addView(backButton);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1f));
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
    }

    /** Adds a slide at the end; the buttons follow, since the shown slide may no longer be last. */
    public void a(e slide) {
        slides.add(slide);
        if (slides.size() - 1 == position) show();
        else updateButtons();
    }

    /** Replaces the slide at index, redrawing it when it is the one shown. */
    public void a(int index, e slide) {
        slides.set(index, slide);
        if (index == position) show();
    }

    public e g(int index) {
        return slides.get(index);
    }

    /** Position of the slide shown. */
    public int p() {
        return position;
    }

    /** Goes to the next slide, finishing after the last; shakes Next while the slide blocks it. */
    public void k() {
        if (!slides.get(position).canGoForward()) {
            com.heinrichreimersoftware.materialintro.c.a.a(this, nextButton);
            return;
        }
        if (position == slides.size() - 1) {
            finish();
        } else {
            goTo(position + 1);
        }
    }

    public void a(b listener) {
        pageListeners.add(listener);
    }

    /** Whether Back on the first slide skips to the last; the app passes false, so it never does. */
    public void c(boolean skip) {
    }

    /** Whether the Next button is shown. */
    public void d(boolean shown) {
        nextShown = shown;
        updateButtons();
    }

    /** Whether the Back button is shown. */
    public void b(boolean shown) {
        backShown = shown;
        updateButtons();
    }

    /** Label mode of the Back button; the app asks for text (2), the only labels drawn here. */
    public void e(int mode) {
    }

    /** Label mode of the Next button; the app asks for text (2), the only labels drawn here. */
    public void f(int mode) {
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
            com.heinrichreimersoftware.materialintro.c.a.a(this, backButton);
        }
    }

    private void goTo(int newPosition) {
        position = newPosition;
        show();
        for (b listener : new ArrayList<>(pageListeners)) {
            listener.a(newPosition, 0);
        }
    }

    private void show() {
        if (slideFrame == null || position >= slides.size()) return;
        e slide = slides.get(position);
        View view = slide.createView(this);
        slideFrame.removeAllViews();
        slideFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setInterpolator(com.heinrichreimersoftware.materialintro.c.a.a(this));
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
