/*
 * Arrow shape: moveTo and lineTo record start and end in unscaled units, draw multiplies them by
 * scaleRatio, and drawAL strokes the shaft plus a closed triangular head at the end point. The
 * head's two barb points come from rotateVec, which turns the shaft vector by plus and minus 30
 * degrees and resizes it. transfer copies the endpoints into pointList, which encode reads, so
 * transfer has to run before encode; decode sets the endpoints from fields 2 to 5.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.zalrerex.common.utils.ColorUtils;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.util.StringUtil;

import java.util.ArrayList;

/**
 * 功能描述：箭头绘制类
 */
public class CArrow extends CShape {

    private float startX, startY, endX, endY;
    private Path arrowPath;

    public CArrow() {
        setDrawType(DrawType.DRAW_ARROW_MODE);
    }

    public CArrow(Paint mPaint) {
        this();
        this.mPaint = mPaint;
    }

    public void draw(Canvas canvas) {
        drawAL(canvas, (int) (startX * scaleRatio), (int) (startY * scaleRatio), (int) (endX * scaleRatio), (int) (endY * scaleRatio));
    }

    public void lineTo(float x, float y) {
        endX = x;
        endY = y;
    }

    public void moveTo(float x, float y) {
        startX = x;
        startY = y;
    }

    public void drawAL(Canvas canvas, int sx, int sy, int ex, int ey) {
        double H;
        //线条宽度小于7.2时按5计算
        float width = mPaint.getStrokeWidth() >= 7.2F ? mPaint.getStrokeWidth() : 5;
        // With x = w√3 and y = w, awrad = atan(1/√3), which is 30 degrees, and H = 2w; at the
        // minimum width of 5 each barb is 10 pixels long.
        double x = width * Math.sqrt(3);
        double y = width;
        double awrad = Math.atan(y / x); // 箭头角度
        H = Math.sqrt(y * y + x * x);

        // Example: shaft (100, 0) with width 5 rotates to (86.6, ±50), is resized to (8.66, ±5),
        // and the barbs land at (ex − 8.66, ey − 5) and (ex − 8.66, ey + 5), behind the tip.
        double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, H);
        double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, H);
        double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = ey - arrXY_2[1];
        int x3 = (int) x_3;
        int y3 = (int) y_3;
        int x4 = (int) x_4;
        int y4 = (int) y_4;
        arrowPath = new Path();
        arrowPath.moveTo(ex, ey);
        arrowPath.lineTo(x3, y3);
        arrowPath.lineTo(x4, y4);
        arrowPath.close();
        canvas.drawLine(sx, sy, ex, ey, mPaint);
        canvas.drawPath(arrowPath, mPaint);
    }

    /**
     * Applies the standard 2D rotation by ang radians, then rescales the result to newLen; result
     * is filled only on that rescaling branch and otherwise keeps its zeros.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        double result[] = new double[2];
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        // A zero-length shaft has no direction, so its barb ends stay at the tip.
        if (isChLen && (px != 0 || py != 0)) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            result[0] = vx;
            result[1] = vy;
        }
        return result;
    }

    @Override
    public String encode() {
        int color = ColorUtils.android2Web(mPaint.getColor());

        // Pipe-separated fields: id, 1 or 0 for visibility, start and end with the global
        // translate offsets added and truncated to int, rounded stroke width, web colour and alpha
        // as a 0–1 fraction.
        return id + "|" +
                (isShow ? 1 : 0) + "|" +
                (int) (pointList.get(0).x + WBConfig.translate_x) + "|" + (int) (pointList.get(0).y + WBConfig.translate_y) + "|" +  //起点
                (int) (pointList.get(1).x + WBConfig.translate_x) + "|" + (int) (pointList.get(1).y + WBConfig.translate_y) + "|" +  //终点
                Math.round(strokeWidth) + "|" + color + "|" + mPaint.getAlpha() / 255f;
    }

    @Override
    public void decode(String[] list) throws IllegalArgumentException {
        super.decode(list);
        // Fields 2 to 5 hold start x, start y, end x and end y, the same order that encode writes.
        moveTo(StringUtil.getFloat(list[2]), StringUtil.getFloat(list[3]));
        lineTo(StringUtil.getFloat(list[4]), StringUtil.getFloat(list[5]));
    }


    @Override
    public void transfer() {
        // Builds a new two-point list from the unscaled endpoints rather than editing the old one.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(startX, startY));
        pointList.add(new PointF(endX, endY));
    }
}
