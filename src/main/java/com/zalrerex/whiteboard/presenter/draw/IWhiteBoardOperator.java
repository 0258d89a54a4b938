package com.zalrerex.whiteboard.presenter.draw;

import android.support.annotation.ColorInt;

/**
 * 用于操作画板
 */
public interface IWhiteBoardOperator {
    /**
     * 设置绘画颜色
     *
     * @param paintColor
     */
    void setPaintColor(@ColorInt int paintColor);

    /**
     * 设置画笔宽度
     *
     * @param strokeWidth
     */
    void setStrokeWidth(int strokeWidth);

    /**
     * 设置文本大小
     *
     * @param textSize
     */
    void setTextSize(int textSize);

    /**
     * 设置绘画类型
     *
     * @param drawType
     */
    void setDrawType(int drawType);

    /**
     *  撤销
     */
    void undoDrawable();

    /**
     * 重做
     */
    void redoDrawable();
}
