/*
 * Static settings that any code can change: the shape encoders add translate_x and translate_y to
 * each exported point, and CBitmap.create passes hostGroup to the image loader.
 */
package com.zalrerex.whiteboard.config;

import java.util.List;

/**
 * 功能描述：白板配置参数类
 */
public class WBConfig {
    // 指令绘制id
    public static int DRAW_ID = 1;
    // 坐标偏移量
    public static float ddx, ddy;
    // app视图宽
    public static float fabricViewWidth = 1080;
    // app视图高
    public static float fabricViewHeight = 810;

    /**
     * 指令PPT画布宽/实际PPT画布宽
     */
    public static float cmdDrawRatio = 1;
    /**
     * The f suffix makes this float division, 0.625; written as 5 / 8 it would be integer division
     * and give 0.
     */
    public static float cmdPPTRatio = 5 / 8f;
    public static float translate_x = 0, translate_y = 0;
    public static boolean isLiving = false;
    public static List<List<String>> hostGroup;
    public static String xid = "";
    public static int WHITEBOARD_PID = 10000;
}
