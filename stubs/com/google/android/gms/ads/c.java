// Stand-in for the ads service (com.google.android.gms.ads): an ad request and its builder.
package com.google.android.gms.ads;

public class c {

    private c() {
    }

    public static class a {
        /** Test device id. */
        public a b(String testDeviceId) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
