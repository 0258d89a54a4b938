/*
 * Oval drawn inside an axis-aligned box. setRectangleCoords stores the corners so that left ≤
 * right and top ≤ bottom, draw multiplies them by scaleRatio, and transfer copies them into
 * pointList for encode. decode reads the box from fields 2 to 5 in left, top, right, bottom order.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zalrerex.common.utils.ColorUtils;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.util.StringUtil;

import java.util.ArrayList;

/**
 * 功能描述：圆绘制类
 */
public class CCircle extends CShape {
    private RectF bounds;
    private float left, top, right, bottom;

    public CCircle() {
        setDrawType(DrawType.DRAW_OVAL_MODE);
    }

    public CCircle(Paint mPaint) {
        super(mPaint);
        setDrawType(DrawType.DRAW_OVAL_MODE);
    }

    public void draw(Canvas canvas) {
        bounds = new RectF(left * scaleRatio,
                top * scaleRatio,
                right * scaleRatio,
                bottom * scaleRatio);
        canvas.drawOval(bounds, mPaint);
    }

    public void setRectangleCoords(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // Example: (100, 50, 20, 10) is stored as left 20, top 10, right 100, bottom 50, so
        // drawOval gets a box that is not inverted.
        if (top > bottom) {
            this.top = bottom;
            this.bottom = top;
        }
        if (left > right) {
            this.left = right;
            this.right = left;
        }
    }

    /**
     * Returns a new RectF, so changing it does not move the oval.
     */
    public RectF getRectangleCoords() {
        return new RectF(left, top, right, bottom);
    }

    @Override
    public String encode() {
        int color = ColorUtils.android2Web(mPaint.getColor());
        float startX = pointList.get(0).x + WBConfig.translate_x;
        float startY = pointList.get(0).y + WBConfig.translate_y;
        float endX = pointList.get(1).x + WBConfig.translate_x;
        float endY = pointList.get(1).y + WBConfig.translate_y;
        // Unlike the line and arrow encoders, coordinates stay floats and are not truncated, so
        // they appear as, for example, 20.0|10.0.
        return id + "|" +
                (isShow ? 1 : 0) + "|" +
                startX + "|" + startY + "|" +  //起点
                endX + "|" + endY + "|" +  //终点
                Math.round(strokeWidth) + "|" + color + "|" + mPaint.getAlpha() / 255f;
    }

    @Override
    public void decode(String[] list) throws IllegalArgumentException {
        super.decode(list);
        setRectangleCoords(StringUtil.getFloat(list[2]), StringUtil.getFloat(list[3]), StringUtil.getFloat(list[4]), StringUtil.getFloat(list[5]));
    }


    @Override
    public void transfer() {
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(left, top));
        pointList.add(new PointF(right, bottom));
    }
}
