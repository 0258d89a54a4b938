/*
 * Single callback that receives the page frame as an android.graphics.Rect.
 */
package com.zalrerex.whiteboard.listener;

import android.graphics.Rect;

/**
 * 页面区域监听，每次布局后回调页面矩形
 */
public interface OnWhiteboardPageFrameListener {

    void onWhiteboardPageFrame(Rect pageFrame);
}
