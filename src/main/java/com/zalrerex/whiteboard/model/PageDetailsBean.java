/*
 * Holds the position details of a board page: whether it is a long page, the current page index
 * and the total page count. toString prints all three fields.
 */
package com.zalrerex.whiteboard.model;

public class PageDetailsBean {
    private boolean longPage;
    private int currentPage;
    private int totalPage;

    /**
     * Values are stored as given, and nothing checks that currentPage lies within totalPage.
     */
    public PageDetailsBean(boolean longPage, int currentPage, int totalPage){
        this.longPage = longPage;
        this.currentPage = currentPage;
        this.totalPage = totalPage;
    }

    public boolean isLongPage() {
        return longPage;
    }

    public void setLongPage(boolean longPage) {
        this.longPage = longPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public String toString() {
        return "PageDetailsBean{" +
                "isLongPage=" + longPage +
                ", currentPage=" + currentPage +
                ", totalPage=" + totalPage +
                '}';
    }
}
