/*
 * Holds the touch state and helpers shared by each drawing tool. Subclasses call prepareDrawable
 * from onTouchDown, which gives the drawable its own paint and scale and fixes the press point in
 * startX/startY and prevX/prevY. Screen coordinates become canvas coordinates through
 * toCanvasCoord, which divides by the ratio from setScaleRatio, so that ratio must be set before
 * touches arrive or every converted value is 0. addDrawable gives a drawable an id that includes
 * the tool's type letter and puts it in the list once.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.util.DrawableIDGenerateTool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDrawTool implements DrawTool {
    /**
     * The system touch slop in pixels, used to tell a tap from a drag.
     */
    private    int   touchSlop = ViewConfiguration.getTouchSlop();
    /**
     * startX/startY stay at the press point. PenTool moves prevX/prevY forward on each move, while
     * the other tools shown here leave them at the press point.
     */
    protected float startX;
    protected float startY;
    protected float prevX;
    protected float prevY;

    protected float currentX;//当前x坐标
    protected float currentY;//当前y坐标
    protected boolean drawing; //是否产生了绘制

    /**
     * 所有点集合，用作保存
     */
    protected ArrayList<PointF> points;
    /**
     * 缩放比例
     */
    private float scale;
    /**
     * 画笔
     */
    private Paint paint;

    public BaseDrawTool(Paint paint) {
        this.paint = paint;
    }

    @Override
    public final void setScaleRatio(float scale) {
        this.scale = scale;
    }

    /**
     * 手指按下
     *
     * @param event
     */
    protected abstract void onTouchDown(MotionEvent event);


    /**
     * 准备绘图
     *
     * @param cDrawable
     * @param event
     */
    protected final void prepareDrawable(CDrawable cDrawable, MotionEvent event) {
        // Each drawable gets a copy of the tool's paint, so a later change to the tool's paint
        // leaves shapes already drawn as they are.
        cDrawable.setPaint(new Paint(paint));
        cDrawable.setScaleRatio(scale);

        prevX = event.getX();
        prevY = event.getY();
        startX = event.getX();
        startY = event.getY();

    }

    /**
     * 从{@link #onTouchEvent}事件中获取当前点的坐标
     *
     * @param event
     */
    protected final void updateCurrentPoint(MotionEvent event) {
        //限制在画板范围之内
        currentX = event.getX() < 0 ? 0 : event.getX();
        // The point is clamped to the range 0 to the board size. For example, x = -5 becomes 0,
        // and x = 2000 on a 1080-wide board becomes 1080.
        currentX = Math.min(currentX, WBConfig.fabricViewWidth);

        currentY = event.getY() < 0 ? 0 : event.getY();
        currentY = Math.min(currentY, WBConfig.fabricViewHeight);
    }

    /**
     * 根据{@link #touchSlop}判断{@code x}与{@code y}是否处于该容差范围之内
     *
     * @param prevX    对照量X
     * @param prevY    对照量Y
     * @param currentX 被比较的X
     * @param currentY 被比较的Y
     * @return 容差范围内返回true, 反之false
     */
    protected final boolean isWithinTouchSlop(float prevX, float prevY, float currentX, float currentY) {
        // Both axes must be within the slop, and the bound is inclusive. With a slop of 8, dx = 8
        // and dy = 3 gives true, and dx = 9 gives false.
        return Math.abs(prevX - currentX) <= touchSlop && Math.abs(prevY - currentY) <= touchSlop;
    }

    /**
     * 手指抬起
     */
    protected abstract void onTouchUp();

    /**
     * 将screen坐标转换为canvas坐标
     *
     * @param coord
     * @return
     */
    protected final float toCanvasCoord(float coord) {
        // 如果参数为0，则返回0
        if (coord == 0 || scale == 0) {
            return 0;
        }
        // The result is rounded half up to a whole number. For example, 301 with a scale of 2
        // gives 150.5, which becomes 151.
        float f = coord / scale;
        BigDecimal bigDecimal = new BigDecimal(f);
        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 将图形添加到数据集合，没有id时先生成id
     *
     * @param cDrawableList 数据集合
     * @param drawable      图形
     */
    protected final void addDrawable(List<CDrawable> cDrawableList, CDrawable drawable) {
        if (null == cDrawableList || null == drawable) {
            return;
        }
        if (TextUtils.isEmpty(drawable.getId())) {
            // The id is the generated id, an underscore, the tool type letter and the global
            // DRAW_ID, and DRAW_ID is incremented after each use.
            String id = DrawableIDGenerateTool.generateId() + "_" + getToolType() + WBConfig.DRAW_ID++;
            drawable.setId(id);
        }
        // The contains check lets subclasses call this on every move without adding the same
        // drawable twice.
        if (!cDrawableList.contains(drawable)) {
            cDrawableList.add(drawable);
        }
    }

    /**
     * 当前画图类型
     *
     * @return
     */
    protected String getToolType() {
        // The base class returns an empty type, so an id built here would hold no type letter.
        return "";
    }

}
