/*
 * Keeps the ordered list of whiteboard pages, tracks which main page and sub-page is current, and
 * drives page switches through the presenter. The navigation methods (both gotoPage overloads,
 * prePage, nextPage, addPageDatas, addWhiteBoard) update currentPageIndex and currentSubPageIndex
 * and then call loadPage. loadPage's success callback pulls cached draw data from DrawDataCacher,
 * notifies the page-change listener and, while listening is true, mirrors the switch and the
 * page's drawables to the operate listener. Page ids come from two static counters: one shared by
 * illustration pages and added whiteboards, one for the other pages. drawnPids and imagePids
 * record which pages have already had their drawables sent or their image added, and scrollOffsets
 * keeps each page's vertical offset by pid.
 */
package com.zalrerex.whiteboard.presenter.draw;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.SparseArrayCompat;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CBitmap;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.listener.OnLoadImageErrorListener;
import com.zalrerex.whiteboard.listener.OnPageChangeListener;
import com.zalrerex.whiteboard.listener.OnWhiteboardOperateListener;
import com.zalrerex.whiteboard.model.DrawDataCacher;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.model.PageDetailsBean;
import com.zalrerex.whiteboard.presenter.WhiteboardPresenter;
import com.zalrerex.whiteboard.view.WhiteBoardView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 画板加载核心类
 */
public class DrawWhiteboardCore {
    /**
     * Static, so every instance draws from it; used for illustration pages and added whiteboards,
     * reset to 10002 by clear and re-seeded by recoverPageData.
     */
    private static int nextIllustrationPid = 10002;
    /**
     * Static counter for the other pages; reset to 1 by clear and by addPageDatas when isReset is
     * true.
     */
    private static int nextPagePid = 1;
    private WhiteboardPresenter presenter;
    private Context context;
    private List<PageBean> pageList;
    private List<Integer> pidList;
    private int currentPageIndex = 0;
    //默认背景色
    private int backgroundColor = Color.parseColor("#024e5c");
    /**
     * True when the current main page has more than one sub-page; prePage and nextPage then step
     * between sub-pages before they change the main page.
     */
    private boolean hasSubPages;
    private DrawDataCacher drawDataCacher;

    /**
     * 当前页的图形集合
     */
    private List<CDrawable> currentDrawables;
    //初始子页面索引
    private int currentSubPageIndex = 0;
    /**
     * Set only when loadPage reloads stroke data, and only from the stroke list (images are not
     * counted); it is passed along in every operateListener.gotoPage call.
     */
    boolean hasDrawables = false;
    /**
     * Offset of the shown page, read from scrollOffsets in loadPage and replaced by yScrollTo.
     */
    private float scrollY = 0;
    private OnLoadImageErrorListener imageErrorListener;
    private OnWhiteboardOperateListener operateListener;
    //用于存放每个页面的scrollY值
    private SparseArrayCompat<Float> scrollOffsets;
    /**
     * Pid of the page most recently passed to loadPage; the load callbacks read this field when
     * they run, not a copy taken when the load began.
     */
    private int currentPid;
    private OnPageChangeListener pageChangeListener;
    private String currentUrl;
    /**
     * Gate for every operateListener call in this class; startCallOperateListener sets it and
     * stopCallOperateListener clears it.
     */
    volatile boolean listening = false;
    /**
     * Pids whose drawables were already sent during the current listening session; it is cleared
     * on start and on stop, so a new session sends them again.
     */
    Set<Integer> drawnPids = new HashSet<>();
    /**
     * Illustration pids that already had their image added; only clear() empties it.
     */
    Set<Integer> imagePids = new HashSet<>();

    /**
     * The page list starts empty, so currentPage() returns null and getCurrentPid() returns -1
     * until pages are added.
     */
    public DrawWhiteboardCore(Context context, WhiteboardPresenter presenter, DrawDataCacher drawDataCacher) {
        this.context = context;
        this.presenter = presenter;
        this.drawDataCacher = drawDataCacher;

        scrollOffsets = new SparseArrayCompat<>();
        pageList = new ArrayList<>();
        pidList = new ArrayList<>();
    }

    public void setOnLoadImageErrorListener(OnLoadImageErrorListener l) {
        this.imageErrorListener = l;
    }

    public void setOnOperateListener(OnWhiteboardOperateListener l) {
        this.operateListener = l;
    }

    /**
     * 发送绘画数据
     * @param pid
     * @param drawable
     */
    public void sendDrawData(int pid, CDrawable drawable) {
        // Dropped silently when not listening or when no listener is set.
        if(listening && operateListener != null) {
            operateListener.addDrawData(pid, drawable);
        }
    }

    public void sendClearPage(int pid){
        if(listening && operateListener != null) {
            operateListener.clearPage(pid);
        }
    }

    public int getCurrentPid() {
        // -1 is returned when there are no pages.
        if(currentPage() == null) {
            return -1;
        }

        return currentPage().getPid();
    }

    public void startCallOperateListener() {
        startCallOperateListener(true);
    }

    /**
     * 设置可以开始调用operateListener
     */
    public void startCallOperateListener(boolean needNotifyCurrentPageDrawDatas) {
        // listening is set before the early returns, so later calls are forwarded even when no
        // listener is set yet or the current page is not announced.
        listening = true;
        if(null == operateListener) {
            return;
        }

        if(!needNotifyCurrentPageDrawDatas) {
            return;
        }

        drawnPids.clear();

        PageBean pageBean = currentPage();
        if(null == pageBean) {
            return;
        }
        //发送页面信息
        operateListener.gotoPage(pageBean, currentSubPageIndex, hasDrawables, scrollY, WBConfig.cmdPPTRatio);
        //发送画笔数据
        callCurrentPageDrawableOperateListener(pageBean.getPid());
        drawnPids.add(pageBean.getPid());
    }

    public void setStartCallFlag(boolean b){
    }

    public void stopCallOperateListener() {
        listening = false;
        drawnPids.clear();
    }

    /**
     * Sends each image drawable first and then each stroke, one addDrawData call per drawable.
     * Null or empty lists are skipped, so a page with no cached data produces no calls.
     */
    public void callCurrentPageDrawableOperateListener(int pid) {
        if(listening && operateListener != null) {
            List<CDrawable> drawables = new ArrayList<>();

            List<CDrawable> drawDatasImage = drawDataCacher.getWhiteboardImageData(pid);
            if(drawDatasImage != null && !drawDatasImage.isEmpty()) {
                drawables.addAll(drawDatasImage);
            }

            List<CDrawable> drawDatasDraw = drawDataCacher.getWhiteboardDrawData(pid);
            if(drawDatasDraw != null && !drawDatasDraw.isEmpty()) {
                drawables.addAll(drawDatasDraw);
            }

            if(!drawables.isEmpty()) {
                for(CDrawable drawable : drawables) {
                    operateListener.addDrawData(pid, drawable);
                }
            }
        }
    }

    /**
     * Returns null for an empty list; otherwise it expects currentPageIndex to be within the list,
     * because List.get throws for any other index.
     */
    private PageBean currentPage() {
        if(pageList == null || pageList.size() == 0) {
            return null;
        }
        return pageList.get(currentPageIndex);
    }

    /**
     * 跳页
     *
     * @param index 跳转目标主页面index
     * @param subPageIndex 跳转目标主页面的子页面索引，subPageIndex=-1时跳至子页面最后一个
     */
    public boolean gotoPage(int index, int subPageIndex) {
        // Returns false for an empty list or for an index past the last page.
        if(pageList == null || pageList.isEmpty() || index > pageList.size() - 1) return false;

        // -1 selects the last sub-page; for a page with 3 sub-pages it becomes 2.
        if(subPageIndex == -1) {
            subPageIndex = pageList.get(index).getSubPageSize() - 1;
        }

        currentPageIndex = index;
        currentSubPageIndex = subPageIndex;
        PageBean page = pageList.get(index);

        if(page == null) {
            return false;
        }

        // The same flag is passed to loadPage as keepDrawables, so moving onto a page with several
        // sub-pages does not reload its stroke data there.
        hasSubPages = page.getSubPageSize() > 1;
        loadPage(page, subPageIndex, hasSubPages);
        return true;
    }

    //上一页
    public boolean prePage() {
        //有子页面，且不能是第一个子页面
        if(hasSubPages && currentSubPageIndex > 0) {
            // Stepping within the page keeps the loaded drawables (keepDrawables is true).
            currentSubPageIndex--;

            loadPage(pageList.get(currentPageIndex), currentSubPageIndex, true);
            return true;
        } else if(currentPageIndex > 0) {
            // The index is decremented before the call, so from page 2 this opens page 1 at its
            // last sub-page.
            PageBean pageBean = pageList.get(--currentPageIndex);

            return gotoPage(currentPageIndex, pageBean.getSubPageSize() - 1);
        }
        return false;
    }

    //下一页
    public boolean nextPage() {
        //有子页面，且不能是最后一个子页面
        if(hasSubPages && currentSubPageIndex < pageList.get(currentPageIndex).getSubPageSize() - 1) {
            // Stays on the same main page and keeps the drawables, as in prePage.
            currentSubPageIndex++;
            loadPage(pageList.get(currentPageIndex), currentSubPageIndex, true);
            return true;
        } else if(currentPageIndex < pageList.size() - 1) {
            // The pre-increment moves the index first; the next page opens at its first sub-page.
            return gotoPage(++currentPageIndex, 0);
        }
        return false;
    }

    /**
     * 加载页面
     *
     * @param page 目标页面的主页面信息对象
     * @param subPageIndex 目标页面的子页面索引
     * @param keepDrawables 是否不需要重新加载画板数据
     */
    private void loadPage(final PageBean page, final int subPageIndex, final boolean keepDrawables) {
        if(page == null) return;

        final int color = page.getColor();
        currentUrl = page.getUrl(subPageIndex);
        currentPid = page.getPid();
        // A page with no stored offset starts at 0.
        scrollY = (scrollOffsets.get(currentPid) == null ? 0f : scrollOffsets.get(currentPid));
        // The listener runs once the presenter reports the result; success carries the
        // illustration flag in args[0] when there are args.
        presenter.gotoPage(currentPid, currentUrl, color, scrollY, new WhiteBoardView.OnGotoPageListener() {

            @Override
            public void success(Object... args) {
                //加载绘画数据
                if(!keepDrawables) {
                    //通知组件加载绘画数据
                    currentDrawables = drawDataCacher.getWhiteboardDrawData(currentPid);
                    // getWhiteboardDrawData is expected to return a list here, because size() is
                    // called on it directly.
                    hasDrawables = currentDrawables.size() > 0;
                    List<CDrawable> redoDrawables = drawDataCacher.getRedoWhiteboardDrawData(currentPid);
                    List<CDrawable> undoDrawables = drawDataCacher.getUndoWhiteboardDrawData(currentPid);
                    presenter.syncDrawData(currentDrawables, undoDrawables, redoDrawables);
                }

                if(pageChangeListener != null && args.length > 0) {
                    // args[0] must be a Boolean; PageDetailsBean pairs it with the current index
                    // and the page count.
                    boolean isIllustrationPage = (boolean) args[0];

                    PageDetailsBean pageDetailsBean = new PageDetailsBean(isIllustrationPage,
                            getCurrentPageIndex(), getTotalPage());

                    pageChangeListener.onPageChange(pageDetailsBean);
                }

                //通知操作页面切换回调
                if(listening && operateListener != null && page != null) {
                    operateListener.gotoPage(page, currentSubPageIndex, hasDrawables, scrollY, WBConfig.cmdPPTRatio);
                }

                // An illustration page gets its image only once per pid. On that first visit its
                // cached drawables are not sent here; the image reaches the listener through the
                // addImageToCurrentPage callback instead.
                if(page.isIllustration() && !imagePids.contains(page.getPid())) { //图片页面，还没添加图片
                    addImageToCurrentPage(currentUrl, page.getFill());
                    imagePids.add(page.getPid());
                } else if(listening && !drawnPids.contains(currentPid)) {   //当前页画笔数据尚未发送时发送
                    callCurrentPageDrawableOperateListener(currentPid);
                }

                // The page is marked as sent even when the image branch ran, so a later visit
                // sends nothing again in this session.
                if(listening) {
                    drawnPids.add(currentPid);
                }
            }

            @Override
            public void failure(String errorCode, String errorMsg) {
                if(imageErrorListener != null) {
                    // Reports the pid and sub-page of the load that failed.
                    imageErrorListener.error(currentPid, subPageIndex, errorCode, errorMsg);
                }
            }

            @Override
            public void onLoadItemFail(String itemType, String errorMsg) {

            }
        });
    }

    /**
     * 按pid跳转页面
     * （index为从1开始的子页面序号，index为0时跳转到最后一个子页面；找不到pid时跳转到第一个页面）
     */
    public boolean gotoPage(int pid, int index, float tempOffsetY) {
        // Stays 0 when no page has the pid, so the first page opens.
        int pos = 0;
        for (int i = 0; i < pageList.size(); i++) {
            if (pageList.get(i).getPid() == pid) {
                pos = i;
                break;
            }
        }
        // The 1-based sub-page number becomes 0-based: 2 gives sub-page 1, and 0 gives -1, which
        // means the last sub-page.
        return gotoPage(pos, index - 1);
    }

    /**
     * 添加图片到当前页面
     *
     * @param url 图片url
     */
    public void addImageToCurrentPage(String url, boolean isFill) {
        //构造图片数据
        String currentInfo = String.format("%s|%s|001|1|1,0,0,1,-2,-2", WBConfig.DRAW_ID++, url);
        final int pid = currentPid;

        // The info string built above takes a new id from WBConfig.DRAW_ID on every call and
        // embeds the url. The load ends in complete or failure, and failure does nothing.
        CBitmap.create(context, currentInfo, new CBitmap.OnBitmapLoadListener() {
            @Override
            public void complete(CBitmap drawable) {
                if(drawable != null) {
                    // Cached under the pid of the page it was added to, even if another page shows
                    // by the time loading completes.
                    presenter.cacheImageDrawable(pid, drawable);
                }

                //通知操作组件插入背景图片
                if(listening && operateListener != null) {
                    operateListener.addDrawData(pid, drawable);
                }
            }

            @Override
            public void failure(String itemType, String errorMsg) {

            }
        });
    }

    /**
     * 添加页面数据并跳转到新加入的第一页
     *
     * @param pageList 页面信息列表
     * @param isReset  是否需要重置（比如加载新的ppt）
     */
    public void addPageDatas(List<PageBean> pageList, boolean isReset) {
        addPageDatas(pageList, isReset, true);
    }

    /**
     * 添加页面数据并跳转到新加入的第一页
     *
     * @param pageList 页面信息列表
     * @param isReset  是否需要重置（比如加载新的ppt）
     * @param isGotoPage 重置时是否清除全部数据（否则保留列表开头的白板页面）
     */
    public void addPageDatas(List<PageBean> pageList, boolean isReset, boolean isGotoPage) {
        // A null list changes nothing, not even the reset.
        if(pageList == null) return;

        if(isReset) {
            currentPageIndex = 0;
            currentSubPageIndex = 0;
            nextPagePid = 1;
            // Only the leading run of pages whose pid is above WBConfig.WHITEBOARD_PID is kept.
            // The scan stops at the first page at or below the limit, so later pages above the
            // limit are dropped too.
            if(!isGotoPage) { //保留列表开头的白板页面，清除其余页面
                if(this.pageList != null) {
                    List<PageBean> beanList = new ArrayList<>();
                    for (PageBean pageBean : this.pageList) {
                        if(null == pageBean){
                            continue;
                        }
                        if(pageBean.getPid() > WBConfig.WHITEBOARD_PID){
                            beanList.add(pageBean);
                        } else {
                            break;
                        }
                    }
                    this.pageList = beanList;
                }
                trimPidList();
                // clearPpt here versus clear() in the other branch matches keeping or dropping the
                // leading pages.
                drawDataCacher.clearPpt();
            } else {
                // Empties the list in place, unlike the other branch, which replaces it.
                this.pageList.clear();
                pidList.clear();
                drawDataCacher.clear();
            }
            scrollOffsets.clear();
            hasDrawables= false;
            hasSubPages = false;

            if(listening && operateListener != null) {
                // The listener gets the next illustration pid and the last whiteboard background
                // colour.
                operateListener.clearPPT(nextIllustrationPid, backgroundColor);
            }
        }

        if(this.pageList == null) {
            this.pageList = new ArrayList<>();
        }

        // The first new page lands at the old size: 0 after a full reset, or the number of pages
        // kept after a partial one.
        currentPageIndex = this.pageList.size(); //记录新加入页面第一页的index
        int size = pageList.size();
        PageBean pageBean;
        // Pids are written into the caller's PageBean objects. Illustration pages take from the
        // illustration counter and the rest take from nextPagePid.
        for (int i = 0; i < size; i++) {
            pageBean = pageList.get(i);
            if(pageBean.isIllustration()) {
                pageBean.setPid(nextIllustrationPid++);
            } else {
                pageBean.setPid(nextPagePid++);
            }
        }

        this.pageList.addAll(pageList);

        //跳转至新加入的第一页
        gotoPage(currentPageIndex, 0);
    }

    /**
     * 数据恢复
     *
     * @param objects 依次为页面信息列表、各页面的scrollY值、已使用的最大插图pid（-1表示没有）
     *
     * 只做数据层面的恢复，不跳转页面
     */
    public void recoverPageData(Object... objects) {
        // Exactly three arguments are needed, otherwise nothing is recovered.
        if(objects == null || objects.length != 3) return;

        // Only the index moves; no page is loaded, so callers must navigate themselves.
        currentPageIndex = pageList.size();
        List<PageBean> pageBeans = (List<PageBean>) objects[0];
        Map<Integer, Float> map = (Map<Integer, Float>) objects[1];
        // -1 restarts the counter at 10002, otherwise it continues after the stored maximum; a
        // stored 10005 makes the next illustration pid 10006.
        nextIllustrationPid = (int) objects[2] == -1 ?
                10002 : (int)objects[2] + 1;

        PageBean pageBean;
        int size = pageBeans.size();
        for (int i = 0; i < size; i++) {
            pageBean = pageBeans.get(i);
            if(pageBean.isIllustration()) {
                pageBean.setPid(nextIllustrationPid++);
            } else if(pageBean.getPid() <= WBConfig.WHITEBOARD_PID) {
                pageBean.setPid(nextPagePid++);
            }
        }

        //恢复各页面的scrollY值
        if(scrollOffsets != null && map != null && !map.isEmpty()) {
            Set<Map.Entry<Integer, Float>> pair = map.entrySet();
            for (Map.Entry<Integer, Float> p : pair) {
                // Stored offsets are merged in, and an existing entry for the same pid is
                // overwritten.
                scrollOffsets.put(p.getKey(), p.getValue());
            }
        }
        pageList.addAll(pageBeans);
    }

    /**
     * 添加白板页面
     * @param color
     */
    public void addWhiteBoard(int color) {
        addWhiteBoard(color, false);
    }

    /**
     * 添加白板页面
     * @param color 背景色
     * @param nextBoard 下一页白板
     */
    public void addWhiteBoard(int color, boolean nextBoard) {
        // Remembered so that a later reset passes it to clearPPT.
        backgroundColor = color;

        PageBean pageBean = new PageBean(null, null, null, color);
        // Whiteboards share the illustration counter.
        pageBean.setPid(nextIllustrationPid++);
        hasSubPages = false; //白板页面没有子页面
        if(pageList == null) {
            pageList = new ArrayList<>();
        }

        // Decides the insert position and writes it to currentPageIndex before the insert.
        updatePageIndex(pageList, nextBoard);

        // Inserting shifts the current and later pages one place to the right.
        pageList.add(currentPageIndex, pageBean);
        if(listening && operateListener != null) {
            operateListener.addWhiteBoard(pageBean.getPid(), currentPageIndex);
        }
        gotoPage(currentPageIndex, 0);
    }

    /**
     * An empty list gives 0. With nextBoard, the board goes before the first page whose pid is
     * below WBConfig.WHITEBOARD_PID, or after the current page if there is none. Otherwise it goes
     * right after the current page, so from index 2 it is inserted at 3.
     */
    private void updatePageIndex(List<PageBean> pageList, boolean nextBoard) {
        if(pageList.size() == 0) {
            currentPageIndex = 0;
            return;
        }
        if(nextBoard) {
            boolean notFound = true;
            PageBean pageBean;
            int size = pageList.size();
            for (int i = 0; i < size; i++) {
                pageBean = pageList.get(i);
                if(pageBean.getPid() < WBConfig.WHITEBOARD_PID) {
                    currentPageIndex = i;
                    notFound = false;
                    break;
                }
            }
            if(notFound) {
                currentPageIndex ++;
            }
        } else {
            currentPageIndex ++;
        }
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    //主页面总数
    public int getTotalPage() {
        return pageList == null ? 0 : pageList.size();
    }

    public List<PageBean> getPageInfoList() {
        return pageList;
    }

    public PageBean getCurrentPageInfo() {
        return getPageInfo(currentPageIndex);
    }
    
    public PageBean getPageInfo(int index) {
        if(pageList == null) return null;
        // There is no bounds check; an index outside the list throws from List.get.
        return pageList.get(index);
    }

    /**
     * 通知加载新的Y位置
     *
     * @param yPos 新的Y轴位置
     */
    public void yScrollTo(float yPos) {
        scrollY = yPos;
        // Stored under -1 when there are no pages.
        scrollOffsets.put(getCurrentPid(), yPos);
        
        if(listening && operateListener != null) {
            operateListener.gotoPage(currentPage(), currentSubPageIndex, hasDrawables, scrollY, WBConfig.cmdPPTRatio);
        }
    }

    public void release() {
        clear();
        context = null;
    }

    /**
     * Resets both static counters, so pids start over for every instance; listening and drawnPids
     * are left as they are.
     */
    public void clear() {
        currentPageIndex = 0;
        currentSubPageIndex = 0;
        nextIllustrationPid = 10002;
        nextPagePid = 1;
        pageList.clear();
        drawDataCacher.clear();
        pidList.clear();
        scrollOffsets.clear();
        // The pids start again, so no page counts as having its image yet.
        imagePids.clear();
        hasDrawables= false;
        hasSubPages = false;
    }

    /**
     * 只保留列表开头大于白板pid界限的pid
     */
    private void trimPidList() {
        // Uses the same leading-run rule as the partial reset in addPageDatas.
        if(pidList == null) return;
        List<Integer> integers = new ArrayList<>();
        for (Integer pid : pidList) {
            if(null == pid) continue;
            if(pid > WBConfig.WHITEBOARD_PID) {
                integers.add(pid);
            } else {
                break;
            }
        }
        this.pidList = integers;
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        this.pageChangeListener = l;
    }
}
