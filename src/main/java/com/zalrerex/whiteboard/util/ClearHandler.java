/*
 * Finds which drawables an eraser rectangle touches and returns them in one CDrawableGroup marked
 * not shown, or null when nothing is hit. Each drawable type has its own hit test. Freehand paths
 * use the parsed points of their original draw list, and lines use endpoint containment and
 * crossings of the rect's four sides. Rectangles and ovals use the bounding box of their two
 * points, and text uses its region. The geometry comes from MeasureUtil, and coordinates are
 * parsed with StringUtil.getFloat.
 */
package com.zalrerex.whiteboard.util;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CDrawableGroup;
import com.zalrerex.whiteboard.drawable.CPath;
import com.zalrerex.whiteboard.drawable.CText;

import java.util.ArrayList;
import java.util.List;

/**
 * 清除工具类
 *
 */
public class ClearHandler {

    /**
     * 生成要移除图形所在的组
     *
     * @param clearRect    需要清除的区域
     */
    public static CDrawableGroup clear(List<CDrawable> drawableList, RectF clearRect) {
        // Order follows drawableList, and a drawable can appear more than once when several tests
        // in its case hit.
        ArrayList<CDrawable> listOfClearDrawable = new ArrayList<>();
        for (int i = 0; i < drawableList.size(); i++) {
            CDrawable drawable = drawableList.get(i);
            // Paths, two-point lines, two-point shapes and text are tested. Other types are never
            // collected, and drawables with isClear false are skipped.
            switch (drawable.getDrawType()) {
                case DrawType.DRAW_PATH_MODE:
                    addDrawableIfHit(listOfClearDrawable, clearRect, drawable);
                    break;
                case DrawType.DRAW_LINE_MODE:
                case DrawType.DRAW_ARROW_MODE:
                case DrawType.DRAW_DOTTED_LINE_MODE:
                    if (!drawable.isClear ||
                            drawable.getPointList() == null) {
                        break;
                    }
                    List<PointF> lPointList = drawable.getPointList();

                    // Lines read only the first two points, so the point list must hold at least
                    // two entries or get(1) throws.
                    PointF lP1 = lPointList.get(0);
                    PointF lP2 = lPointList.get(1);
                    // The segment is tested against the four sides of the clear rect.
                    PointF lTL = new PointF(clearRect.left, clearRect.top);
                    PointF lTR = new PointF(clearRect.right, clearRect.top);
                    PointF lBR = new PointF(clearRect.right, clearRect.bottom);
                    PointF lBL = new PointF(clearRect.left, clearRect.bottom);

                    // An endpoint inside the rect adds the line, and the side tests below can add
                    // it again.
                    if (MeasureUtil.isIncludeInRect(lP1, clearRect)
                            || MeasureUtil.isIncludeInRect(lP2, clearRect)) {
                        listOfClearDrawable.add(drawable);
                    }

                    // Each side hit adds the line and breaks, so at most one side test adds it. A
                    // segment lying wholly inside the rect crosses no side and is caught only by
                    // the endpoint test above.
                    if (MeasureUtil.isCollsionWithLine(lP1, lP2, lTL, lTR)) {
                        listOfClearDrawable.add(drawable);
                        break;
                    }

                    if (MeasureUtil.isCollsionWithLine(lP1, lP2, lTR, lBR)) {
                        listOfClearDrawable.add(drawable);
                        break;
                    }

                    if (MeasureUtil.isCollsionWithLine(lP1, lP2, lBR, lBL)) {
                        listOfClearDrawable.add(drawable);
                        break;
                    }

                    if (MeasureUtil.isCollsionWithLine(lP1, lP2, lBL, lTL)) {
                        listOfClearDrawable.add(drawable);
                    }
                    break;
                case DrawType.DRAW_RECTANGLE_MODE:
                case DrawType.DRAW_OVAL_MODE:
                    if (drawable == null ||
                            drawable.getPointList() == null || drawable.getPointList().size() <= 0 ||
                            !drawable.isClear) {
                        break;
                    }
                    List<PointF> sList = drawable.getPointList();
                    PointF startPoint = sList.get(0);
                    PointF endPoiint = sList.get(1);

                    // Min and max let the shape be drawn in any direction: start (50,40) and end
                    // (10,20) give the box (10,20,50,40).
                    float left = Math.min(startPoint.x, endPoiint.x);
                    float top = Math.min(startPoint.y, endPoiint.y);
                    float right = Math.max(startPoint.x, endPoiint.x);
                    float bottom = Math.max(startPoint.y, endPoiint.y);
                    if (MeasureUtil.isCollsionWithRect(new RectF(left, top, right, bottom), clearRect)) {
                        listOfClearDrawable.add(drawable);
                    }
                    break;
                case DrawType.DRAW_TEXT_MODE:
                    // Text must be a CText, or the cast throws.
                    CText textDrawable = (CText) drawable;
                    if (textDrawable == null) {
                        break;
                    }
                    if (!textDrawable.isClear) {
                        break;
                    }
                    // Either test adds the text: overlap of the region with the clear rect, or the
                    // region's top-left or bottom-right corner lying inside it.
                    RectF textRect = textDrawable.getTextRegion();
                    if (MeasureUtil.isCollsionWithRect(textRect, clearRect)) {
                        listOfClearDrawable.add(textDrawable);
                    }

                    PointF tLT = new PointF(textRect.left, textRect.top);
                    PointF tRB = new PointF(textRect.right, textRect.bottom);
                    if (MeasureUtil.isIncludeInRect(tLT, clearRect) || MeasureUtil.isIncludeInRect(tRB, clearRect)) {
                        listOfClearDrawable.add(textDrawable);
                    }
                    break;
            }
        }
        if (listOfClearDrawable.isEmpty()) {
            return null;
        }
        // Returning null, not an empty group, signals that nothing was hit.
        CDrawableGroup clearGroup = new CDrawableGroup(listOfClearDrawable);
        clearGroup.setIsShow(false);
        return clearGroup;
    }

    /**
     * 若擦除矩形框区域与图形重叠，则放到需要擦除的列表
     */
    private static void addDrawableIfHit(List<CDrawable> listOfClearDrawable, RectF clearRect, CDrawable drawable) {
        // One recorded point inside clearRect is enough. The loop returns at the first hit, so a
        // path is added at most once.
        if (!drawable.isClear) {
            return;
        }

        // Only DRAW_PATH_MODE drawables reach here, and they must be CPath instances or the cast
        // throws.
        CPath eDrawable = (CPath) drawable;
        List<String> originalDrawList = eDrawable.getOriginalDrawList();
        if (originalDrawList == null) {
            return;
        }
        for (int i = 0; i < originalDrawList.size(); i++) {
            String originalMessage = originalDrawList.get(i);
            if (TextUtils.isEmpty(originalMessage)) {
                continue;
            }
            // Each entry is "x,y", so "12.5,30" gives the point (12.5, 30). Empty entries are
            // skipped, an entry without a comma throws on index 1, and non-numeric text becomes 0
            // through getFloat.
            String[] orignalPointArr = originalMessage.split(",");
            PointF point = new PointF(StringUtil.getFloat(orignalPointArr[0]), StringUtil
                    .getFloat(orignalPointArr[1]));

            if (MeasureUtil.isIncludeInRect(point, clearRect)) {
                listOfClearDrawable.add(drawable);
                return;
            }
        }
    }

    /**
     * Instance wrapper over MeasureUtil.isIncludeInRect; a null point or rect gives false.
     */
    public boolean isIncludeInRect(PointF point, RectF rect) {
        return MeasureUtil.isIncludeInRect(point, rect);
    }
}
