// Stand-in for the intro library com.heinrichreimersoftware.materialintro (not served by any
// registry): page listener of IntroActivity, told (position, 0) when a slide is shown.
package com.heinrichreimersoftware.materialintro.app;

public interface OnPageChangeListener {
    void onPageChanged(int position, int positionOffset);
}
