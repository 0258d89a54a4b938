package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.drawable.CDottedLine;

/**
 * 绘制类型6：虚线工具，与直线工具相同，只是线段为CDottedLine
 */
public class TextTool extends LineTool {

    public TextTool(Paint paint) {
        super(paint);
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        // The points stay as LineTool recorded them; only the line becomes dotted.
        line = new CDottedLine();
        line.setIsClear(true);
        prepareDrawable(line, event);
        line.moveTo(prevX, prevY);
    }
}
