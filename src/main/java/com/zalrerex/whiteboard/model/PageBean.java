/*
 * Describes one board page: either a document with several sub-page URLs or a plain whiteboard,
 * plus optional illustration URLs, a thumbnail, a name, a color, a pid and a fill flag. The type
 * is derived from docUrlList alone: when it is null or empty the page is WHITEBOARD, otherwise
 * PPT. URL lookup prefers the document URLs and falls back to the illustration list.
 */
package com.zalrerex.whiteboard.model;

import java.util.ArrayList;
import java.util.List;

public class PageBean {
    private String thumbUri;
    private int pid;
    private String name;
    private int color;
    private List<String> docUrlList;
    //多张插图时,单独放置,区别于多页PPT资料
    private List<String> pictureUrlList;
    private boolean fill;   //是否铺满整个画板;

    /**
     * pid stays 0 and fill stays false until their setters are called, and pictureUrlList stays
     * null.
     */
    public PageBean(List<String> urlList, String thumbUri, String name, int color){
        this.docUrlList = urlList;
        this.name = name;
        this.color = color;
        this.thumbUri = thumbUri;
    }

    public Type getType(){
        return null == docUrlList || docUrlList.isEmpty() ? Type.WHITEBOARD : Type.PPT;
    }

    public List<String> getDocUrlList() {
        return docUrlList;
    }

    public void addPictureUrlList(List<String> pictureUrlList) {
        this.pictureUrlList = pictureUrlList;
    }

    public boolean isIllustration() {
        return pictureUrlList != null && pictureUrlList.size() > 0;
    }

    public void setIsFill(boolean isFill){
        this.fill = isFill;
    }

    public boolean getFill(){
        return fill;
    }

    public String getUrl() {
        return getUrl(0);
    }

    /**
     * A non-empty docUrlList is indexed directly, and pictures are used only when it is null or
     * empty. A position equal to the picture count returns an empty string.
     */
    public String getUrl(int position){
        if (docUrlList != null && docUrlList.size() != 0) {
            return docUrlList.get(position);
        } else {
            return pictureUrlList != null && pictureUrlList.size() != position ? pictureUrlList.get(position) : "";
        }
    }

    /**
     * A null list counts as one page, but an empty list gives 0.
     */
    public int getSubPageSize(){
        return docUrlList == null ? 1 : docUrlList.size();
    }

    public void setDocUrlList(ArrayList<String> docUrlList) {
        this.docUrlList = docUrlList;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public enum Type{
        PPT,            //PPT文件类型
        WHITEBOARD      //白板类型
    }
}
