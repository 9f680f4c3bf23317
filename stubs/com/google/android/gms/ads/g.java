// Stand-in for the ads service's interstitial ad (com.google.android.gms.ads), which no registry
// serves and which is a remote service: there is no ad service here, so nothing ever loads, the
// listener is never told of a loaded ad, and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

    public g(Context context) {
    }

    /** Ad unit id. */
    public void a(String adUnitId) {
    }

    /** Listener told when an ad has loaded; never called here. */
    public void a(a_2 listener) {
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Whether an ad is loading: never. */
    public boolean b() {
        return false;
    }

    /** Load request: no ad service answers it. */
    public void a(c request) {
    }

    /** Show the loaded ad: there is none. */
    public void c() {
    }
}
