/*
 * Caches drawables for each page in four sparse maps, keyed by page number: drawn strokes, images,
 * undo entries and redo entries. Each add and remove method goes through replaceDrawable, which
 * matches entries by id and keeps a drawable only when its isShow flag is set, so the same call
 * can update an entry or delete it. The getters create the lists lazily and return them live, so
 * callers see later changes. clearPpt drops pages keyed below WBConfig.WHITEBOARD_PID, while clear
 * and release drop every page.
 */
package com.zalrerex.whiteboard.model;

import android.support.v4.util.SparseArrayCompat;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CDrawableGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 绘制数据缓存类
 */
public class DrawDataCacher {
    /**
     * Lists enter these maps only through the getters below, and each getter stores a
     * CopyOnWriteArrayList.
     */
    private SparseArrayCompat<List<CDrawable>> drawData = new SparseArrayCompat<>();
    private SparseArrayCompat<List<CDrawable>> imageData = new SparseArrayCompat<>();
    private final SparseArrayCompat<List<CDrawable>> undoData = new SparseArrayCompat<>();
    private final SparseArrayCompat<List<CDrawable>> redoData = new SparseArrayCompat<>();

    /**
     * 添加图片链接
     */
    public boolean addImageData(int page, CDrawable drawable) {
        // Returns true even for a null drawable, because replaceDrawable then does nothing.
        replaceDrawable(drawable, getWhiteboardImageData(page));
        return true;
    }

    /**
     * 添加画笔数据
     */
    public boolean addDrawData(int page, CDrawable drawable) {
        if (drawable == null) return false;

        List<CDrawable> drawableList = getWhiteboardDrawData(page);

        // A group is never stored as a whole: each member is merged into the page list on its own,
        // so later lookups match the members' ids.
        if (drawable instanceof CDrawableGroup) {
            CDrawableGroup group = (CDrawableGroup) drawable;
            List<CDrawable> drawableGrp = group.getDrawablesList();
            if (drawableGrp == null) return true;

            for (CDrawable aDrawableGrp : drawableGrp) {
                replaceDrawable(aDrawableGrp, drawableList);
            }
        } else {
            replaceDrawable(drawable, drawableList);
        }

        return true;
    }

    /**
     * 删除画笔数据
     */
    public boolean removeDrawData(int page, CDrawable drawable) {
        // Removal also goes through replaceDrawable: the entry with the same id is dropped, and it
        // is put back only when drawable.getIsShow() is true.
        if (drawable == null) return false;

        List<CDrawable> drawableList = getWhiteboardDrawData(page);

        if (drawable instanceof CDrawableGroup) {
            CDrawableGroup group = (CDrawableGroup) drawable;
            List<CDrawable> drawableGrp = group.getDrawablesList();
            if (drawableGrp == null) return true;

            for (CDrawable aDrawableGrp : drawableGrp) {
                replaceDrawable(aDrawableGrp, drawableList);
            }
        } else {
            replaceDrawable(drawable, drawableList);
        }

        return true;
    }

    /**
     * 添加可以撤销的画笔数据
     */
    public boolean addUndoDrawData(int page, CDrawable drawable) {
        replaceDrawable(drawable, getUndoWhiteboardDrawData(page));
        return true;
    }

    /**
     * 删除可以撤销的画笔数据
     */
    public boolean removeUndoDrawDate(int page, CDrawable drawable) {
        replaceDrawable(drawable, getUndoWhiteboardDrawData(page));
        return true;
    }

    /**
     * 添加可以重做的画笔数据
     */
    public boolean addRedoDrawData(int page, CDrawable drawable) {
        List<CDrawable> redoDrawableList = getRedoWhiteboardDrawData(page);

        // Combined with the loop below, a shown drawable is replaced and then removed by id, so it
        // leaves the list. A hidden one is removed and then appended at the end, so the redo list
        // holds only hidden drawables, in order of arrival.
        replaceDrawable(drawable, redoDrawableList);
        // getRedoWhiteboardDrawData never returns null, so only a null drawable leads to false.
        if(drawable == null || redoDrawableList == null){
            return false;
        }

        // Removing inside this for-each loop does not throw, because CopyOnWriteArrayList
        // iterators read a snapshot.
        for (CDrawable d : redoDrawableList) {
            if(d.getId().equals(drawable.getId())){
                redoDrawableList.remove(d);
                break;
            }
        }

        if(drawable.getIsShow()){
            return true;
        }
        redoDrawableList.add(drawable);
        return true;
    }

    /**
     * 删除可以重做的画笔数据
     */
    public boolean removeRedoDrawData(int page, CDrawable drawable) {
        // Same steps and same result as addRedoDrawData.
        List<CDrawable> redoDrawableList = getRedoWhiteboardDrawData(page);

        replaceDrawable(drawable, redoDrawableList);
        if(drawable == null || redoDrawableList == null){
            return false;
        }

        for (CDrawable d : redoDrawableList) {
            if(d.getId().equals(drawable.getId())){
                redoDrawableList.remove(d);
                break;
            }
        }

        if(drawable.getIsShow()){
            return true;
        }
        redoDrawableList.add(drawable);
        return true;
    }

    /**
     * 清除画笔绘制数据
     */
    public boolean clearPageDrawData(int page) {
        // Clearing the drawn data also empties the page's undo and redo lists, but the image list
        // stays intact.
        clearPageList(page, drawData);
        clearPageList(page, undoData);
        clearPageList(page, redoData);
        return true;
    }

    /**
     * 清除页面图片数据
     */
    public boolean clearPageImageData(int page) {
        clearPageList(page, imageData);
        return true;
    }

    private static void clearPageList(int page, SparseArrayCompat<List<CDrawable>> dataList) {
        // The list is emptied in place and its key is kept, so lists already handed out by the
        // getters become empty too.
        List<CDrawable> drawables = dataList.get(page);
        if (drawables != null && drawables.size() > 0) {
            drawables.clear();
        }
    }

    /**
     * 替换数据
     */
    private static void replaceDrawable(CDrawable drawable, List<CDrawable> drawableList) {
        // Entries are matched by getId(), and only the first match counts. Given [A,B,C] and a
        // shown B' with B's id, the result is [A,B',C]; a hidden B' gives [A,C]; a shown drawable
        // with a new id is appended.
        if (drawable == null || drawableList == null) {
            return;
        }
        int index = -1;
        CDrawable old;
        for (int i = 0; i < drawableList.size(); i++) {
            old = drawableList.get(i);

            if (old.getId().equals(drawable.getId())) {
                index = i;
                drawableList.remove(old);
                break;
            }
        }
        //在显示的列表中添加数据
        if (drawable.getIsShow()) {
            // index holds the removed entry's position, so a replacement keeps the same place in
            // the list.
            if (index == -1) {
                drawableList.add(drawable);
            } else {
                drawableList.add(index, drawable);
            }
        }
    }

    /**
     * 获取页面绘制数据
     */
    public List<CDrawable> getWhiteboardDrawData(int page) {
        List<CDrawable> drawableList = drawData.get(page);
        if (drawableList == null) {
            // The list is created on first access and stored, so each later call for this page
            // returns the same live list.
            drawableList = new CopyOnWriteArrayList<>();
            drawData.put(page, drawableList);
        }

        return drawableList;
    }

    /**
     * 获取可以撤销的页面绘制数据
     */
    public List<CDrawable> getUndoWhiteboardDrawData(int page) {
        List<CDrawable> drawableList = undoData.get(page);
        if (drawableList == null) {
            drawableList = new CopyOnWriteArrayList<>();
            undoData.put(page, drawableList);
        }

        return drawableList;
    }

    /**
     * 获取可以重做的页面绘制数据
     */
    public List<CDrawable> getRedoWhiteboardDrawData(int page) {
        List<CDrawable> drawableList = redoData.get(page);
        if (drawableList == null) {
            drawableList = new CopyOnWriteArrayList<>();
            redoData.put(page, drawableList);
        }

        return drawableList;
    }

    /**
     * 获取页面图片链接数据
     */
    public List<CDrawable> getWhiteboardImageData(int page) {
        List<CDrawable> drawableList = imageData.get(page);

        if (drawableList == null) {
            drawableList = new CopyOnWriteArrayList<>();
            imageData.put(page, drawableList);
        }

        return drawableList;
    }

    /**
     * 判断页面是否有绘制数据
     */
    public boolean hasPageDrawData(int page) {
        // Reads without creating a list, so asking about an unseen page adds no entry.
        List<CDrawable> drawableList = drawData.get(page);

        return drawableList != null && drawableList.size() > 0;
    }

    /**
     * Drops every page from all four maps, but lists already returned by the getters keep their
     * contents.
     */
    public void clear() {
        imageData.clear();
        drawData.clear();
        undoData.clear();
        redoData.clear();
    }

    /**
     * 清除所有PPT，保留白板
     */
    public void clearPpt(){
        removeStalePages(imageData);
        removeStalePages(drawData);
        removeStalePages(undoData);
        removeStalePages(redoData);
    }

    /**
     * 移除PPT页，保留白板页
     */
    private static void removeStalePages(SparseArrayCompat<List<CDrawable>> list){
        if(list == null || list.size() == 0){
            return;
        }

        int key;
        // Keys stay in ascending order, and after a removal the next entry moves into index i, so
        // i-- re-reads that slot instead of skipping it. With keys a<b<WHITEBOARD_PID plus one key
        // above it, a is removed, b moves to index 0 and is removed next, and the last key is
        // kept.
        for(int i = 0;i < list.size();i++){
            key = list.keyAt(i);
            if(key < WBConfig.WHITEBOARD_PID){
                list.remove(key);
                i--;
            }
        }
    }

    public void release(){
        clear();
    }
}
