/*
 * Dashed form of CLine that keeps the paint's DashPathEffect in step with stroke width and scale:
 * both overridden setters rebuild the effect after the base class has stored the new value.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.zalrerex.whiteboard.config.DrawType;

/**
 * 功能描述：虚线绘制类
 */
public class CDottedLine extends CLine {

    public CDottedLine() {
        setDrawType(DrawType.DRAW_DOTTED_LINE_MODE);
    }

    public CDottedLine(Paint mPaint) {
        super(mPaint);
        setDrawType(DrawType.DRAW_DOTTED_LINE_MODE);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        updateDashEffect();
    }

    @Override
    public void setScaleRatio(float screenProportion) {
        super.setScaleRatio(screenProportion);
        updateDashEffect();
    }

    private void updateDashEffect() {
        float defaultDashWidth = 8;
        float defaultDashSpace = 2;
        float defaultMultiple = 3;

        // Example: strokeWidth 2 at scaleRatio 1 gives dashes 10 long with gaps of 8; at
        // scaleRatio 2 they become 20 and 16.
        float dashWidth = (defaultDashWidth + strokeWidth) * scaleRatio,
                dashSpace = (defaultDashSpace + defaultMultiple * strokeWidth) * scaleRatio,
                phase = 1;
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{
                dashWidth, dashSpace
        }, phase);
        if (mPaint != null) {
            mPaint.setPathEffect(dashPathEffect);
        }
    }
}
