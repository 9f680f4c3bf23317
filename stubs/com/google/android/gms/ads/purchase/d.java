// Stand-in for the ads service (com.google.android.gms.ads.purchase): in-app purchase listener.
package com.google.android.gms.ads.purchase;

public interface d {
    /** A purchase finished. */
    void a(c result);

    /** Whether the product may be purchased. */
    boolean a(String productId);
}
