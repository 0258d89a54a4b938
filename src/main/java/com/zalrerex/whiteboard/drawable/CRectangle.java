/*
 * Axis-aligned rectangle whose edges are stored normalized and unscaled, then drawn multiplied by
 * scaleRatio. Encoding reads the two corners in pointList, while decoding fills the edges through
 * setRectangleCoords. transfer copies the edges back into pointList so a decoded rectangle can be
 * encoded again.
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

public class CRectangle extends CShape{
    private float left;
    private float top;
    private float right;
    private float bottom;

    public CRectangle() {
        setDrawType(DrawType.DRAW_RECTANGLE_MODE);
    }

    public CRectangle(Paint paint) {
        this();
        this.mPaint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(left * scaleRatio, top * scaleRatio, right * scaleRatio, bottom * scaleRatio, mPaint);
    }

    /**
     * Orders each pair so that left <= right and top <= bottom. Corners (10,50) and (2,8) give
     * left 2, top 8, right 10, bottom 50.
     */
    public void setRectangleCoords(float x1, float y1, float x2, float y2) {
        left = x1 > x2 ? x2 : x1;
        right = x1 > x2 ? x1 : x2;
        top = y1 > y2 ? y2 : y1;
        bottom = y1 > y2 ? y1 : y2;
    }
    
    public RectF getRectangleCoords() {
        return new RectF(left, top, right, bottom);
    }
    
    @Override
    public String encode() {
        // id|isshow|x1|y1|x2|y2|wight|color|alpha
        if (pointList.size() != 2) {
            return "";
        }
        int color = ColorUtils.android2Web(mPaint.getColor());
        float x1 = pointList.get(0).x + WBConfig.translate_x;
        float y1 = pointList.get(0).y + WBConfig.translate_y;
        float x2 = pointList.get(1).x + WBConfig.translate_x;
        float y2 = pointList.get(1).y + WBConfig.translate_y;
        // Fields follow the order CShape.decode reads: id, show flag, both corners with
        // translation added, rounded width, color, alpha.
        return id + "|" + ((isShow ? 1 : 0)) + "|"
                + (x1) + "|" + (y1) + "|"
                + (x2) + "|" + (y2) + "|"
                + (Math.round(strokeWidth)) + "|" + color + "|"
                + (mPaint.getAlpha() / 255f);
    }

    @Override
    public void decode(String[] params) throws IllegalArgumentException {
        // The superclass checks for nine fields before params[2] to params[5] are read here.
        super.decode(params);
        float x1 = StringUtil.getFloat(params[2]);
        float y1 = StringUtil.getFloat(params[3]);
        float x2 = StringUtil.getFloat(params[4]);
        float y2 = StringUtil.getFloat(params[5]);
        setRectangleCoords(x1, y1, x2, y2);
    }

    @Override
    public void transfer(){
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(left , top));
        pointList.add(new PointF(right, bottom));
    }
}
