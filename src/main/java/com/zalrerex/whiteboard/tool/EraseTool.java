/*
 * Eraser tool that takes all of its dragging behaviour from RectangleTool, using the given Paint.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;

/**
 * 橡皮擦工具（绘制类型15）：用提示画笔拖出矩形框，抬起时由DrawBoardView将框内图形擦除
 */
public class EraseTool extends RectangleTool {

    public EraseTool(Paint paint) {
        super(paint);
    }
}
