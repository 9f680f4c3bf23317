// Stand-in for the intro library com.heinrichreimersoftware.materialintro (not served by any
// registry): one slide of the intro, as IntroActivity shows it.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.View;

public interface Slide {
    View createView(Context context);

    /** Colour resources of the slide background and of the status bar, 0 for none. */
    int getBackground();

    int getBackgroundDark();

    boolean canGoForward();

    boolean canGoBackward();
}
