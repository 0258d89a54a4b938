/*
 * Straight line whose endpoints are kept as four strings in drawList, filled by decode from fields
 * 2 to 5. draw rebuilds the Path from drawList on every call and multiplies each coordinate by
 * scaleRatio, so points added through moveTo and lineTo are replaced whenever drawList is
 * complete. encode reads pointList instead, adds the translate offsets and truncates to int.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.zalrerex.common.utils.ColorUtils;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：线绘制类
 */
public class CLine extends CShape {
    private Path path = new Path();

    public CLine() {
        setDrawType(DrawType.DRAW_LINE_MODE);
    }

    public CLine(Paint mPaint) {
        this();
        this.mPaint = mPaint;
    }

    public void draw(Canvas canvas) {
        //设置路径
        buildPath();
        //绘制路径
        canvas.drawPath(path, mPaint);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
    }

    public void reset() {
        path.reset();
    }

    public void buildPath() {
        // With fewer than four entries, the previous Path, including any points added directly, is
        // drawn unchanged.
        if (drawList == null || drawList.size() < 4) {
            return;
        }
        reset();
        moveTo(parseScaledCoord(drawList.get(0)), parseScaledCoord(drawList.get(1)));
        lineTo(parseScaledCoord(drawList.get(2)), parseScaledCoord(drawList.get(3)));
    }

    private float parseScaledCoord(String coord) {
        // An empty coordinate maps to 0, and non-numeric text throws NumberFormatException.
        // Example: "50" at scale 1.5 gives 75.
        if (TextUtils.isEmpty(coord)) {
            return 0;
        }
        return Float.parseFloat(coord) * scaleRatio;
    }

    @Override
    public String encode() {
        int color = ColorUtils.android2Web(mPaint.getColor());

        return id + "|" +
                (isShow ? 1 : 0) + "|" +
                (int) (pointList.get(0).x + WBConfig.translate_x) + "|" + (int) (pointList.get(0).y + WBConfig.translate_y) + "|" +  //起点
                (int) (pointList.get(1).x + WBConfig.translate_x) + "|" + (int) (pointList.get(1).y + WBConfig.translate_y) + "|" + //终点
                Math.round(strokeWidth) + "|" + color + "|" + mPaint.getAlpha() / 255f;
    }

    @Override
    public void decode(String[] list) throws IllegalArgumentException {
        super.decode(list);
        // Keeps the raw strings and parses them only when drawing, so a bad number shows up in
        // draw, not in decode.
        List<String> drawList = new ArrayList<String>();
        drawList.add(list[2]);
        drawList.add(list[3]);
        drawList.add(list[4]);
        drawList.add(list[5]);
        setDrawList(drawList);
    }
}
