/*
 * Builds an axis-aligned rectangle drawable from the press point to the finger. Each move beyond
 * the slop adds the rectangle to the list and sets its ordered corners in canvas units. An up
 * beyond the slop saves the top-left and bottom-right corners as its point list and releases the
 * rectangle.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CRectangle;

import java.util.ArrayList;
import java.util.List;

public class RectangleTool extends BaseDrawTool {
    private CRectangle rectangle;

    private float left;
    private float top;
    private float right;
    private float bottom;
    /**
     * These are set only on a completed up and added to points in onTouchUp.
     */
    private PointF topLeft;
    private PointF bottomRight;

    public RectangleTool(Paint paint) {
        super(paint);
    }

    @Override
    public final boolean onTouchEvent(List<CDrawable> cDrawableList, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                drawing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isWithinTouchSlop(prevX, prevY, event.getX(), event.getY())) {
                    drawing = false;
                    return false;
                }
                drawing = true;
                addDrawable(cDrawableList, rectangle);
                updateCurrentPoint(event);
                // min/max order the corners for any drag direction. For example, a press at
                // (50,80) and a move to (10,120) give left 10, right 50, top 80 and bottom 120.
                left = Math.min(prevX, currentX);
                right = Math.max(prevX, currentX);
                top = Math.min(prevY, currentY);
                bottom = Math.max(prevY, currentY);
                rectangle.setRectangleCoords(toCanvasCoord(left), toCanvasCoord(top), toCanvasCoord(right), toCanvasCoord(bottom));
                break;
            case MotionEvent.ACTION_UP:
                //用作判断是否为点的状态
                if (isWithinTouchSlop(prevX, prevY, currentX, currentY)) {
                    drawing = false;
                    return false;
                }
                drawing = true;
                // The corners come from the last move's bounds, so the up position itself is not
                // added.
                topLeft = new PointF(toCanvasCoord(left), toCanvasCoord(top));
                bottomRight = new PointF(toCanvasCoord(right), toCanvasCoord(bottom));
                onTouchUp();
                break;
        }
        return drawing;
    }

    @Override
    protected final void onTouchDown(MotionEvent event) {
        // The list is created before prepareDrawable and stays empty until a completed up.
        points = new ArrayList<>();
        rectangle = new CRectangle();
        rectangle.setIsClear(true);
        prepareDrawable(rectangle, event);
    }

    @Override
    protected void onTouchUp() {
        points.add(topLeft);
        points.add(bottomRight);

        rectangle.setPointList(points);
        rectangle = null;
    }

    @Override
    protected final String getToolType() {
        return "r";
    }
}
