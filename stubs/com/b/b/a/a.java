// Stand-in for the store's in-app billing service interface (com.b.b.a.a), which no registry
// serves and which is a remote service. It answers unpaid: nothing is owned, no item details, and
// no buy intent.
package com.b.b.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface a {

    /** Owned items of the type: RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** Details of the ITEM_ID_LIST items: RESPONSE_CODE and DETAILS_LIST. */
    Bundle a(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    /** Buy intent for the item: RESPONSE_CODE and, when the store can sell, BUY_INTENT. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    class a_2 implements a {

        private static final int RESPONSE_OK = 0;
        private static final int RESPONSE_BILLING_UNAVAILABLE = 3;

        /** The binder of the bound billing service; no store runs here, so the answers are local. */
        public static a a(IBinder binder) {
            return new a_2();
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESPONSE_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, Bundle skus) {
            // no store here: no item has details
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESPONSE_OK);
            result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            // no store here: nothing can be bought
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESPONSE_BILLING_UNAVAILABLE);
            return result;
        }
    }
}
