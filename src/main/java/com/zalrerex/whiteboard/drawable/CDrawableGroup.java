/*
 * Container item with the clear draw type. It draws its children in list order and passes
 * visibility changes to each non-null child; encode returns null and decode ignores its input.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;

import com.zalrerex.whiteboard.config.DrawType;

import java.util.List;

public class CDrawableGroup extends CDrawable {
    private List<CDrawable> drawables;

    public CDrawableGroup(List<CDrawable> drawables) {
        this.drawables = drawables;
        setDrawType(DrawType.DRAW_CLEAR_MODE);
    }

    public List<CDrawable> getDrawablesList() {
        return drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawables == null) {
            return;
        }
        // Later children paint over earlier ones because they are drawn in list order.
        for (int i = 0; i < drawables.size(); i++) {
            drawables.get(i).draw(canvas);
        }
    }

    @Override
    public String encode() {
        return null;
    }

    @Override
    public void decode(String str) throws IllegalArgumentException {

    }

    @Override
    public void setIsShow(boolean isShow) {
        super.setIsShow(isShow);
        if (drawables == null) {
            return;
        }
        for (CDrawable drawable : drawables) {
            if (drawable != null) {
                drawable.setIsShow(isShow);
            }
        }
    }
}
