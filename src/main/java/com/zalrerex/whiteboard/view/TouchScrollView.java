/*
 * A ScrollView that lets a listener decide touch interception, can have its own scrolling switched
 * off, and reports when scrolling settles. On finger-up, a short movement counts as a click on
 * itself and its parent. A longer one starts polling scrollY every 20 ms through a Handler until
 * two reads match, then the stop listener fires. Its measured height is also capped at three
 * quarters of its width.
 */
package com.zalrerex.whiteboard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

public final class TouchScrollView extends ScrollView{

    /**
     * 限定手指滑动范围，未超过该范围视为点击
     */
    private static final float touchSlop = ViewConfiguration.getTouchSlop();
    //按下坐标
    private float downX, downY;
    //上次滚动位置
    private int lastScrollY = 0;
    //是否允许执行scroller 操作
    private boolean scrollEnabled;
    
    //事件分发接口
    private InterceptTouchListener interceptListener;
    //滚动停止接口
    private ScrollStopListener scrollStopListener;
    
    //延迟逻辑需要用到handler
    private Handler handler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // While the offset differs from the previous read, store it and check again in 20
                // ms; reads of 120, 180, 180 fire onScrollStop on the third. The first check
                // compares against the offset kept from the last settle, so a release with no
                // scroll since then fires at once.
                case 0x6f:
                    //当前滚动偏移值
                    int scrollY = getScrollY();
                    
                    //判断当前滚动位置于上次滚动位置认定滚动是否结束
                    if(lastScrollY != scrollY){
                        lastScrollY = scrollY;
                        handler.sendEmptyMessageDelayed(0x6f, 20);
                    }else {
                        if(scrollStopListener != null) scrollStopListener.onScrollStop();
                    }
                    break;
            }
        }
    };

    public TouchScrollView(@NonNull Context context) {
        super(context);
    }

    //设置是否可以滚动
    public final void setIsScroll(boolean scroll) {
        this.scrollEnabled = scroll;
    }

    public final void setOnScrollStopListener(ScrollStopListener listener){
        scrollStopListener = listener;
    }

    public final void setOnInterceptTouchEventListener(InterceptTouchListener listener){
        interceptListener = listener;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        // With no listener it always intercepts, so child views get no touches.
        if(interceptListener == null) return true;
        return interceptListener.onInterceptTouch(e, scrollEnabled);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        //如果不可滚动此处返回false
        if(!this.scrollEnabled) return false;

        //记录按下坐标，抬起时判断是点击还是滚动
        if(scrollEnabled){
            int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float x = Math.abs(this.downX - ev.getX());
                    float y = Math.abs(this.downY - ev.getY());
                    // Movement below the slop on both axes counts as a tap: focus is requested
                    // when possible, then click handlers run on this view and then on its parent.
                    if(x<touchSlop && y<touchSlop){
                        if(isFocusable() && isFocusableInTouchMode() && !isFocused()){
                            requestFocus();
                        }
                        performClick();
                        ViewGroup parent = (ViewGroup)getParent();
                        if(parent != null) {
                            parent.performClick();
                        }
                    }else {
                        if(handler != null) handler.sendEmptyMessage(0x6f);
                    }
                    break;
            }
        }
        
        return super.onTouchEvent(ev);
    }

    /**
     * 高度超过宽度的3/4时，将高度限定为宽度的3/4
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // This is an integer form of "height greater than three quarters of width". For width 800
        // and height 900, 2400 < 3600, so the height is forced to exactly 600; a height of 500 is
        // left as measured.
        if(widthSize*3 < heightSize*4){
            int newHeight = widthSize*3/4;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 事件拦截接口
     */
    public interface InterceptTouchListener{
        boolean onInterceptTouch(MotionEvent event, boolean scrollEnabled);
    }
    
    
    /**
     * ScrollView滚动停止接口
     */
    public interface ScrollStopListener{
        void onScrollStop();
    }
}
