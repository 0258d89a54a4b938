/*
 * Shared decoding for two-corner shapes. The string form splits on '|' into the nine-field layout
 * below. A subclass overrides decode(String[]) and calls it first, which gives it the length check
 * and the shared fields before it reads its own coordinates.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Paint;

import com.zalrerex.common.utils.ColorUtils;
import com.zalrerex.whiteboard.util.StringUtil;

/**
 * 所有基础形状的基类
 */
public abstract class CShape extends CDrawable{
    public CShape() {
    }

    public CShape(Paint paint) {
        super(paint);
    }

    /*参数约定 params
     [0]: id
     [1]: showTag
     [2]: x1
     [3]: y1
     [4]: x2
     [5]: y2
     [6]: strokeWidth
     [7]: color
     [8]: alpha
     */
    @Override
    public void decode(String data) throws IllegalArgumentException{
        String[] params = data.split("\\|");
        decode(params);
    }

    public void decode(String[] params) throws IllegalArgumentException{
        // Fewer than nine fields throws; any extra fields are ignored.
        if (params == null || (params != null && params.length < 9)) {
            throw new IllegalArgumentException();
        }
        String id = params[0];
        int isShow = StringUtil.getInt(params[1]);
        float strokeWidth = StringUtil.getFloat(params[6]);
        int color = StringUtil.getInt(params[7]);
        int alpha = convertAlpha(params[8]);

        setIsShow((isShow == 1));
        setId(id);
        setStrokeWidth(strokeWidth);
        setColor(ColorUtils.webToAndroid(color));
        setAlpha(alpha);
    }
}
