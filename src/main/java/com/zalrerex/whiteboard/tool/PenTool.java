/*
 * Draws a freehand stroke that follows the finger with quadratic curves through the midpoints of
 * successive touch points. The stroke ends early once a move leaves the board, and later moves add
 * no more segments. On up, it finishes the path and turns the path's original draw list into a
 * flat token list of M, C and L commands, which it stores on the drawable.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CPath;

import java.util.Arrays;
import java.util.List;

public final class PenTool extends BaseDrawTool {
    /**
     * 是否已移出画板而结束绘制
     */
    private boolean finished;
    private CPath   path;

    public PenTool(Paint paint) {
        super(paint);
    }

    @Override
    public final boolean onTouchEvent(List<CDrawable> cDrawableList, MotionEvent event) {

        // Masking keeps only the action code and drops the pointer index bits.
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

        float eventX = event.getX();
        float eventY = event.getY();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                drawing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured from the fixed press point, because prevX/prevY move during
                // the stroke.
                if (isWithinTouchSlop(startX, startY, eventX, eventY)) {
                    drawing = false;
                    return false;
                }
                drawing = true;

                addDrawable(cDrawableList, path);
                // When the point lies on or past an edge, one last segment is drawn to the point
                // clamped to the board, and the stroke is marked finished.
                if (eventX <= 0 || eventX >= WBConfig.fabricViewWidth || eventY <= 0 || eventY > WBConfig.fabricViewHeight) {
                    if (!finished) {
                        updateCurrentPoint(event);
                        path.lineTo(toCanvasCoord(currentX), toCanvasCoord(currentY));
                        //标识动作为线的终点
                    }
                    finished = true;
                }
                if (!finished) {
                    // The previous raw point is the control point and the midpoint is the end
                    // point. For example, prev (100,100) and event (110,120) give an end point of
                    // (105,110).
                    float endx = (eventX + prevX) / 2;
                    float endy = (eventY + prevY) / 2;
                    path.quadTo(toCanvasCoord(prevX), toCanvasCoord(prevY), toCanvasCoord(endx), toCanvasCoord(endy));
                }
                // prevX/prevY advance even after the stroke is finished.
                prevX = eventX;
                prevY = eventY;
                break;
            case MotionEvent.ACTION_UP:
                currentX = eventX;
                currentY = eventY;

                //用作判断是否为点的状态
                if (isWithinTouchSlop(startX, startY, currentX, currentY) && null != path && path.rectIsLessTouch()) {
                    drawing = false;
                    return false;
                }
                onTouchUp();
                drawing = true;
                break;
        }
        return drawing;
    }

    @Override
    protected final void onTouchDown(MotionEvent event) {
        finished = false;
        path = new CPath();
        path.setIsClear(true);
        prepareDrawable(path, event);

        path.moveTo(toCanvasCoord(startX), toCanvasCoord(startY));
    }

    @Override
    protected final void onTouchUp() {
        // A stroke that was not cut off at an edge is closed with a line to the raw up point.
        if (!finished) {
            path.lineTo(toCanvasCoord(currentX), toCanvasCoord(currentY));
        }
        List<String> originalDrawList = path.getOriginalDrawList();
        List<String> newDrawList = null;
        if (originalDrawList != null && originalDrawList.size() != 0) {
            //将实时笔迹转换成 M/C/L 格式的绘制列表
            StringBuilder stringBuffer = new StringBuilder();
            String[] parts;
            for (int i = 0; i < originalDrawList.size(); i++) {
                parts = originalDrawList.get(i).split(",");
                // The first entry becomes M with x and y, the last becomes L with x and y, and the
                // ones between become C with four numbers. For example, "1,2", "3,4,5,6" and "7,8"
                // give M,1.0,2.0,C,3.0,4.0,5.0,6.0,L,7.0,8.0. A single entry yields only M.
                if (i == 0) {
                    stringBuffer.append("M," + Float.parseFloat(parts[0]) + "," + Float.parseFloat(parts[1]));
                } else if (i == originalDrawList.size() - 1) {
                    stringBuffer.append(",L," + Float.parseFloat(parts[0]) + "," + Float.parseFloat(parts[1]));
                } else {
                    stringBuffer.append(",C," + Float.parseFloat(parts[0]) + "," + Float.parseFloat(parts[1])
                                        + "," + Float.parseFloat(parts[2]) + "," + Float.parseFloat(parts[3]));
                }
            }
            // The joined string is split into single tokens, so the list alternates command
            // letters and numbers.
            newDrawList = Arrays.asList(stringBuffer.toString().split(","));
        }

        // A null or empty original list stores a null draw list.
        path.setDrawList(newDrawList);
        path = null;
    }

    @Override
    protected final String getToolType() {
        return "d";
    }

}
