/*
 * Keeps the list of drawables shown on the whiteboard, plus the undo and redo stacks inherited
 * from the base view, and redraws after each change. Adding a drawable pushes it onto the undo
 * stack, and erasing a region pushes the erased drawables as one group. Undo and redo take the top
 * entry of one stack, apply its inverse and push it onto the other. A single drawable is hidden on
 * undo, while a group records an erase and is shown again on undo.
 */
package com.zalrerex.whiteboard.view;

import android.content.Context;
import android.graphics.RectF;

import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CDrawableGroup;
import com.zalrerex.whiteboard.util.ClearHandler;

import java.util.List;

public final class WhiteboardView extends BaseDrawView {
    public WhiteboardView(Context context) {
        super(context);
    }

    // 此视图不派发绘制事件，忽略监听器
    public final void setOnDrawListener(DrawBoardView.DrawEventListener listener) {
    }

    /**
     * Pushing onto the undo stack lets undo() later hide this drawable; the redo stack is left
     * unchanged.
     */
    public final void addDrawable(CDrawable drawable) {
        if (drawDataList != null && drawable != null) {
            drawDataList.add(drawable);
            undoList.add(drawable);
            invalidate();
        }
    }

    /**
     * Returns null when ClearHandler finds nothing, leaving all lists unchanged; otherwise each
     * erased drawable leaves the shown list and the whole group becomes one undo entry, so one
     * undo brings all of it back.
     */
    public final CDrawableGroup eraseRegion(RectF eraseRegionRectF) {
        CDrawableGroup erase = ClearHandler.clear(drawDataList, eraseRegionRectF);
        if (null == erase) return null;
        for (CDrawable drawable : erase.getDrawablesList()) {
            drawDataList.remove(drawable);
        }
        undoList.add(erase);
        invalidate();
        return erase;
    }

    /**
     * Replaces the shown drawables without touching the undo or redo stacks; a null list is
     * ignored.
     */
    public final void setFabricViewData(List<CDrawable> drawableList) {
        if (null != drawableList && null != drawDataList) {
            drawDataList.clear();
            drawDataList.addAll(drawableList);
            invalidate();
        }
    }

    /**
     * Appends to the current lists rather than replacing them, so entries already present stay
     * ahead of the restored ones; null or empty lists are skipped.
     */
    public final void restoreDrawables(List<CDrawable> drawableList, List<CDrawable> undoList, List<CDrawable> redoList) {
        if (drawableList != null && drawableList.size() > 0) {
            drawDataList.addAll(drawableList);
        }
        if (undoList != null && undoList.size() > 0) {
            this.undoList.addAll(undoList);
        }

        if (redoList != null && redoList.size() > 0) {
            this.redoList.addAll(redoList);
        }
        invalidate();
    }

    /**
     * Matches by id, so a changed copy replaces the old entry in place: with [A, B, C] and an
     * update B2 sharing B's id, index becomes 1 and the list becomes [A, B2, C], or [A, C] if B2
     * is not shown; an unmatched shown drawable is appended.
     */
    public final void updateDrawable(CDrawable drawable) {
        if (null == drawDataList) return;
        int index = -1;
        for (int i = 0; i < drawDataList.size(); i++) {
            CDrawable d = drawDataList.get(i);
            if (d.getId().equals(drawable.getId())) {
                drawDataList.remove(drawDataList.get(i));//删除绘图
                index = i;
                break;
            }
        }
        if (drawable.getIsShow()) {//需要显示的数据
            if (index == -1) {
                drawDataList.add(drawable);
            } else {
                drawDataList.add(index, drawable);//把新的绘图插入到原来位置
            }
        }
        invalidate();
    }

    public final CDrawable undo() {
        if (undoList.size() > 0) {
            CDrawable drawable = undoList.get(undoList.size() - 1);
            // A group on the undo stack records an erase, so undoing it puts its members back on
            // screen, appended at the end of the list.
            if (drawable instanceof CDrawableGroup) {//进行图片一组的撤销
                CDrawableGroup cdrawablegroup = (CDrawableGroup) drawable;
                cdrawablegroup.setIsShow(true);
                List<CDrawable> drawables = cdrawablegroup.getDrawablesList();
                for (int i = 0; i < drawables.size(); i++) {
                    drawDataList.add(drawables.get(i));// 显示所有
                }
            } else {
                // A single entry came from addDrawable, so undoing it hides and removes it.
                drawable.setIsShow(false);
                drawDataList.remove(drawable);// 从原数据中移除
            }
            redoList.add(drawable);// 添加到Redo列表中以便重做
            undoList.remove(undoList.size() - 1);// 移除绘制对象(Undo)
            invalidate();
            return drawable;
        }
        return null;
    }

    public final CDrawable redo() {
        if (redoList.size() > 0) {
            CDrawable drawable = redoList.get(redoList.size() - 1);
            // Redoing an erase removes the group's members from the shown list again.
            if (drawable instanceof CDrawableGroup) {
                CDrawableGroup cdrawablegroup = (CDrawableGroup) drawable;
                cdrawablegroup.setIsShow(false);
                List<CDrawable> drawables = cdrawablegroup.getDrawablesList();
                for (int i = 0; i < drawables.size(); i++) {
                    CDrawable d = cdrawablegroup.getDrawablesList().get(i);
                    drawDataList.remove(d);
                }
            } else {
                drawable.setIsShow(true);
                drawDataList.add(drawable);// 显示该对象
            }
            // Moving the entry back to the undo stack lets it be undone again.
            undoList.add(drawable);// 重新添加到Undo栈中
            redoList.remove(redoList.size() - 1);// 从redo栈中移除对象
            invalidate();
            return drawable;
        }
        return null;
    }

    public final List<CDrawable> getDrawableList() {
        return drawDataList;
    }

    @Override
    public final void clearAll() {
        super.clearAll();
    }
}
