/*
 * Builds a straight-line drawable from the press point to the current finger point. Each move
 * beyond the slop adds the line to the list and rebuilds its path as a single segment. An up
 * beyond the slop saves the start and end points both as PointF values and as flat coordinate
 * strings, then releases the line.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CLine;

import java.util.ArrayList;
import java.util.List;

public class LineTool extends BaseDrawTool {
    protected CLine line;
    /**
     * 所有点的坐标集合，用作保存
     */
    protected ArrayList<String> coords;

    public LineTool(Paint paint) {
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
                // Moves within the slop of the press point leave the line unchanged and unlisted.
                if (isWithinTouchSlop(prevX, prevY, event.getX(), event.getY())) {
                    drawing = false;
                    return false;
                }
                drawing = true;
                addDrawable(cDrawableList, line);
                updateCurrentPoint(event);

                // The line is reset before each move, so it always holds one segment from the
                // press point to the latest point. Here it uses screen coordinates, not canvas
                // ones.
                line.reset();
                line.moveTo(prevX, prevY);
                line.lineTo(currentX, currentY);

                break;
            case MotionEvent.ACTION_UP:
                currentX = event.getX();
                // Like the other tools, this uses the raw event point without clamping it, unlike
                // ACTION_MOVE.
                currentY = event.getY();
                //用作判断是否为点的状态
                if (isWithinTouchSlop(prevX, prevY, currentX, currentY)) {
                    drawing = false;
                    return false;
                }
                drawing = true;
                onTouchUp();
                break;
        }
        return drawing;
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        line = new CLine();
        line.setIsClear(true);
        prepareDrawable(line, event);
        // The path starts in screen coordinates, while points and coords below use toCanvasCoord.
        line.moveTo(prevX, prevY);


        points = new ArrayList<>();
        coords = new ArrayList<>();
        //初始点

        PointF point = new PointF(toCanvasCoord(prevX), toCanvasCoord(prevY));
        points.add(point);

        // For example, a press at (300,200) with a scale of 2 stores "150.0" and "100.0".
        coords.add(String.valueOf(toCanvasCoord(prevX)));
        coords.add(String.valueOf(toCanvasCoord(prevY)));
    }

    @Override
    protected final void onTouchUp() {
        //结束点
        PointF point = new PointF(toCanvasCoord(currentX), toCanvasCoord(currentY));
        points.add(point);

        coords.add(String.valueOf(toCanvasCoord(currentX)));
        coords.add(String.valueOf(toCanvasCoord(currentY)));

        line.setPointList(points);
        // CLine.buildPath draws from this list from now on, in board units times the scale.
        line.setDrawList(coords);
        // The line is released only here, so an up within the slop leaves it assigned until the
        // next down replaces it.
        line = null;
    }

    @Override
    protected String getToolType() {
        return "l";
    }
}
