// Stand-in for the ads service (com.google.android.gms.ads): listener of an interstitial ad.
package com.google.android.gms.ads;

public interface a_2 {
    /** The ad has loaded. */
    void a();
}
