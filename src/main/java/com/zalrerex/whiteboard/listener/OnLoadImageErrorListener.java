/*
 * Single callback reporting an error code and message for a page id and sub-page index.
 */
package com.zalrerex.whiteboard.listener;

/**
 * 页面图片加载失败监听
 */
public interface OnLoadImageErrorListener {

    void error(int pid, int subPageIndex, String errorCode, String errorMsg);
}
