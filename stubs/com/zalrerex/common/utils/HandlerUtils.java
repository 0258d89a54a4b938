/*
 * Stand-in for the maker's com.zalrerex.common.utils library, which is not in this repository and
 * no registry serves: only the members this library calls, written from its callers.
 */
package com.zalrerex.common.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    private static Handler mainHandler;

    /** The Handler of the main thread; made anew if the main Looper has changed. */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
