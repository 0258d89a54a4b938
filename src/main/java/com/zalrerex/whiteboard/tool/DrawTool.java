package com.zalrerex.whiteboard.tool;

import android.view.MotionEvent;

import com.zalrerex.whiteboard.drawable.CDrawable;

import java.util.List;

/**
 * Contract for tools that turn touch events into drawables on a shared list.
 */
public interface DrawTool {

    void setScaleRatio(float scale);

    boolean onTouchEvent(List<CDrawable> mCDrawableList, MotionEvent event);
}
