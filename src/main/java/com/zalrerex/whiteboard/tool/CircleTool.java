/*
 * Builds a circle drawable that fits the box dragged out from the press point to the finger. Each
 * move beyond the slop adds the circle to the list and sets its box from the ordered bounds. An up
 * beyond the slop saves the top-left and bottom-right corners as its point list and releases the
 * circle.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.drawable.CCircle;
import com.zalrerex.whiteboard.drawable.CDrawable;

import java.util.ArrayList;
import java.util.List;

public final class CircleTool extends BaseDrawTool {
    private CCircle circle;

    /**
     * The box bounds are in screen coordinates and ordered so that left <= right and top <=
     * bottom. They keep the values of the last move for use in onTouchUp.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    public CircleTool(Paint paint) {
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
                addDrawable(cDrawableList, circle);
                updateCurrentPoint(event);
                // The bounds are ordered whatever the drag direction. For example, a press at
                // (200,50) and a move to (120,90) give left 120, right 200, top 50 and bottom 90.
                left = prevX > currentX ? currentX : prevX;
                right = prevX > currentX ? prevX : currentX;
                top = prevY > currentY ? currentY : prevY;
                bottom = prevY > currentY ? prevY : currentY;
                circle.setRectangleCoords(toCanvasCoord(left), toCanvasCoord(top), toCanvasCoord(right), toCanvasCoord(bottom));
                break;
            case MotionEvent.ACTION_UP:
                currentX = event.getX();
                currentY = event.getY();
                //用作判断是否为点的状态
                if (isWithinTouchSlop(prevX, prevY, currentX, currentY)) {
                    drawing = false;
                    return false;
                }
                drawing = true;
                onTouchUp();
                break;
            default:
                break;
        }
        return drawing;
    }

    @Override
    protected final void onTouchDown(MotionEvent event) {
        circle = new CCircle();
        circle.setIsClear(true);
        prepareDrawable(circle, event);

        // The list starts empty, and only onTouchUp fills it.
        points = new ArrayList<>();
    }

    @Override
    protected final void onTouchUp() {
        // The corners come from the last move's bounds, not from the up position.
        points.add(new PointF(toCanvasCoord(left), toCanvasCoord(top)));
        points.add(new PointF(toCanvasCoord(right), toCanvasCoord(bottom)));

        circle.setPointList(points);
        circle = null;
    }

    @Override
    protected final String getToolType() {
        return "c";
    }
}
