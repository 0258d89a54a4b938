/*
 * Builds an arrow drawable from one touch gesture, from the press point to where the finger is
 * lifted. ACTION_DOWN creates the arrow and records its start point. The first ACTION_MOVE beyond
 * the touch slop adds it to the shared list, and each such move extends its line. An ACTION_UP
 * beyond the slop stores the two-point list and releases the arrow.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.drawable.CArrow;
import com.zalrerex.whiteboard.drawable.CDrawable;

import java.util.ArrayList;
import java.util.List;

public final class ArrowTool extends BaseDrawTool {
    /**
     * The arrow for the current gesture. It is created on each down and set to null only after an
     * up that ends beyond the slop.
     */
    private CArrow arrow;

    public ArrowTool(Paint paint) {
        super(paint);
    }

    @Override
    public final boolean onTouchEvent(List<CDrawable> cDrawableList, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                drawing = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves that stay within the slop of the press point draw nothing, so a tap never
                // adds an arrow to the list.
                if (isWithinTouchSlop(prevX, prevY, event.getX(), event.getY())) {
                    drawing = false;
                    return false;
                }
                // This runs on every qualifying move, but addDrawable skips a drawable that is
                // already in the list, so the arrow is added once.
                addDrawable(cDrawableList, arrow);
                updateCurrentPoint(event);
                arrow.lineTo(toCanvasCoord(currentX), toCanvasCoord(currentY));
                drawing = true;
                break;
            // Unlike ACTION_MOVE, this does not clamp the point to the board, so the end point can
            // lie outside the board's bounds.
            case MotionEvent.ACTION_UP:
                currentX = event.getX();
                currentY = event.getY();
                //用作判断是否为点的状态
                if (isWithinTouchSlop(prevX, prevY, currentX, currentY)) {
                    drawing = false;
                    break;
                }
                drawing = true;
                onTouchUp();
                arrow = null;
                break;
            // A cancel leaves the arrow and the list as they are and reports that nothing was
            // drawn.
            case MotionEvent.ACTION_CANCEL:
                return false;
            default:
                break;
        }
        return drawing;
    }


    @Override
    protected final void onTouchDown(MotionEvent event) {
        arrow = new CArrow();
        arrow.setIsClear(true);
        prepareDrawable(arrow, event);
        // The path and the saved points both start at the canvas-space press point, and onTouchUp
        // adds the end point, so the list ends with two points.
        arrow.moveTo(toCanvasCoord(prevX), toCanvasCoord(prevY));
        points = new ArrayList<>();
        points.add(new PointF(toCanvasCoord(prevX), toCanvasCoord(prevY)));
    }

    @Override
    protected final void onTouchUp() {
        PointF point = new PointF(toCanvasCoord(currentX), toCanvasCoord(currentY));
        points.add(point);
        arrow.setPointList(points);
    }

    @Override
    protected final String getToolType() {
        return "a";
    }

}
