/*
 * Base for the whiteboard items: it holds the command id, visibility, paint, colour, alpha and a
 * stroke width kept in unscaled units, which is multiplied by scaleRatio whenever it is pushed to
 * the paint. Subclasses provide draw, encode and decode; transfer turns a four-entry drawList into
 * the two-point pointList that shape encoders read. Equality and hashing use only the id, so items
 * with the same id collapse in sets and maps, and an item with an empty id is equal to no object.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.zalrerex.whiteboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：绘制基类
 */
public abstract class CDrawable {
    public int drawType;       //指令类型
    public String id = "";      //指令id
    public boolean isShow = true;
    public int mColor;          //画笔颜色
    public Paint mPaint;        //画笔
    public float scaleRatio = 1;
    public float cmdScaleRatio = 5f / 8;      //指令集中缩放率/标准缩放率
    public float cmdPPTRatio = 1;  //指令集中文件宽/实际文件宽
    /**
     * -1 means not set yet; while it is -1, setScaleRatio leaves the paint's width alone.
     */
    public float strokeWidth = -1;    //画笔宽度
    public int alpha;
    /**
     * Set to true by setScaleRatio only when the scale actually changes.
     */
    public boolean ratioChange = false;//缩放率更改
    public List<PointF> pointList;
    public List<String> drawList;
    public boolean isClear;


    public CDrawable() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.RED);
    }

    public CDrawable(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Converts the paint's on-screen width back to unscaled units (6 px at scale 2 stores 3); the
     * new paint must not be null.
     */
    public void setPaint(Paint mPaint) {
        this.mPaint = mPaint;
        strokeWidth = this.mPaint.getStrokeWidth() / scaleRatio;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public int getDrawType() {
        return this.drawType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean getIsShow() {
        return this.isShow;
    }

    //调此接口,会将画笔也设置为传递的颜色
    public void setColor(int color) {
        mColor = color;
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Equal values are ignored. Example: strokeWidth 3 with a new scale of 2 sets the paint width
     * to 6.
     */
    public void setScaleRatio(float scaleRatio) {
        if (this.scaleRatio != scaleRatio) {
            ratioChange = true;
            this.scaleRatio = scaleRatio;
            if (mPaint != null && strokeWidth != -1) {
                mPaint.setStrokeWidth(strokeWidth * scaleRatio);
            }
        }
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    /**
     * The inverse of setPaint: stores the unscaled width and gives the paint width × the current
     * scaleRatio.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (mPaint != null) {
            mPaint.setStrokeWidth(strokeWidth * scaleRatio);
        }
    }

    public float getCmdPPTRatio() {
        return cmdPPTRatio;
    }

    public void setCmdPPTRatio(float cmdPPTRatio) {
        this.cmdPPTRatio = cmdPPTRatio;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (mPaint != null) {
            mPaint.setAlpha(alpha);
        }
    }

    public int getAlpha() {
        return alpha;
    }

    public List<PointF> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointF> pointList) {
        this.pointList = pointList;
    }

    public List<String> getDrawList() {
        return drawList;
    }

    public void setDrawList(List<String> drawList) {
        this.drawList = drawList;
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    public abstract void draw(Canvas canvas);

    /**
     * 封装绘制集合为字符串
     *
     * @return
     */
    public abstract String encode();

    /**
     * 解析集合为绘制需要的数据
     */
    public abstract void decode(String str) throws IllegalArgumentException;

    /**
     * Turns a 0–1 fraction string into 0–255; empty or unparsable text falls back to 1, so 255.
     * Example: "0.5" gives 127 after truncation.
     */
    public static int convertAlpha(String alphaStr) {
        float alpha = 1;
        if (!TextUtils.isEmpty(alphaStr)) {
            try {
                alpha = Float.parseFloat(alphaStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return convertAlpha(alpha);
    }

    public static int convertAlpha(Float floatValue) {
        return (int) (floatValue * 255);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CDrawable)) {
            return false;
        }

        CDrawable tmp = (CDrawable) obj;
        if (TextUtils.isEmpty(tmp.id)) {
            return false;
        }
        return id.equals(tmp.id);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares only ids.
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        return id.hashCode();
    }

    /**
     * Applies only when drawList has exactly four entries (start x, start y, end x, end y); it
     * also marks the item with setIsClear(true). Any other size leaves pointList and isClear
     * unchanged.
     */
    public void transfer() {
        if (drawList != null && drawList.size() == 4) {  //直线、矩形、圆、箭头
            setIsClear(true);
            float startX = StringUtil.getFloat(drawList.get(0));
            float startY = StringUtil.getFloat(drawList.get(1));
            float endX = StringUtil.getFloat(drawList.get(2));
            float endY = StringUtil.getFloat(drawList.get(3));
            pointList = new ArrayList<PointF>();
            pointList.add(new PointF(startX, startY));
            pointList.add(new PointF(endX, endY));
        }
    }

    public void setIsClear(boolean isClear) {
        this.isClear = isClear;
    }
}
