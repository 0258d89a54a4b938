/*
 * Connects a whiteboard view's layers (a background image view, three fabric layers named watch,
 * draw and image, and a scrollable content view) to a drawing core, a per-page draw data cacher
 * and an undo/redo status handler. A page change enters through gotoPage, which shows either a
 * plain color or a loaded image; layoutPage then sizes and scales every layer, and loadPageData
 * restores that page's cached strokes and images. Edit calls (addDrawable, eraseRegion, undo,
 * redo, the clears) update the visible layer, the cache and the core's outgoing data together,
 * then refresh undo/redo status. currentPage, scale, scrollOffset and loadingFlag are shared by
 * all of these, and layout results are also written into static WBConfig fields.
 */
package com.zalrerex.whiteboard.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.zalrerex.common.utils.HandlerUtils;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CDrawableGroup;
import com.zalrerex.whiteboard.listener.OnLoadImageErrorListener;
import com.zalrerex.whiteboard.listener.OnPageChangeListener;
import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;
import com.zalrerex.whiteboard.listener.OnWhiteboardOperateListener;
import com.zalrerex.whiteboard.listener.OnWhiteboardPageFrameListener;
import com.zalrerex.whiteboard.model.DrawDataCacher;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.presenter.draw.DrawWhiteboardCore;
import com.zalrerex.whiteboard.presenter.draw.UndoRedoHandler;
import com.zalrerex.whiteboard.presenter.watch.ImageLoader;
import com.zalrerex.whiteboard.view.DrawBoardView;
import com.zalrerex.whiteboard.view.WhiteBoardView;
import com.zalrerex.whiteboard.view.WhiteboardView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WhiteboardPresenter {
    private Context context;
    private ImageView imageView;
    private DrawWhiteboardCore drawCore;
    private DrawBoardView drawFabricView;
    private WhiteBoardView boardView;
    private UndoRedoHandler undoRedoHandler;
    private TextInputPresenter touchHandler;
    private DrawDataCacher dataCacher;
    private WhiteboardView watchFabricView;
    private WhiteboardView imageFabricView;
    private View contentView;

    /**
     * Factor from page units to on-screen pixels, set by layoutPage; scroll offsets are kept in
     * page units and multiplied by it before scrolling.
     */
    private float scale = 1; //放大缩小倍数
    /**
     * imageWidth/imageHeight are the source content size (bitmap size, or the page size for
     * whiteboard pages); viewWidth/viewHeight come from contentView; pageWidth/pageHeight form the
     * 4:3 frame set in refreshLayoutSize, and stay 0 until it has run with a measured view.
     */
    private int imageWidth = 0, imageHeight = 0, viewWidth = 0, viewHeight = 0, pageWidth, pageHeight;

    /**
     * Decided again on each gotoPage by comparing the page id with WBConfig.WHITEBOARD_PID, and
     * read by layoutPage to pick its sizing branch.
     */
    private boolean isWhiteboardPage = true;//是否是白板课件

    /**
     * Offset in page units, not pixels; scrollContentTo stores it even when no scroll is needed,
     * so a later layout reuses it.
     */
    private float scrollOffset = 0;

    /**
     * Starts at -1, so the first gotoPage to any other id counts as a page change and clears the
     * layers.
     */
    private int currentPage = -1;
    /**
     * True from the start of an image load until it succeeds or fails; while set, drawables
     * arriving for the current page are cached but not drawn, and loadPageData restores them once
     * the page is laid out.
     */
    private AtomicBoolean loadingFlag = new AtomicBoolean(false);

    private OnWhiteboardPageFrameListener pageFrameListener;

    /**
     * Gates every local edit: when false, addDrawable, eraseRegion, undo and redo neither cache
     * nor send anything.
     */
    private boolean drawEnabled = false;//标记是否启用书写


    public WhiteboardPresenter(boolean isEnableDraw, WhiteBoardView boardView) {
        this.context = boardView.getContext();
        this.boardView = boardView;
        this.imageView = boardView.getImageView();
        this.watchFabricView = boardView.getWatchFabricView();
        this.drawFabricView = boardView.getDrawFabricView();
        this.imageFabricView = boardView.getImageFabricView();
        // The first child of the board view is the container that scrollContentTo scrolls; the
        // image and fabric layers are sized inside it.
        this.contentView = this.boardView.getChildAt(0);
        // touchSlop is static, so each new presenter overwrites it with the device's scaled slop;
        // the value 8 only applies before any presenter exists.
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        setDrawEnabled(false);
        dataCacher = new DrawDataCacher();
        touchHandler = new TextInputPresenter(this);
        // The cacher is created before the core because the core receives the same instance, so
        // both sides read and write one set of page data.
        drawCore = new DrawWhiteboardCore(context, this, dataCacher);
        undoRedoHandler = new UndoRedoHandler();
    }

    public void setDrawEnabled(boolean flag) {
        drawEnabled = flag;
    }

    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
     * drag.
     */
    private float downX = 0, downY = 0;
    private static float touchSlop = 8;

    // 触摸事件
    public boolean handleTouchEvent(MotionEvent event) {
        // A down event with any edge flag set is refused with false, so the rest of that gesture
        // is not treated as a tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getEdgeFlags() == 0) {
                    break;
                }
                return false;
            default:
                break;
        }
        boolean flag = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Distance moved on each axis; with a slop of 8, a down at (100,100) and an up at
                // (105,98) gives 5 and 2, both within the slop, so the up counts as a click.
                float upX = Math.abs(downX - event.getX());
                float upY = Math.abs(downY - event.getY());
                // In text mode the up is left to the text input path; in any other mode the editor
                // is hidden on every up, whether or not it was a tap.
                if (drawFabricView.getDrawType() != DrawType.DRAW_TEXT_MODE) {
                    cancelTouchGesture();
                    if (boardView.isClickable() && upX <= touchSlop && upY <= touchSlop) {
                        if (boardView.isFocusable() && boardView.isFocusableInTouchMode()
                                && !boardView.isFocused()) {
                            boardView.requestFocus();
                        }
                        // performClick is fired on the board and then on its parent, so click
                        // listeners on both run; only this path makes the method return true.
                        boardView.performClick();

                        ViewGroup parent = (ViewGroup) boardView.getParent();
                        if (parent != null) {
                            parent.performClick();
                        }
                        flag = true;

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }

        return flag;
    }

    public void scrollContentTo(final float scrollX, final float scrollY) {
        scrollOffset = scrollY;
        // Converts the page-unit offset to pixels, e.g. an offset of 50 at scale 2 gives 100; if
        // the content view is already there nothing is posted.
        int dstScrollY = (int) (scrollOffset * scale);
        if (contentView.getScrollY() == dstScrollY) {
            return;
        }
        // The scroll runs 100 ms later on the main handler with the pixel value computed now, so a
        // scale change in between is not reflected; scrollX is used as pixels without scaling.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int dstScrollX = (int) scrollX;

                contentView.scrollTo(dstScrollX, dstScrollY);
            }
        }, 100);
    }

    /**
     * Set by layoutPage for non-scrolling image pages with a non-zero offset; then the fabric
     * layers scroll themselves and the content view stays at 0.
     */
    private boolean keepScroll = false;//是否保持原位置

    // 缓存图片绘制数据
    public void cacheImageDrawable(int pageId, CDrawable drawable) {
        // Cached when drawing is enabled, and also while an image is loading so the item is
        // restored after layout; it is drawn only when it belongs to the shown page and no load is
        // pending.
        if (dataCacher != null && (drawEnabled || loadingFlag.get())) {
            dataCacher.addImageData(pageId, drawable);
        }
        if (currentPage == pageId && !loadingFlag.get()) {
            imageFabricView.updateDrawable(drawable);
        }
    }

    /**
     * @param pid         当前跳转到页面
     * @param imageUrl    加载图片的url
     * @param color       加载图片的默认底色
     * @param scrollOffset 当前页面滚动到多少
     */
    public void gotoPage(final int pid, final String imageUrl, final int color, final float scrollOffset, final WhiteBoardView.OnGotoPageListener listener) {
        if (imageView == null) {
            return;
        }

        // With drawing disabled every call counts as a page change, so the layers are always
        // cleared and rebuilt from the cache.
        final boolean isPageChange = currentPage != pid || !drawEnabled;
        currentPage = pid;

        if (!drawEnabled) {
            //不可书写时，删除该页缓存的绘制数据
            dataCacher.clearPageDrawData(pid);
        }
        isWhiteboardPage = currentPage > WBConfig.WHITEBOARD_PID;
        // An empty URL also takes the color path, but isWhiteboardPage stays false for ids at or
        // below WHITEBOARD_PID, so layoutPage then uses its image branch with the page size.
        if (TextUtils.isEmpty(imageUrl) || isWhiteboardPage) {
            loadingFlag.set(false);
            this.scrollOffset = scrollOffset;
            // The image size is set to the view size here, while layoutPage is given the 4:3 page
            // size.
            imageHeight = viewHeight;
            imageWidth = viewWidth;
            imageView.setImageDrawable(new ColorDrawable(color));
            layoutPage(pageWidth, pageHeight);
            this.loadPageData(isPageChange, pid);
            if (listener != null) {
                listener.success(scrollable);
            }
            return;
        }

        loadingFlag.set(true);

        // A target still held from an earlier load is handed back to the loader before this load
        // starts.
        if (this.pendingTarget != null) {
            ImageLoader.clearTarget(this.context, pendingTarget);
            this.pendingTarget = null;
        }
        ImageLoader.loadImage(this.context, imageUrl, WBConfig.hostGroup, new ImageLoader.OnImageLoaderListener() {

            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                pendingTarget = null;
                loadingFlag.set(false);
                // The new offset is applied only after the bitmap arrives, so the previous page
                // keeps its offset until this page can be laid out.
                WhiteboardPresenter.this.scrollOffset = scrollOffset;
                imageHeight = bitmap.getHeight();
                imageWidth = bitmap.getWidth();
                imageView.setImageBitmap(bitmap);
                // Layout must run before loadPageData so that restored drawables use the new scale
                // and layer size.
                WhiteboardPresenter.this.layoutPage(imageWidth, imageHeight);
                WhiteboardPresenter.this.loadPageData(isPageChange, pid);
                if (listener != null) {
                    listener.success(scrollable);
                }
            }

            @Override
            public void onLoadFail(String errmsg, String itemMsg, final Drawable defDrawable) {
                pendingTarget = null;
                loadingFlag.set(false);
                if (isPageChange) {
                    clearAllDrawings();
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Fallback order is the loader's drawable first, then the one from
                // setDefaultDrawable; with neither, the previous image stays shown.
                if (defDrawable != null) {
                    imageView.setImageDrawable(defDrawable);
                } else if (defaultDrawable != null) {
                    imageView.setImageDrawable(defaultDrawable);
                }
                if (listener != null) {
                    listener.failure(itemMsg, errmsg);
                }
            }

            @Override
            public void onLoadItemFail(String errmsg, String itemMsg) {
            }

            @Override
            public void onLoad(Target target) {
                // Kept while it runs, so the next page load clears it. A load answered from memory
                // has already ended here, and its bitmap is the one shown.
                if (loadingFlag.get()) {
                    pendingTarget = target;
                }
            }
        });
    }

    /**
     * True only for tall image pages; it gates scrollUp, scrollDown and scrollToY and is passed to
     * the gotoPage listener.
     */
    private boolean scrollable;

    /**
     * The currentPage parameter shadows the field of the same name; all lookups below use the id
     * passed in.
     */
    private void loadPageData(boolean isPageChange, int currentPage) {
        // 页码发生切换时尝试加载保存的数据
        if (isPageChange) {
            // Clearing first also sets undo and redo status to false, so the status calls below
            // are only needed when strokes are restored.
            clearAllDrawings();
        }
        loadingFlag.set(false);
        if (dataCacher == null) {
            return;
        }

        if (isPageChange) {
            List<CDrawable> drawList = dataCacher.getWhiteboardDrawData(currentPage);
            List<CDrawable> undoDrawList = dataCacher.getUndoWhiteboardDrawData(currentPage);
            List<CDrawable> redoDrawList = dataCacher.getRedoWhiteboardDrawData(currentPage);
            // Strokes, with their undo and redo lists, are restored only when the page has cached
            // strokes; images are restored separately onto the image layer.
            if (drawList != null && !drawList.isEmpty()) {
                watchFabricView.restoreDrawables(drawList, undoDrawList, redoDrawList);

                if (undoRedoHandler != null) {
                    undoRedoHandler.updateUndoStatus(watchFabricView.getUndoListSize() > 0);
                    undoRedoHandler.updateRedoStatus(watchFabricView.getRedoListSize() > 0);
                }
            }

            List<CDrawable> drawImageList = dataCacher.getWhiteboardImageData(currentPage);
            if (drawImageList != null && !drawImageList.isEmpty()) {
                imageFabricView.setFabricViewData(drawImageList);
            }
        }
    }

    public void refreshLayoutSize() {
        // Deferred by 100 ms so the content view has been measured; if it still reports no size,
        // nothing changes.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewWidth = contentView.getWidth();
                viewHeight = contentView.getHeight();
                if (viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }
                pageHeight = viewHeight;
                // The page frame is 4:3 with the view's height, using integer math: a view height
                // of 900 gives a 1200 x 900 frame.
                pageWidth = viewHeight * 4 / 3;
                // Whiteboard pages take the frame size as their content size, while image pages
                // keep their bitmap size.
                if (isWhiteboardPage) {
                    imageWidth = pageWidth;
                    imageHeight = pageHeight;
                }
                layoutPage(imageWidth, imageHeight);
            }
        }, 100);
    }

    // 加载布局
    public void layoutPage(int imgWidth, int imgHeight) {
        // A zero size means nothing has been measured or loaded yet (for example after reset), so
        // the layers keep their current layout.
        if (imgWidth == 0 || imgHeight == 0) {
            return;
        }

        WBConfig.translate_x = 0;
        WBConfig.translate_y = 0;

        float width = pageWidth;
        float height = pageHeight;
        scrollable = false;
        keepScroll = false;
        FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imgParams.gravity = Gravity.CENTER;
        FrameLayout.LayoutParams fabricParams = (FrameLayout.LayoutParams) watchFabricView
                .getLayoutParams();
        fabricParams.gravity = Gravity.CENTER;
        if (isWhiteboardPage) {
            // Whiteboard pages keep the frame size and scale by its width over the fixed container
            // width.
            scale = width / DrawType.PPTCONTAINER_WIDTH;
        } else {
            // This is the height a 4:3 image of this width would have; a 1200 x 1600 image gives
            // 900, which is less than 1600, so it is treated as a tall, scrolling page, while 1600
            // x 1200 gives 1200 and is not.
            int longSide = imgWidth * 3 / 4;
            if (longSide < imgHeight) { //长PPT图片适配屏幕
                scrollable = true;
                // Tall pages shrink by 2.5% of the view width and are pinned to the top; with a
                // 1200 frame and a 1600 view, width becomes 1160, scale for a 1200-wide image
                // about 0.967, and height about 1547.
                width -= viewWidth * 0.025f;
                imgParams.gravity = Gravity.TOP | Gravity.CENTER;
                fabricParams.gravity = Gravity.TOP | Gravity.CENTER;

                scale = width / imgWidth;
                height = imgHeight * scale;
            } else {
                // A frame narrower than the view grows to the view width unless that overflows the
                // view height; view 1500 x 1000, frame 1333 x 1000, image 1600 x 900 gives
                // realHeight about 750 and widthRatio about 1.125, and 844 fits, so width becomes
                // 1500 and height about 1125.
                if (pageWidth < viewWidth) {
                    float realHeight = pageWidth / (float)imgWidth * imgHeight;
                    float widthRatio = viewWidth / (float)pageWidth;
                    if (widthRatio * realHeight > viewHeight) {
                        float heightRatio = viewHeight / realHeight;
                        height = heightRatio * pageHeight;
                        width = heightRatio * pageWidth;
                    } else {
                        height *= widthRatio;
                        width = viewWidth;
                    }
                }
                WBConfig.cmdPPTRatio = DrawType.PPTCONTAINER_WIDTH / imgWidth;
                scale = width / imgWidth;
                if (scrollOffset != 0) {
                    keepScroll = true;
                }
            }
        }

        // Both sizes are rounded once here and reused for the layer params, the clip bounds and
        // the reported frame.
        int widthFabric = Math.round(width);
        int heightFabric = Math.round(height);

        Rect pageFrame = new Rect();
        if (isWhiteboardPage) {
            // Whiteboard pages draw over the whole layer, so any clip left from an image page is
            // removed.
            drawFabricView.setClipBounds(null);
            watchFabricView.setClipBounds(null);
            imageFabricView.setClipBounds(null);

            pageFrame.left = (viewWidth - widthFabric) / 2;
            pageFrame.top = (viewHeight - heightFabric) / 2;
            pageFrame.right = pageFrame.left + widthFabric;
            pageFrame.bottom = pageFrame.top + heightFabric;
        } else {
            Rect newVisibleRect = new Rect();
            float realWidth = imgWidth * scale;
            float realHeight = imgHeight * scale;
            // The clip is the part of each layer covered by the scaled image, centered in the
            // layer and offset by the draw layer's own position.
            newVisibleRect.left = (int) ((widthFabric - realWidth) * 0.5F)
                    + drawFabricView.getLeft();//  视窗与图片的重合区域在自身fabricView中的位置
            newVisibleRect.right = newVisibleRect.left + (int) (realWidth);
            newVisibleRect.top = (int) ((heightFabric - realHeight) * 0.5F)
                    + drawFabricView.getTop();
            newVisibleRect.bottom = newVisibleRect.top + (int) (realHeight);
            drawFabricView.setClipBounds(newVisibleRect);
            watchFabricView.setClipBounds(newVisibleRect);
            imageFabricView.setClipBounds(newVisibleRect);

            // The frame is clamped at 0, so for a tall page taller than the view it starts at the
            // top edge.
            pageFrame.left = Math.max((viewWidth - (int) realWidth) / 2, 0);
            pageFrame.top = Math.max((viewHeight - (int) realHeight) / 2, 0);
            pageFrame.right = pageFrame.left + (int) realWidth;
            pageFrame.bottom = pageFrame.top + (int) realHeight;
        }

        // These fields are static, so the last layout run by any presenter sets them for all
        // readers.
        WBConfig.fabricViewWidth = widthFabric;
        WBConfig.fabricViewHeight = heightFabric;
        WBConfig.cmdDrawRatio = scale;

        imgParams.width = widthFabric;
        imgParams.height = heightFabric;
        imageView.setLayoutParams(imgParams);
        fabricParams.width = widthFabric;
        fabricParams.height = heightFabric;
        watchFabricView.setLayoutParams(fabricParams);
        // The watch layer's params object is reused for the draw and image layers, so all three
        // always share one size and gravity.
        drawFabricView.setLayoutParams(fabricParams);
        imageFabricView.setLayoutParams(fabricParams);
        watchFabricView.setScaleRatio(scale);
        drawFabricView.setScaleRatio(scale);
        imageFabricView.setScaleRatio(scale);

        // A kept offset scrolls the three layers and resets the content view; otherwise the layers
        // are reset and the content view is scrolled, 100 ms later, through scrollContentTo.
        if (keepScroll) {
            watchFabricView.setScrollY((int) (scrollOffset * scale));
            drawFabricView.setScrollY((int) (scrollOffset * scale));
            imageFabricView.setScrollY((int) (scrollOffset * scale));
            contentView.setScrollY(0);
        } else {
            if (watchFabricView.getScrollY() != 0) {
                watchFabricView.setScrollY(0);
            }
            if (drawFabricView.getScrollY() != 0) {
                drawFabricView.setScrollY(0);
            }
            if (imageFabricView.getScrollY() != 0) {
                imageFabricView.setScrollY(0);
            }
            this.scrollContentTo(0, scrollOffset);
        }
        if (this.pageFrameListener != null) {
            this.pageFrameListener.onWhiteboardPageFrame(pageFrame);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setOnLoadImageErrorListener(OnLoadImageErrorListener onLoadImageErrorListener) {
        drawCore.setOnLoadImageErrorListener(onLoadImageErrorListener);
    }

    public void setOnWhiteboardOperateListener(OnWhiteboardOperateListener listener) {
        drawCore.setOnOperateListener(listener);
    }

    public void setOnUndoableEditListener(OnUndoableEditListener undoableEditListener) {
        if (undoRedoHandler != null) {
            undoRedoHandler.setOnUndoableEditListener(undoableEditListener);
        }
    }

    public void setOnRedoableEditListener(OnRedoableEditListener redoableEditListener) {
        if (undoRedoHandler != null) {
            undoRedoHandler.setOnRedoableEditListener(redoableEditListener);
        }
    }

    public void setOnWhiteboardPageFrameListener(OnWhiteboardPageFrameListener listener) {
        pageFrameListener = listener;
    }

    public void startOperateCallback() {
        drawCore.startCallOperateListener();
    }

    /**
     * The flag is forwarded to the core unchanged; the plain variant above calls the core's
     * overload that takes no flag.
     */
    public void startOperateCallbackFor(boolean needNotifyCurrentPageDrawDatas) {
        drawCore.startCallOperateListener(needNotifyCurrentPageDrawDatas);
    }

    public void stopOperateCallback() {
        drawCore.stopCallOperateListener();
    }

    public void addPages(List<PageBean> pages, boolean clearOthers, boolean isTriggerGoto) {
        drawCore.addPageDatas(pages, clearOthers, isTriggerGoto);
    }

    public void recoverPages(Object... objs) {
        drawCore.recoverPageData(objs);
    }

    public void addWhiteBoard(int color) {
        drawCore.addWhiteBoard(color);
    }
    public void addWhiteBoardWithFlag(int color, boolean nextBoard) {
        drawCore.addWhiteBoard(color,nextBoard);
    }

    public void addImageToPage(String imageUrl, boolean isFill) {
        drawCore.addImageToCurrentPage(imageUrl, isFill);
    }

    public int getCurrentPageIndex() {
        return drawCore.getCurrentPageIndex();
    }

    public int getTotalPage() {
        return drawCore.getTotalPage();
    }

    public boolean gotoPageIndex(int pageIndex) {
        return drawCore.gotoPage(pageIndex, -1);
    }

    public boolean gotoPageWithOffset(int pid, int subPageIndex, float scrollOffset) {
        return drawCore.gotoPage(pid, subPageIndex, scrollOffset);
    }

    public boolean prevPage() {
        return drawCore.prePage();
    }

    public boolean nextPage() {
        return drawCore.nextPage();
    }

    public List<PageBean> getPageInfoList() {
        return drawCore.getPageInfoList();
    }

    public PageBean getCurrentPageInfo() {
        return drawCore.getCurrentPageInfo();
    }

    public PageBean getPageInfo(int pageIndex) {
        return drawCore.getPageInfo(pageIndex);
    }

    /**
     * drawList must not be null since its size is read; only the visible layers are replaced and
     * the cacher is not touched, while undo and redo status is always refreshed.
     */
    public void syncDrawData(List<CDrawable> drawList, List<CDrawable> undoList,
            List<CDrawable> redoList) {
        drawFabricView.clearAll();
        watchFabricView.clearAll();
        if (drawList.size() > 0 || (redoList != null && redoList.size() > 0)) {
            watchFabricView.restoreDrawables(drawList, undoList, redoList);
        }
        if (undoRedoHandler != null) {
            undoRedoHandler.updateUndoStatus(watchFabricView.getUndoListSize() > 0);
            undoRedoHandler.updateRedoStatus(watchFabricView.getRedoListSize() > 0);
        }
    }

    public WhiteBoardView getBoardView() {
        return boardView;
    }

    /**
     * Shown when an image load fails and the loader offers no drawable of its own.
     */
    private Drawable defaultDrawable = null;
    /**
     * Held only while a load is in progress, so gotoPage, reset and destroy can hand it back to
     * the loader.
     */
    private Target pendingTarget = null;

    public void setDefaultDrawable(Drawable drawable) {
        this.defaultDrawable = drawable;
    }

    //向上移动距离
    public void scrollUp() {
        if (!scrollable) {
            return;
        }
        // Moves up by 100 board units, never above 0. Offsets are kept in board units, as
        // scrollContentTo takes them.
        float scrollY = contentView.getScrollY() / scale - 100;
        if (scrollY <= 0) {
            scrollY = 0;
        }
        this.scrollContentTo(0, scrollY);
        drawCore.yScrollTo(scrollY);
    }

    //向下移动距离
    public void scrollDown() {
        if (!scrollable) {
            return;
        }
        // Never below the end of the long page, whose height the image layer holds.
        float scrollY = contentView.getScrollY() / scale + 100;
        // The image layer's height in pixels minus the view height gives the last scroll position,
        // converted to page units; a 1547-pixel layer in a 1000-pixel view at scale 0.967 allows
        // about 566.
        float maxScrollY = (imageView.getLayoutParams().height - viewHeight) / scale;
        if (scrollY >= maxScrollY) {
            scrollY = maxScrollY;
        }
        this.scrollContentTo(0, scrollY);
        drawCore.yScrollTo(scrollY);
    }

    //移动到指定位置
    public void scrollToY(int y) {
        // y is in pixels and is converted to page units for the core; the content view itself is
        // not scrolled here.
        if (!scrollable) {
            return;
        }
        if (drawCore != null) {
            drawCore.yScrollTo(y / scale);
        }
    }

    //添加绘制元素
    public void addDrawable(CDrawable drawable) {
        if (watchFabricView == null) {
            return;
        }
        // Order is layer, draw cache, undo cache, then send; only undo status is refreshed, redo
        // status is left as it was.
        if (drawable != null && dataCacher != null && drawEnabled) {
            watchFabricView.addDrawable(drawable);
            dataCacher.addDrawData(currentPage, drawable);
            //本地保存可撤销列表
            dataCacher.addUndoDrawData(currentPage, drawable);
            //发送绘制数据
            drawCore.sendDrawData(currentPage, drawable);
            if (undoRedoHandler != null) {
                undoRedoHandler.updateUndoStatus(watchFabricView.getUndoListSize() > 0);
            }
        }
    }

    //添加绘制元素
    public void addDrawableForPage(int pageIndex, CDrawable drawable) {

        // Incoming stroke data is gated like cacheImageDrawable, but it is not added to the undo
        // list.
        if (dataCacher != null && (drawEnabled || loadingFlag.get())) {
            dataCacher.addDrawData(pageIndex, drawable);
        }
        if (currentPage == pageIndex && !loadingFlag.get()) {
            watchFabricView.updateDrawable(drawable);
        }
    }

    //清空当前页面绘制
    public void clearCurrentPageDrawData() {
        clearPageDrawing(currentPage);
    }

    public void clearPageDrawing(int pageIndex) {
        // The page's cache is emptied even when it is not shown; the layer is cleared only for the
        // shown page outside a load.
        if (dataCacher != null) {
            dataCacher.clearPageDrawData(pageIndex);
        }
        if (currentPage == pageIndex && !loadingFlag.get()) {
            CDrawableGroup drawableGroup = null;
            List<CDrawable> drawList = watchFabricView.getDrawableList();
            if (!drawList.isEmpty()) {
                // The visible drawables are copied into a hidden group and sent as one item, so
                // the clear travels through the core like any other drawable.
                drawableGroup = new CDrawableGroup(new ArrayList<>(drawList));
                drawableGroup.setIsShow(false);
            }
            watchFabricView.clearAll();
            if (drawableGroup != null) {
                //发送绘制数据
                drawCore.sendDrawData(pageIndex, drawableGroup);
            }
        }
    }

    public boolean hasCurrentPageDrawData() {
        return hasPageDrawData(currentPage);
    }

    public boolean hasPageDrawData(int pageIndex) {
        if (dataCacher != null) {
            return dataCacher.hasPageDrawData(pageIndex);
        }
        return false;
    }
    public boolean hasDrawData(){
        return hasFabricDrawData();
    }

    public boolean hasPageImageData(int pageIndex) {
        // Relies on the cacher returning a list, possibly empty, for any page id.
        return dataCacher != null && !dataCacher.getWhiteboardImageData(pageIndex).isEmpty();
    }

    /**
     * Only the image layer is checked, so a page holding just strokes reports false here and from
     * hasDrawData.
     */
    public boolean hasFabricDrawData() {
        if (imageFabricView.getDrawDataSize() > 0){
            return true;
        }
        return false;
    }

    //橡皮擦功能对某一区域进行擦除
    public void eraseRegion(RectF rectF) {
        if (watchFabricView == null) {
            return;
        }
        CDrawableGroup drawableGroup = watchFabricView.eraseRegion(rectF);
        // The erased group becomes one undo entry, while each of its members is added to the draw
        // cache on its own.
        if (drawableGroup != null && dataCacher != null && drawEnabled) {
            //本地保存可撤销列表
            dataCacher.addUndoDrawData(currentPage, drawableGroup);

            for (CDrawable drawable : drawableGroup.getDrawablesList()) {
                dataCacher.addDrawData(currentPage, drawable);
            }
            //发送绘制数据
            drawCore.sendDrawData(currentPage, drawableGroup);
            if (undoRedoHandler != null) {
                undoRedoHandler.updateUndoStatus(watchFabricView.getUndoListSize() > 0);
                undoRedoHandler.updateRedoStatus(watchFabricView.getRedoListSize() > 0);
            }
        }
    }

    //分发触屏事件
    public boolean handleTouch(MotionEvent event) {
        if (touchHandler == null) {
            return false;
        }
        return touchHandler.handleTouch(event);
    }

    //取消
    public void undo() {
        if (watchFabricView == null) {
            return;
        }
        // The layer undoes even when drawing is disabled; the cache and the core are updated only
        // when it is enabled and something was undone.
        CDrawable drawable = watchFabricView.undo();
        if (drawable == null || dataCacher == null || !drawEnabled) {
            return;
        }
        // The drawable moves from the undo list to the redo list and leaves the draw list; redo
        // reverses these three steps.
        dataCacher.removeUndoDrawDate(currentPage, drawable);
        //添加到取消恢复列表
        dataCacher.addRedoDrawData(currentPage, drawable);
        //移除可绘制列表
        dataCacher.removeDrawData(currentPage, drawable);
        //发送绘制数据
        drawCore.sendDrawData(currentPage, drawable);
        if (undoRedoHandler != null) {
            undoRedoHandler.updateUndoStatus(watchFabricView.getUndoListSize() > 0);
            undoRedoHandler.updateRedoStatus(watchFabricView.getRedoListSize() > 0);
        }
    }

    //恢复
    public void redo() {
        if (watchFabricView == null) {
            return;
        }
        CDrawable drawable = watchFabricView.redo();
        if (drawable == null || dataCacher == null || !drawEnabled) {
            return;
        }
        dataCacher.addUndoDrawData(currentPage, drawable);
        dataCacher.removeRedoDrawData(currentPage, drawable);
        //添加到可绘制列表
        dataCacher.addDrawData(currentPage, drawable);
        //发送绘制数据
        drawCore.sendDrawData(currentPage, drawable);
        if (undoRedoHandler != null) {
            undoRedoHandler.updateUndoStatus(watchFabricView.getUndoListSize() > 0);
            undoRedoHandler.updateRedoStatus(watchFabricView.getRedoListSize() > 0);
        }
    }

    //清除当前显示的绘制
    public void clearAllDrawings() {
        imageFabricView.clearAll();
        watchFabricView.clearAll();
        drawFabricView.clearAll();
        if (undoRedoHandler != null) {
            undoRedoHandler.updateUndoStatus(false);
            undoRedoHandler.updateRedoStatus(false);
        }
    }

    //清除页面所有数据和绘制效果
    public void clearPage(boolean supportDraw) {
        imageFabricView.clearAll();
        watchFabricView.clearAll();
        drawFabricView.clearAll();
        if (dataCacher != null) {
            dataCacher.clearPageDrawData(currentPage);
            dataCacher.clearPageImageData(currentPage);
        }
        if (supportDraw) {
            drawCore.sendClearPage(currentPage);
        }
        if (undoRedoHandler != null) {
            undoRedoHandler.updateUndoStatus(false);
            undoRedoHandler.updateRedoStatus(false);
        }
    }

    //清除页面数据
    public void clearPageData() {
        if (dataCacher != null) {
            dataCacher.clear();
        }
        clearPage(false);
    }

    //清除数据
    public void reset() {
        if (pendingTarget != null) {
            ImageLoader.clearTarget(context, pendingTarget);
            pendingTarget = null;
        }
        // The image size goes back to 0, so layoutPage returns early until a new size is set; the
        // image view's params are switched back to match parent.
        clearPageData();
        if (drawCore != null) {
            drawCore.clear();
        }
        imageHeight = 0;
        imageWidth = 0;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (undoRedoHandler != null) {
            undoRedoHandler.reset();
        }
    }

    //销毁
    public void destroy() {
        if (pendingTarget != null) {
            ImageLoader.clearTarget(context, pendingTarget);
            pendingTarget = null;
        }
        if (touchHandler != null) {
            touchHandler.release();
        }
        clearPageData();
        pageFrameListener = null;
        if (drawCore != null) {
            drawCore.release();
        }
        imageHeight = 0;
        imageWidth = 0;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (undoRedoHandler != null) {
            undoRedoHandler.release();
        }
        context = null;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        if (drawCore != null) {
            drawCore.setOnPageChangeListener(onPageChangeListener);
        }
    }

    /**
     * Hides the text editor; handleTouchEvent calls it on each touch up outside text mode.
     */
    public void cancelTouchGesture() {
        if (touchHandler != null) {
            touchHandler.hideEditor();
        }
    }
}
