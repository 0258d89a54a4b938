/*
 * Keeps a list of CDrawable items and paints them in order in onDraw, giving each one the view's
 * current scaleRatio first. Subclasses add input handling and fill the lists. The undo and redo
 * lists sit alongside the draw list; this class only clears them and reports their sizes.
 */
package com.zalrerex.whiteboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.zalrerex.whiteboard.drawable.CDrawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 画板基类，不可操作
 */

public class BaseDrawView extends View {
    //当前显示比例
    protected float scaleRatio = 1.0f;
    
    private int drawIndex = 0;
    //存储绘制数据列表
    protected List<CDrawable> drawDataList;

    protected List<CDrawable> undoList;
    protected List<CDrawable> redoList;

    public BaseDrawView(Context context) {
        this(context, null);
    }

    private BaseDrawView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private BaseDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        // Copy-on-write lists let onDraw's for-each walk a snapshot, so items added or cleared
        // during a touch event cannot throw ConcurrentModificationException while a frame is being
        // drawn.
        drawDataList = new CopyOnWriteArrayList<>();
        undoList = new CopyOnWriteArrayList<>();
        redoList = new CopyOnWriteArrayList<>();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // The scale is reapplied on every draw, so items added after the last setScaleRatio still
        // render at the current ratio.
        for (CDrawable drawer : drawDataList) {
            drawer.setScaleRatio(scaleRatio);
            drawer.draw(canvas);
        }
    }

    public void setScaleRatio(float scaleRatio) {
        // An unchanged ratio skips the loop. Neither branch invalidates, so the caller has to
        // trigger the redraw.
        if(this.scaleRatio == scaleRatio){
            return;
        }
        
        this.scaleRatio = scaleRatio;
        for (CDrawable drawer : drawDataList) {
            drawer.setScaleRatio(scaleRatio);
        }
    }
    
    
    public void clearAll(){
        undoList.clear();
        drawDataList.clear();
        redoList.clear();
        invalidate();
    }

    public int getUndoListSize(){
        return undoList.size();
    }

    public int getRedoListSize(){
        return redoList.size();
    }

    public int getDrawDataSize(){
        return drawDataList.size();
    }
}
