/*
 * Stand-in for the maker's com.zalrerex.common.utils library, which is not in this repository and
 * no registry serves: only the members this library calls, written from its callers.
 */
package com.zalrerex.common.utils;

import android.content.Context;

public class DensityUtils {

    /** Pixels to scaled pixels (sp) with the display's scaled density. */
    public static float px2sp(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
