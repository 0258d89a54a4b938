/*
 * Single callback carrying a boolean that says whether redo is now possible.
 */
package com.zalrerex.whiteboard.listener;

/**
 * 重做按钮状态监听
 */
public interface OnRedoableEditListener {

    void onRedoableChange(boolean redoable);
}
