/*
 * Captures the local user's drawing. Each touch goes to the current DrawTool, which builds a
 * CDrawable in the inherited draw list. On finger-up the finished item goes to a DrawEventListener
 * and the list is emptied, so this view only ever holds the stroke in progress. setDrawType
 * rebuilds the tool around a shared Paint, whose stroke width is the stored width divided by the
 * scale ratio. Text mode bypasses the tool, and addText builds text items directly.
 */
package com.zalrerex.whiteboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CRectangle;
import com.zalrerex.whiteboard.drawable.CText;
import com.zalrerex.whiteboard.tool.ArrowTool;
import com.zalrerex.whiteboard.tool.CircleTool;
import com.zalrerex.whiteboard.tool.DrawTool;
import com.zalrerex.whiteboard.tool.EraseTool;
import com.zalrerex.whiteboard.tool.LineTool;
import com.zalrerex.whiteboard.tool.PenTool;
import com.zalrerex.whiteboard.tool.RectangleTool;
import com.zalrerex.whiteboard.tool.TextTool;
import com.zalrerex.whiteboard.util.DrawableIDGenerateTool;

/**
 * 画笔在此视图上进行绘制和记录绘制
 */
public final class DrawBoardView extends BaseDrawView {
    //默认画笔粗细度
    private float strokeWidth = 5f;
    //默认颜色
    private int color = Color.BLACK;
    //画笔
    private Paint paint;
    //默认字体大小
    private float textSize;
    //默认笔头样式，直接用画笔样式
    private Paint.Style style = Paint.Style.STROKE;
    //默认画笔类型，用于不同的工具对象定义画笔
    private int drawType = 0;

    //所用工具，不同的工具定义不同的绘制方式和数据存储
    private DrawTool drawer;

    //橡皮画笔提示画框图
    private Paint guidePaint;

    /**
     * In text mode every touch is passed straight to this listener, so it has to be set before
     * that mode receives input.
     */
    private DrawEventListener eventListener;

    public DrawBoardView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // 15sp converted to pixels for this device's density; addText uses it as the initial text
        // size.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getContext().getResources().getDisplayMetrics());
        drawer = new PenTool(paint);

        // A separate thin grey paint, used here only by the erase tool, so erasing never changes
        // the user's pen colour, style or width.
        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        guidePaint.setColor(Color.GRAY);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeWidth(3f);
    }




    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if(drawer == null || drawDataList == null) return true;

        if(drawType == DrawType.DRAW_TEXT_MODE){
            eventListener.onTouchEvent(event);
            return true;
        }
        // The tool works on drawDataList; its boolean result decides both the scroll lock and the
        // redraw below.
        boolean result = drawer.onTouchEvent(drawDataList, event);
        // During a drag the tool accepted, the parents are told not to intercept, so the enclosing
        // ScrollView cannot take over the stroke.
        if(event.getAction() == MotionEvent.ACTION_MOVE && result){
            //拦截当前视图触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            if(result && drawDataList.size() > 0 && eventListener != null) {
                // The last item is the one this gesture just finished, because the list is emptied
                // after every up event.
                CDrawable drawable = drawDataList.get(drawDataList.size() - 1);
                if(drawer instanceof EraseTool){
                    // For the erase tool, the item is the rectangle it drew as a guide. Only its
                    // bounds are reported; the rectangle itself is dropped with the list.
                    if(drawable != null && drawable instanceof CRectangle){
                        RectF rect = ((CRectangle)drawable).getRectangleCoords();
                        eventListener.clear(rect);
                    }
                }else {
                    eventListener.draw(drawable);
                }
            }
            // The list is cleared on every up event, even with no listener, so finished strokes
            // survive only through the listener.
            drawDataList.clear();
        }

        //判断是否对视图进行重绘
        if(result){
            invalidate();
        }
        return true;
    }

    public final CDrawable addText(Context context, String text, int canvasX, int canvasY, String id){
        // Touch coordinates are divided by the scale to get unscaled units; for example, x=300 at
        // scale 2 becomes 150. The same applies to the text size: 30px at scale 2 is stored as 15.
        CText ctext = new CText(context, text, canvasX/scaleRatio, canvasY/scaleRatio, paint);
        ctext.setIsClear(true);
        ctext.setScaleRatio(scaleRatio);
        ctext.setTextSize(textSize/scaleRatio);
        if(TextUtils.isEmpty(id)){
            // A missing id is generated from the ID tool plus "_t" and the global WBConfig.DRAW_ID
            // counter, which is incremented on every such call.
            id = DrawableIDGenerateTool.generateId() + "_t" + WBConfig.DRAW_ID++;
        }
        ctext.setId(id);
        if(eventListener != null) eventListener.draw(ctext);

        return ctext;
    }

    /**
     * 设置绘制类型，画笔实例对象，绘制方式变换
     * 0：铅笔 ，1：线段 ，2：矩形 ，3：圆形 ，4：箭头 ，5：触摸事件交由监听处理 ，6：虚线 ，15：橡皮擦
     * @param drawType
     */
    public final void setDrawType(int drawType) {
        this.drawType = drawType;
        switch (this.drawType) {
            case DrawType.DRAW_PATH_MODE:
                drawer = new PenTool(paint);
                break;
            case DrawType.DRAW_LINE_MODE:
                drawer = new LineTool(paint);
                break;
            case DrawType.DRAW_RECTANGLE_MODE:
                drawer = new RectangleTool(paint);
                break;
            case DrawType.DRAW_OVAL_MODE:
                drawer = new CircleTool(paint);
                break;
            case DrawType.DRAW_ARROW_MODE:
                drawer = new ArrowTool(paint);
                break;
            case DrawType.DRAW_TEXT_MODE:
                // Returns before touching the tool, so the previous tool stays in place and the
                // scale sync is skipped. onTouchEvent sends text-mode touches to the listener
                // instead.
                return;
            case DrawType.DRAW_DOTTED_LINE_MODE:
                drawer = new TextTool(paint);
                break;
            case DrawType.DRAW_CLEAR_MODE:
                //橡皮工具，paint为guidePaint
                drawer = new EraseTool(guidePaint);
                break;
        }
        // Every newly built tool receives the current ratio at once. An unmatched type keeps the
        // old tool but still resyncs it.
        setCommendScaleRatio(scaleRatio);
    }


    public final int getColor() {
        return color;
    }

    /**
     * 设置画笔颜色
     * @param color
     */
    public final void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * 设置画笔
     * @param paint
     */
    public final void setPaint(Paint paint) {
        // A null paint is ignored. Only tools built by later setDrawType calls, and later addText
        // calls, get the new object; the current tool was built with the previous one.
        if (paint != null) {
            this.paint = paint;
        }
    }

    public final Paint.Style getStyle() {
        return style;
    }

    public final void setStyle(Paint.Style style) {
        this.style = style;
        paint.setStyle(style);
    }

    public final float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 设置笔头粗细，默认5
     * @param strokeWidth
     */
    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // The width is stored unscaled and applied divided by the ratio; for example, width 6 at
        // scale 2 gives a paint width of 3.
        paint.setStrokeWidth(this.strokeWidth/scaleRatio);
    }

    /**
     * 设置笔头字体大小
     * @param textSize
     */
    public final void setTextSize(int textSize) {
        // The size is only stored; addText reads and scales it later, so text already placed keeps
        // its size.
        this.textSize = textSize;
    }

    public final float getTextSize() {
        return textSize;
    }

    /**
     * 设置显示比例
     * @param scaleRatio
     */
    @Override
    public final void setScaleRatio(float scaleRatio) {
        super.setScaleRatio(scaleRatio);

        // Runs even when super skipped an unchanged ratio, so the paint width is recomputed and
        // the tool resynced every time.
        paint.setStrokeWidth(strokeWidth/scaleRatio);
        setCommendScaleRatio(scaleRatio);
    }

    /**
     * 获取绘制类型，具体类型看setDrawType()方法
     * @return
     */
    public final int getDrawType() {
        return drawType;
    }

    /**
     * 同步显示比例到当前工具
     * @param scaleRatio
     */
    private void setCommendScaleRatio(float scaleRatio){
        if(drawer != null) drawer.setScaleRatio(scaleRatio);
    }

    /**
     * 绘制监听回调
     * @param eventListener
     */
    public final void setOnEventListener(DrawEventListener eventListener){
        this.eventListener = eventListener;
    }


    /**
     * 绘制事件
     */
    public interface DrawEventListener {
        void draw(CDrawable drawable);
        void clear(RectF rect);
        /**
         * 触摸事件分离回调
         * @param motionEvent
         */
        void onTouchEvent(MotionEvent motionEvent);
    }
}
