/*
 * Single callback that is handed a PageDetailsBean when the implementer is told of a page change.
 */
package com.zalrerex.whiteboard.listener;

import com.zalrerex.whiteboard.model.PageDetailsBean;

/**
 * 页面切换监听
 */
public interface OnPageChangeListener {

    void onPageChange(PageDetailsBean pageDetailsBean);
}
