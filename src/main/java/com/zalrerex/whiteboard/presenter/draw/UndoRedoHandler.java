/*
 * Tracks whether undo and redo are currently possible and calls the matching listener only when
 * one of those states actually changes. reset clears both flags without notifying anyone; release
 * also drops both listeners.
 */
package com.zalrerex.whiteboard.presenter.draw;

import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;

/**
 * 撤销/重做按钮状态更新操作组件
 */
public class UndoRedoHandler {
    private OnUndoableEditListener undoableEditListener;
    private OnRedoableEditListener redoableEditListener;

    private boolean redoable = false;
    private boolean undoable = false;

    /**
     * 更新重做按钮状态
     *
     * @param state
     */
    public void updateRedoStatus(boolean state) {
        // A repeated state is ignored, so listeners only see changes: the calls true, true, false
        // produce two callbacks.
        if(redoable == state) {
            return;
        }
        redoable = state;
        if(redoableEditListener != null) {
            redoableEditListener.onRedoableChange(state);
        }
    }

    /**
     * 更新撤销按钮状态
     *
     * @param state
     */
    public void updateUndoStatus(boolean state) {
        // Same rule as the redo update; it only compares against the last stored undo state.
        if(undoable == state) {
            return;
        }
        undoable = state;
        if(undoableEditListener != null) {
            undoableEditListener.onUndoableChange(state);
        }
    }

    public OnRedoableEditListener getOnRedoableEditListener() {
        return redoableEditListener;
    }

    public void setOnRedoableEditListener(OnRedoableEditListener l) {
        redoableEditListener = l;
    }

    public OnUndoableEditListener getOnUndoableEditListener() {
        return undoableEditListener;
    }

    public void setOnUndoableEditListener(OnUndoableEditListener l) {
        undoableEditListener = l;
    }

    /**
     * No listener is called. Afterwards, update(false) produces no callback and update(true) does.
     */
    public void reset() {
        redoable = false;
        undoable = false;
    }

    /**
     * After release, updates still change the flags but reach no listener until new ones are set.
     */
    public void release() {
        undoableEditListener = null;
        redoableEditListener = null;
        redoable = false;
        undoable = false;
    }
}
