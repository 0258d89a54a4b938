package com.zalrerex.whiteboard.listener;

import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.model.PageBean;

/**
 * 画板操作接口
 */
public interface OnWhiteboardOperateListener {

    /**
     * 跳转到指定位置
     * @param pageBean PageBean对象（即将要显示的页）
     * @param page ppt子页码（课件第几页）
     * @param isLast 是否是末尾页（ppt有多页时使用）
     * @param widthScale 按比例寻页，宽度比例
     * @param heightScale 按比例寻页，高度比例
     */
    void gotoPage(PageBean pageBean, int page, boolean isLast, float widthScale, float heightScale);

    /**
     * 清除页面
     * @param page ppt页码
     */
    void clearPage(int page);

    /**
     * 清除ppt
     * @param pid ppt对应的id
     * @param page ppt页码
     */
    void clearPPT(int pid, int page);

    /**
     * 添加白板
     */
    void addWhiteBoard(int pid, int page);

    /**
     * 添加桌面数据
     * @param page 页码
     * @param data 要添加的数据
     */
    void addDrawData(int page, CDrawable data);

}
