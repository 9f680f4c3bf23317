/*
 * Lazily created single Handler bound to the main Looper and shared by every caller of
 * getInstance; the private constructor forces callers through getInstance.
 */
package com.galverix.shortcut.circle.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that always deliver messages on the main thread.
 */
public class MainThreadHandler extends Handler {
    private static MainThreadHandler sInstance;

    private MainThreadHandler(Looper looper) {
        super(looper);
    }

    public static MainThreadHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MainThreadHandler(Looper.getMainLooper());
        }

        return sInstance;
    }
}
