/*
 * Integer codes for each kind of whiteboard item, which the drawable classes store through
 * setDrawType, plus the container size that CBitmap uses to place images.
 */
package com.zalrerex.whiteboard.config;

/**
 * 功能描述：绘制类型
 */
public class DrawType {

    /**
     * 画笔
     */
    public static final int DRAW_PATH_MODE = 0;
    /**
     * 线
     */
    public static final int DRAW_LINE_MODE = 1;
    /**
     * 矩形
     */
    public static final int DRAW_RECTANGLE_MODE = 2;
    /**
     * 圆
     */
    public static final int DRAW_OVAL_MODE = 3;
    /**
     * 箭头
     */
    public static final int DRAW_ARROW_MODE = 4;
    /**
     * 文字
     */
    public static final int DRAW_TEXT_MODE = 5;
    /**
     * 虚线
     */
    public static final int DRAW_DOTTED_LINE_MODE = 6;
    /**
     * 图片
     */
    public static final int DRAW_IMAGE_MODE = 7;
    /**
     * 清空
     */
    public static final int DRAW_CLEAR_MODE = 15;

    /**
     * CBitmap.create centres and fits images inside this 800 by 600 box, and the fit mode scales
     * by whichever side reaches it first.
     */
    public static final float PPTCONTAINER_WIDTH = 800;
    public static final float PPTCONTAINER_HEIGHT = 600;

    public static final float PPTCONTAINER_OFF_Y = 20;

}
