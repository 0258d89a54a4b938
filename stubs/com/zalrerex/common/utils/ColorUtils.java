/*
 * Stand-in for the maker's com.zalrerex.common.utils library, which is not in this repository and
 * no registry serves: only the members this library calls, written from its callers.
 */
package com.zalrerex.common.utils;

/**
 * Colour numbers of the command protocol are web colours, 0xRRGGBB; alpha travels in its own field.
 */
public class ColorUtils {

    /** Web colour 0xRRGGBB to an opaque Android colour 0xFFRRGGBB. */
    public static int webToAndroid(int webColor) {
        return 0xFF000000 | (webColor & 0xFFFFFF);
    }

    /** Android colour 0xAARRGGBB to the web colour 0xRRGGBB, dropping the alpha. */
    public static int android2Web(int androidColor) {
        return androidColor & 0xFFFFFF;
    }
}
