/*
 * Wraps Android's GestureDetector and forwards its down, scroll, long-press and double-tap
 * callbacks to one OnTouchGestureListener. It adds scroll-begin, scroll-end and up-or-cancel
 * events. Two flags carry state between events: the inner callbacks set them, and every ACTION_UP
 * or ACTION_CANCEL clears them. onTouchEvent must therefore receive every MotionEvent of a
 * gesture, or the flags leak into the next one.
 */
package com.zalrerex.whiteboard.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 触摸手势识别：按下、移动、长按、双击，以及每次抬起或取消
 */
public class TouchGestureDetector {
    private final GestureDetector detector;
    private final OnTouchGestureListener listener;
    /**
     * True from the first onScroll of a gesture until the next up or cancel, so onScrollBegin
     * fires once per gesture and onScrollEnd fires only if a scroll began.
     */
    private boolean scrolling;
    /**
     * Set by a long press, so ACTION_MOVE events that follow it are forwarded to onMove until the
     * gesture ends.
     */
    private boolean longPressed;

    public TouchGestureDetector(Context context, final OnTouchGestureListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrolling) {
                    scrolling = true;
                    listener.onScrollBegin(e2);
                }
                return listener.onMove(e2);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                listener.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so onScroll or onLongPress can set the flags before the switch
        // below reads them for the same event.
        boolean handled = detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // GestureDetector reports no scroll after a long press, so the drag goes on here.
                if (longPressed) {
                    handled |= listener.onMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onUpOrCancel fires for every gesture, taps included, and always before
                // onScrollEnd.
                listener.onUpOrCancel(event);
                if (scrolling) {
                    listener.onScrollEnd(event);
                }
                scrolling = false;
                longPressed = false;
                break;
        }
        return handled;
    }

    /**
     * 手势回调，默认不做任何处理
     */
    public static class OnTouchGestureListener {

        public boolean onDown(MotionEvent event) {
            return false;
        }

        public void onUpOrCancel(MotionEvent event) {
        }

        public void onScrollBegin(MotionEvent event) {
        }

        public boolean onMove(MotionEvent event) {
            return false;
        }

        public void onScrollEnd(MotionEvent event) {
        }

        public void onLongPress(MotionEvent event) {
        }

        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }
    }
}
