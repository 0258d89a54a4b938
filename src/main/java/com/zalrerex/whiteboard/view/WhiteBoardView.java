/*
 * Assembles the whiteboard as a FrameLayout. A TouchScrollView holds an inner FrameLayout that
 * stacks a background ImageView, two WhiteboardView layers and, on top, the DrawBoardView for
 * local input; an EditText is also created for text editing. The outer view is mostly a facade
 * over a WhiteboardPresenter built at the end of construction, which receives drawings, erase
 * rectangles, text-mode touches, scroll-stop offsets and size changes. An isDraw flag gates the
 * pen setters and undo/redo. When isDraw is set and scrolling is off, the presenter also decides
 * touch interception. release() destroys the presenter and nulls it, after which presenter-backed
 * methods that check for null do nothing or return a default.
 */
package com.zalrerex.whiteboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;
import com.zalrerex.whiteboard.listener.OnWhiteboardOperateListener;
import com.zalrerex.whiteboard.listener.OnWhiteboardPageFrameListener;
import com.zalrerex.whiteboard.presenter.WhiteboardPresenter;
import com.zalrerex.whiteboard.presenter.draw.IWhiteBoardOperator;
import com.zalrerex.whiteboard.presenter.watch.ImageLoader;

/**
 * <ul>
 * <li/>主要分为页面控制（翻页、跳页、页码查询、总页查询）、画笔控制（画笔样式）、编辑控制（文本编辑）、一些其他操作（撤销重做、清屏等）
 * <li/>本类为WhiteBoardView 对外开放类型，继承自FrameLayout
 */
public class WhiteBoardView extends FrameLayout implements IWhiteBoardOperator, TouchScrollView.InterceptTouchListener, TouchScrollView.ScrollStopListener {
    //图片视图层
    private ImageView imageView;
    //图片涂鸦视图层
    private WhiteboardView imageFabricView;
    //观看画笔涂鸦视图层
    private WhiteboardView watchFabricView;
    //自己画笔涂鸦视图层
    private DrawBoardView drawFabricView;
    //EditText视图层
    private EditText editText;

    //画笔默认颜色
    private int paintColor = 0x00ff0000;
    private FrameLayout frameLayout;
    private TouchScrollView scrollView;
    //是否支持画笔绘制
    private boolean isDraw = false;

    /**
     * Mirrors the colour last passed to setBackgroundColor; gtBackgroundColor reads it back.
     */
    private int backgroundColor = Color.WHITE;

    /**
     * Created in the constructor and set to null by release(); it is protected so that subclasses
     * can forward their own APIs to it.
     */
    protected WhiteboardPresenter presenter;

    public WhiteBoardView(Context context) {
        this(context, null);
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initialisers have already run at this point, so this applies white.
        super.setBackgroundColor(backgroundColor);

        scrollView = new TouchScrollView(getContext());
        frameLayout = new FrameLayout(getContext());
        editText = new EditText(getContext());

        watchFabricView = new WhiteboardView(getContext());
        drawFabricView = new DrawBoardView(getContext());
        imageFabricView = new WhiteboardView(getContext());
        imageView = new ImageView(getContext());

        // Lets the image view fit its bounds to the image's aspect ratio inside the scroll
        // content.
        imageView.setAdjustViewBounds(true);

        editText.setPadding(0, 0, 0, 0);
        // Keeps the soft keyboard from switching to full-screen extract mode, so the board stays
        // visible while typing.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        LayoutParams frameLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Later children draw above earlier ones, so the local drawing layer is topmost and is
        // offered touches first.
        frameLayout.addView(imageView, frameLayoutParam);
        frameLayout.addView(imageFabricView, frameLayoutParam);
        frameLayout.addView(watchFabricView, frameLayoutParam);
        frameLayout.addView(drawFabricView, frameLayoutParam);

        scrollView.addView(frameLayout, frameLayoutParam);


        LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollViewParams.gravity = Gravity.CENTER;
        addView(scrollView, scrollViewParams);
        // This view decides interception for the scroll view and is told when its scrolling stops.
        scrollView.setOnInterceptTouchEventListener(this);
        scrollView.setOnScrollStopListener(this);


        if (drawFabricView != null) {
            // The callbacks read the presenter field only when they run, so it can be assigned
            // after this. Each one hands the drawing layer's output to the presenter.
            drawFabricView.setOnEventListener(new DrawBoardView.DrawEventListener() {
                @Override
                public void draw(CDrawable drawable) {
                    presenter.addDrawable(drawable);
                }

                @Override
                public void clear(RectF rectF) {
                    presenter.eraseRegion(rectF);
                }

                @Override
                public void onTouchEvent(MotionEvent motionEvent) {
                    presenter.handleTouch(motionEvent);
                }
            });
        }

        // Created after every layer is built and added, and after the drawing callbacks are
        // attached.
        presenter = new WhiteboardPresenter(false, this);
    }


    /**
     * 设置是否处于白板模式
     *
     * @param whiteboardMode true 为白板模式，false为非白板模式
     */
    public void setWhiteboardMode(boolean whiteboardMode) {
        presenter.setDrawEnabled(whiteboardMode);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public WhiteboardView getImageFabricView() {
        return imageFabricView;
    }

    public WhiteboardView getWatchFabricView() {
        return watchFabricView;
    }

    public DrawBoardView getDrawFabricView() {
        return drawFabricView;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public boolean getIsDraw() {
        return isDraw;
    }

    /**
     * 设置是否可在本页做涂鸦，同时重置画笔类型
     *
     * @param isDraw true 为可绘制位标记，false为不可绘制标记
     */
    public void setIsDraw(boolean isDraw) {
        this.isDraw = isDraw;
        WhiteBoardView.this.setClickable(isDraw);
        if (!isDraw && presenter != null) {
            presenter.cancelTouchGesture();
        }
        // The draw type is reset to the pen only when enabling. setDrawType ignores the call while
        // isDraw is false, so the old type remains after disabling.
        setDrawType(DrawType.DRAW_PATH_MODE);
    }

    /**
     * 拦截TouchEvent，可绘制且不可滚动时交由白板处理
     */
    @Override
    public boolean onInterceptTouch(MotionEvent motionEvent, boolean scrollEnabled) {
        // Returns true, so the scroll view intercepts, unless drawing is on, scrolling is off and
        // a presenter exists; in that case handleTouchEvent decides. With isDraw true and
        // scrolling on, the scroll view still intercepts, so a drag scrolls instead of drawing.
        return !(isDraw && !scrollEnabled && presenter != null) || presenter.handleTouchEvent(motionEvent);
    }

    @Override
    public void onScrollStop() {
        if (presenter == null) {
            return;
        }
        // Called by TouchScrollView once two 20 ms polls see the same offset; 0 is used when the
        // scroll view is missing.
        int scrollY = scrollView == null ? 0 : scrollView.getScrollY();
        presenter.scrollToY(scrollY);
    }

    /**
     * 设置scrollview是否接收touch事件来控制scroll
     */
    public void setScroll(boolean scrollEnabled) {
        if (scrollView != null) {
            // With scrolling off, the scroll view neither scrolls nor handles touches, and
            // onInterceptTouch can route touches to the presenter while drawing.
            scrollView.setIsScroll(scrollEnabled);
        }
    }

    /**
     * 编辑文本控件
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置背景图片
     */
    public void setImageResource(int resid) {
        if (imageView != null) {
            imageView.setImageResource(resid);
        }
    }

    public void setImageDrawable(int color) {
        if (imageView != null) {
            // Fills the image layer with a solid colour drawable instead of an image.
            imageView.setImageDrawable(new ColorDrawable(color));
        }
    }

    /**
     * 设置画笔颜色
     */
    public void setPaintColor(int color) {
        // Pen setters are ignored until setIsDraw(true). Call that first, and note that it also
        // resets the draw type to pen.
        if (isDraw == false){
            return;
        }
        paintColor = color;
        drawFabricView.setColor(paintColor);
    }

    public int getPaintColor() {
        // Returns 0 instead of the stored colour while drawing is off.
        if (isDraw == false){
            return 0;
        }
        return paintColor;
    }

    /**
     * 设置画笔大小
     */
    public void setStrokeWidth(int size) {
        if (isDraw == false){
            return;
        }
        drawFabricView.setStrokeWidth(size);
    }

    public float getStrokeWidth() {
        // Reads from the drawing layer whether or not drawing is enabled.
        return drawFabricView.getStrokeWidth();
    }

    /**
     * 设置画笔字体大小
     */
    public void setTextSize(int size) {
        if (isDraw == false){
            return;
        }
        drawFabricView.setTextSize(size);
    }

    public float getTextSize() {
        return drawFabricView.getTextSize();
    }


    /**
     * Passed unchanged to the presenter by gotoPage; the presenter decides when each method fires.
     */
    public interface OnGotoPageListener {
        void success(Object... params); 
        
        void failure(String message, String cause);

        void onLoadItemFail(String message, String cause);
    }

    /**
     * 设置画笔类型，取值见 DrawBoardView#setDrawType
     */
    public void setDrawType(int type) {
        if (isDraw == false){
            return;
        }
        // Forwarded to the drawing layer, which rebuilds its tool; see DrawBoardView.setDrawType
        // for how text mode is handled.
        drawFabricView.setDrawType(type);
    }

    public int getDrawType() {
        return drawFabricView.getDrawType();
    }

    /**
     * 设置背景颜色
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(backgroundColor);
    }

    public int gtBackgroundColor() {
        return backgroundColor;
    }

    public void setOnRedoableEditListener(OnRedoableEditListener onRedoableEditListener) {
        presenter.setOnRedoableEditListener(onRedoableEditListener);
    }

    public void setOnUndoableEditListener(OnUndoableEditListener onUndoableEditListener) {
        presenter.setOnUndoableEditListener(onUndoableEditListener);
    }

    public void setOnOperateListener(OnWhiteboardOperateListener onWhiteboardOperateListener) {
        if (presenter != null){
            presenter.setOnWhiteboardOperateListener(onWhiteboardOperateListener);
        }
    }

    public void setOnPageFrameListener(OnWhiteboardPageFrameListener onWhiteboardPageFrameListener) {
        if (presenter != null) {
            presenter.setOnWhiteboardPageFrameListener(onWhiteboardPageFrameListener);
        }
    }

    /**
     * 开启操作反馈获取监听
     */
    public void startCallOperateListener() {
        presenter.startOperateCallback();
    }
    /**
     * 开启操作反馈获取监听
     */
    public void startCallOperateListener(boolean needNotifyCurrentPageDrawDatas) {
        presenter.startOperateCallbackFor(needNotifyCurrentPageDrawDatas);
    }

    /**
     * 停止操作反馈获取监听
     */
    public void stopCallOperateListener() {
        presenter.stopOperateCallback();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (presenter != null) {
            // Passes the change on after super has updated the view's size.
            presenter.refreshLayoutSize();
        }
    }

    public void doScrollTo(float scrollX, float scrollY) {
        if (presenter != null) {
            presenter.scrollContentTo(scrollX, scrollY);
        }
    }

    /**
     * 添加背景图片
     *
     * @param pid       页面pid
     * @param drawable
     */
    public void addImage(int pid, CDrawable drawable) {
        if (presenter != null) {
            presenter.cacheImageDrawable(pid, drawable);
        }
    }

    public void addDrawData(int pid, CDrawable drawable) {
        if (presenter != null) {
            presenter.addDrawableForPage(pid, drawable);
        }
    }


    public void preloadPage(String path) {
        // Skipped for an empty path, a missing context or a released board. The load itself goes
        // through the static ImageLoader with the shared WBConfig.hostGroup.
        if (TextUtils.isEmpty(path) || getContext() == null || presenter == null) {
            return;
        }
        // Loads into Glide's cache, where a later gotoPage finds it.
        ImageLoader.loadImage(getContext(), path, WBConfig.hostGroup, null);
    }

    public void gotoPage(int pid, String path, int color, float scrollOffset, OnGotoPageListener gotoPageListener) {
        // Ignored after release, and the listener gets no callback in that case.
        if (presenter == null) {
            return;
        }

        presenter.gotoPage(pid, path, color, scrollOffset, gotoPageListener);
    }

    public void setPPTLoadFailDrawable(Drawable drawable) {
        if (presenter != null) {
            presenter.setDefaultDrawable(drawable);
        }
    }

    /**
     * 清除某页涂鸦
     */
    public void clearPageDraw(int pageIndex) {
        if (presenter != null) {
            presenter.clearPageDrawing(pageIndex);
        }
    }

    /**
     * 清除当前页所有涂鸦
     */
    public void clearPageDraw() {
        if (presenter != null) {
            presenter.clearCurrentPageDrawData();
        }
    }

    public void clearAll() {
        // Clears all page data through clearPageData, unlike clearPage(), which calls
        // presenter.clearPage(true).
        if (presenter != null) {
            presenter.clearPageData();
        }
    }


    /**
     * 当前页是否有涂鸦
     */
    public boolean hasPageDrawData() {
        if (presenter != null) {
            return presenter.hasCurrentPageDrawData();
        } else {
            return false;
        }
    }

    /**
     * 该页是否有涂鸦
     */
    public boolean hasPageDrawData(int pageIndex) {
        if (presenter != null) {
            return presenter.hasPageDrawData(pageIndex);
        } else {
            return false;
        }
    }

    /**
     * 当前页是否有图片
     */
    public boolean hasPageImages() {
        if (presenter != null) {
            // Answered by the presenter's hasDrawData(), not by an image-specific query.
            return presenter.hasDrawData();
        } else {
            return false;
        }
    }

    /**
     * 某页是否有图片
     */
    public boolean hasPageImages(int pageIndex) {
        if (presenter != null) {
            return presenter.hasPageImageData(pageIndex);
        } else {
            return false;
        }
    }


    /**
     * 撤销上一次绘制
     */
    public void undoDrawable() {
        if (isDraw && presenter != null) {
            presenter.undo();
        }
    }

    /**
     * 重做上一次操作
     */
    public void redoDrawable() {
        if (isDraw && presenter != null) {
            presenter.redo();
        }
    }

    public void scrollUp() {
        if (presenter != null) {
            presenter.scrollUp();
        }
    }

    public void scrollDown() {
        if (presenter != null) {
            presenter.scrollDown();
        }
    }

    public void clearPage() {
        if (presenter != null) {
            presenter.clearPage(true);
        }
    }


    /**
     * 重置白板数据
     */
    public void reset() {
        // Disabling drawing first cancels any active gesture, then the presenter resets its data;
        // unlike release(), the presenter is kept.
        setIsDraw(false);
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }

        if (presenter != null) {
            presenter.reset();
        }
    }

    /**
     * 释放白板资源
     */
    public void release() {
        setIsDraw(false);
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }

        if (presenter != null) {
            presenter.destroy();
            // Once this is null, the null-checked methods become no-ops or return their defaults.
            presenter = null;
        }
    }
}
