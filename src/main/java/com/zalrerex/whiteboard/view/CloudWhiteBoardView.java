/*
 * Adds page navigation, page data and image APIs on top of WhiteBoardView, and forwards each call
 * to the presenter that the parent constructor creates. Methods that use the presenter check it
 * first, because release() sets it to null. After release, navigation returns false, page counts
 * and indexes return -1, page lookups return null and setters do nothing. Whiteboard mode is
 * switched on at construction.
 */
package com.zalrerex.whiteboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrerex.whiteboard.UrlTransformation;
import com.zalrerex.whiteboard.listener.OnLoadImageErrorListener;
import com.zalrerex.whiteboard.listener.OnPageChangeListener;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.presenter.watch.ImageLoader;

import java.util.List;

/**
 * <ul>
 * <li/>API接口主要分为页面控制（翻页、跳页、页码查询、总页查询）、画笔控制（画笔样式）、编辑控制（文本编辑）、一些其他操作（撤销重做、清屏等）
 * <li/>本类为WhiteBoardView云课堂类型，继承自WhiteBoardView
 */

public class CloudWhiteBoardView extends WhiteBoardView {
    public CloudWhiteBoardView(Context context) {
        this(context, null);
    }

    public CloudWhiteBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudWhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This works here because the superclass constructor has already created the presenter, so
        // it is non-null at this point.
        setWhiteboardMode(true);
    }


    /**
     * 设置图片加载失败监听
     */
    public void setOnLoadImageErrorListener(OnLoadImageErrorListener imageLoadFailedListener) {
        if (presenter != null) {
            presenter.setOnLoadImageErrorListener(imageLoadFailedListener);
        }
    }

    /**
     * 跳转到指定页
     *
     * @return true 为跳转成功，false为跳转失败
     */
    public boolean gotoPage(int position) {
        // Returns false instead of throwing once the board has been released.
        if (presenter == null) {
            return false;
        }

        return presenter.gotoPageIndex(position);
    }

    /**
     * 根据页面pid及子页面序号跳转到指定页
     */
    public boolean gotoPage(int pid, int subPageIndex, float offset){
        if (presenter == null) {
            return false;
        }

        // Moves to the page with this pid, at its 1-based sub-page (0 for the last one).
        return presenter.gotoPageWithOffset(pid, subPageIndex, offset);
    }

    /**
     * 添加页数据
     */
    public void addPageDatas(List<PageBean> pageInfoList, boolean needRefresh) {
        // The two-argument form always passes goFirstPage as true.
        addPageDatas(pageInfoList, needRefresh, true);
    }

    public void addPageDatas(List<PageBean> pageInfoList, boolean needRefresh, boolean goFirstPage) {
        if (presenter != null) {
            presenter.addPages(pageInfoList, needRefresh, goFirstPage);
        }
    }

    /**
     * 添加白板
     */
    public void addWhiteBoard(int color) {
        if (presenter != null) {
            presenter.addWhiteBoard(color);
        }
    }

    /**
     * 添加白板
     */
    public void addWhiteBoard(int color, boolean nextBoard) {
        // nextBoard is passed through unchanged; the presenter decides how this differs from
        // addWhiteBoard(int).
        if (presenter != null) {
            presenter.addWhiteBoardWithFlag(color, nextBoard);
        }
    }

    /**
     * 获取当前页下标，白板已释放时返回-1
     */
    public int getCurrentPage() {
        // -1 marks a released board, so callers must check for it before using the result as an
        // index.
        if (presenter == null) {
            return -1;
        }

        return presenter.getCurrentPageIndex();
    }

    public int getTotalPage() {
        // Uses the same -1 marker as getCurrentPage when the presenter is gone.
        if (presenter == null) {
            return -1;
        }

        return presenter.getTotalPage();
    }

    /**
     * 前一页
     */
    public boolean prePage() {
        if (presenter == null) {
            return false;
        }

        return presenter.prevPage();
    }

    /**
     * 下一页
     */
    public boolean nextPage() {
        if (presenter == null) {
            return false;
        }

        return presenter.nextPage();
    }

    /**
     * 获取页数据列表
     */
    public List<PageBean> getPageInfoList() {
        if (presenter == null) {
            return null;
        }

        return presenter.getPageInfoList();
    }

    /**
     * 获取当前页信息
     */
    public PageBean getCurrentPageInfo() {
        if (presenter == null) {
            return null;
        }

        return presenter.getCurrentPageInfo();
    }

    /**
     * 根据页下标获取页数据
     */
    public PageBean getPageInfo(int position) {
        if (presenter == null) {
            return null;
        }

        return presenter.getPageInfo(position);
    }

    /**
     * 为当前页添加图片
     *
     * @param imageUrl 加载原图URL
     */
    public void addImageToCurrentPage(String imageUrl, boolean isFill) {
        if (presenter != null) {
            presenter.addImageToPage(imageUrl, isFill);
        }
    }

    /**
     * 注册URL转换回调
     */
    public void setUrlTransformation(UrlTransformation urlTransformation) {
        // This is a static setter on ImageLoader, so it applies to every board in the process. It
        // also works after release, since it never touches the presenter.
        ImageLoader.setUrlTransformation(urlTransformation);
    }

    /**
     * 白板数据恢复
     */
    public void recoverPageData(Object... objs) {
        // The arguments are passed through untyped; the presenter's recoverPages defines their
        // expected shape.
        if (presenter != null) {
            presenter.recoverPages(objs);
        }
    }

    /**
     * 注册页数据改变监听
     */
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        if (presenter != null) {
            presenter.setOnPageChangeListener(onPageChangeListener);
        }
    }
}
