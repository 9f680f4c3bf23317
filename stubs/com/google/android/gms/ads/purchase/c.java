// Stand-in for the ads service (com.google.android.gms.ads.purchase): result of an in-app purchase.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface c {
    /** Product id. */
    String a();

    /** Result data. */
    Intent b();

    /** Result code. */
    int c();

    /** Finish the purchase. */
    void d();
}
