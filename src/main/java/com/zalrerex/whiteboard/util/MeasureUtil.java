/*
 * Geometry tests on PointF and RectF values: point in rectangle, segment crossing, rectangle
 * overlap and circle against rectangle. Segment crossing builds on mult, a cross product, and the
 * circle test builds on the private distance helpers.
 */
package com.zalrerex.whiteboard.util;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 计算多边形区域工具类
 *
 */
public class MeasureUtil {
    /**
     * Inclusive on all four edges, unlike the RectF overload below.
     */
    public static boolean isIncludeInRect(PointF p, float left, float top, float right, float bottom) {
        if (p.x >= left && p.x <= right && p.y >= top && p.y <= bottom) {
            return true;
        }
        return false;
    }

    /**
     * 判断点是否在矩形内
     *
     * @param rect 矩形区域
     */
    public static boolean isIncludeInRect(PointF p, RectF rect) {
        if (p == null || rect == null) {
            return false;
        }
        // RectF.contains treats right and bottom as exclusive and an empty rect as containing
        // nothing, so (10,5) is outside (0,0,10,10).
        return rect.contains(p.x, p.y);
    }

    /**
     * Cross product of (p1 - centerP) and (p2 - centerP). Its sign tells which side of the line
     * from centerP through p1 the point p2 lies on, and it is zero when they are collinear. For
     * example, p1 (1,0), p2 (0,1) and centerP (0,0) give 1.
     */
    public static double mult(PointF p1, PointF p2, PointF centerP) {
        return (p1.x - centerP.x) * (p2.y - centerP.y) - (p2.x - centerP.x) * (p1.y -
                centerP.y);
    }

    /**
     * 判断线段是否相交 p1和p2构成线段1,q1和q2构成线段2
     */
    public static boolean isCollsionWithLine(PointF p1, PointF p2, PointF q1,
                                             PointF q2) {
        // The bounding-box check rejects segments that cannot meet. The cross products then
        // require each segment's endpoints to lie on opposite sides of the other's line, or on it,
        // so touching counts as crossing. For example, (0,0)-(2,2) and (0,2)-(2,0) give products
        // 16 and 16, so the result is true.
        if ((Math.max(p1.x, p2.x) >= Math.min(q1.x, q2.x))    //矩形1最右端大于矩形2最左端
                &&
                (Math.max(q1.x, q2.x) >= Math.min(p1.x, p2.x))    //矩形2最右端大于矩形1最左端
                &&
                (Math.max(p1.y, p2.y) >= Math.min(q1.y, q2.y))    //矩形1最高端大于矩形2最低端
                &&
                (Math.max(q1.y, q2.y) >= Math.min(p1.y, p2.y))) {    //矩形2最高端大于矩形1最低端
            if ((mult(q1, p2, p1) * mult(p2, q2, p1) >= 0)
                    &&
                    (mult(p1, q2, q1) * mult(q2, p2, q1) >= 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断矩形A剪切矩形B是否相交 A left，top坐标，right,bottom坐标, B同理
     */
    public static boolean isCollsionWithRect(float aLeft, float aTop, float aRight, float aBottom, float bLeft, float
            bTop, float bRight, float bBottom) {
        // False when A lies wholly left, right, above or below B (shared edges count as apart) or
        // when A strictly encloses B; anything else counts as overlap. For example, A (0,0,10,10)
        // and B (10,0,20,10) only touch, so the result is false.
        if ((aLeft >= bLeft && aLeft >= bRight)
                ||
                (aLeft <= bLeft && aRight <= bLeft)
                ||
                (aTop >= bTop && aTop >= bBottom)
                ||
                (aTop <= bTop && aBottom <= bTop) ||
                (aLeft < bLeft && aTop < bTop && aRight > bRight && aBottom > bBottom)) {
            return false;
        }
        return true;
    }

    /**
     * 判断矩形A剪切矩形B是否相交 A left，top坐标，right,bottom坐标, B同理
     */
    public static boolean isCollsionWithRect(RectF aRect, float bLeft, float bTop, float bRight, float bBottom) {
        if ((aRect.left >= bLeft && aRect.left >= bRight)
                ||
                (aRect.left <= bLeft && aRect.right <= bLeft)
                ||
                (aRect.top >= bTop && aRect.top >= bBottom)
                ||
                (aRect.top <= bTop && aRect.bottom <= bTop) ||
                (aRect.left < bLeft && aRect.top < bTop && aRect.right > bRight && aRect.bottom > bBottom)) {
            return false;
        }
        return true;
    }

    /**
     * 判断矩形A剪切矩形B是否相交
     */
    public static boolean isCollsionWithRect(RectF aRect, RectF bRect) {
        // Same rule with both rects as RectF; either one null gives false.
        if (aRect == null || bRect == null) {
            return false;
        }

        if ((aRect.left >= bRect.left && aRect.left >= bRect.right)

                ||

                (aRect.left <= bRect.left && aRect.right <= bRect.left)

                ||

                (aRect.top >= bRect.top && aRect.top >= bRect.bottom)

                ||

                (aRect.top <= bRect.top && aRect.bottom <= bRect.top) ||

                (aRect.left < bRect.left && aRect.top < bRect.top && aRect.right > bRect.right && aRect.bottom >
                        bRect.bottom)) {

            return false;

        }

        return true;
    }

    private static float pointDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }


    /**
     * 设直线方程为ax+by+c=0,求点(m,n)到直线的距离
     */
    private static float pointLineDistance(float m, float n, float x1, float y1, float x2, float y2) {

        // Line through (x1,y1) and (x2,y2) written as ax + by + c = 0. For example, (0,0)-(4,0)
        // gives a = 0, b = -4, c = 0, so the point (1,3) is |-12| / 4 = 3 away.
        float a = y2 - y1;  //求直线方程的xy系数a和b
        float b = x1 - x2;
        float c = x2 * y1 - x1 * y2; //求直线方程的常数项c
        assert Math.abs(a) > 0.00001F || Math.abs(b) > 0.00001F;
        return (float) (Math.abs(a * m + b * n + c) / Math.sqrt(a * a + b * b));
    }

    /**
     * Tells whether a circle intersects a rectangle.
     *
     * @param x1, y1, x2, y2, x3, y3 three corners of the rectangle, (x1, y1) adjacent to the other two;
     *                               cx, cy, radius of the circle
     */
    public boolean IsCircleIntersectRectangle(float cx, float cy, float radius,
                                              float x1, float y1, float x2, float y2, float x3, float y3) {
        // a and b are the side lengths from (x1,y1) to (x3,y3) and to (x2,y2). c, the centre's
        // distance to the x1-x2 line, is compared with a, and d, its distance to the x1-x3 line,
        // with b. Example: a = 4, b = 2, radius 1, c = 4.6 and d = 2.6 pass the first four checks,
        // and 0.36 + 0.36 = 0.72 <= 1, so the result is true.
        float a, b, c, d;
        a = pointDistance(x1, y1, x3, y3);
        b = pointDistance(x1, y1, x2, y2);
        c = pointLineDistance(cx, cy, x1, y1, x2, y2);
        d = pointLineDistance(cx, cy, x1, y1, x3, y3);
        if (c > a + radius)//如果距离大于圆半径+斜边，一定没有交点
        {
            return false;
        }
        if (d > b + radius)//如果距离大于圆半径+邻边，一定没有交点
        {
            return false;
        }

        if (c <= a)
        {
            return true;
        }

        if (d <= b)
        {
            return true;
        }
        if ((c - a) * (c - a) + (d - b) * (d - b) <= radius * radius)
        {
            return true;
        } else {
            return false;
        }
    }
}
