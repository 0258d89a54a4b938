/*
 * Single callback carrying a boolean that says whether undo is now possible.
 */
package com.zalrerex.whiteboard.listener;

/**
 * 撤销按钮状态监听
 */
public interface OnUndoableEditListener {

    void onUndoableChange(boolean undoable);
}
