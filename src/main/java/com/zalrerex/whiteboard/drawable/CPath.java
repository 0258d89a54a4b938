/*
 * Freehand stroke kept in two forms: an Android Path in scaled view coordinates, used for drawing,
 * and originalDrawList, which holds unscaled points as comma-joined strings and is used for
 * encoding. Local drawing goes through moveTo, lineTo and quadTo, which fill both forms at once. A
 * received stroke goes through decode, which stores command tokens in drawList. draw then builds
 * the Path from those tokens through buildPath, and transfer turns the same tokens into
 * originalDrawList entries so the stroke can be encoded again.
 */
package com.zalrerex.whiteboard.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.zalrerex.common.utils.ColorUtils;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CPath extends CDrawable {
    private Path path = null;

    /**
     * Entries are "x,y" from moveTo and lineTo, or "x1,y1,x2,y2" from quadTo, all unscaled. encode
     * chooses each command letter by the entry's position in the list, not by which method added
     * it.
     */
    private List<String> originalDrawList = new ArrayList<>();

    public CPath() {
        path = new Path();
        setDrawType(DrawType.DRAW_PATH_MODE);
    }

    public CPath(Paint paint) {
        this();
        this.mPaint = paint;
    }

    /**
     * Bounds are measured on the scaled Path. A tap that adds moveTo(10,10) and lineTo(12,13) at
     * scaleRatio 1 spans 2 by 3, which is under 8 in both directions.
     */
    public boolean rectIsLessTouch() {
        if (path == null)   return false;

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        return rectF.right - rectF.left < 8 && rectF.bottom - rectF.top < 8;
    }

    @Override
    public void draw(Canvas canvas) {
        // Building first lets a decoded stroke, whose Path is still empty, get its geometry on its
        // first draw.
        buildPath();
        canvas.drawPath(path, mPaint);
    }

    public void lineTo(float x, float y) {
        originalDrawList.add(x + "," + y);
        path.lineTo(x * scaleRatio, y * scaleRatio);
    }

    public void moveTo(float x, float y) {
        originalDrawList.add(x + "," + y);
        path.moveTo(x * scaleRatio, y * scaleRatio);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        originalDrawList.add(x1 + "," + y1 + "," + x2 + "," + y2);
        path.quadTo(x1 * scaleRatio, y1 * scaleRatio, x2 * scaleRatio, y2 * scaleRatio);
    }

    public void reset() {
        path.reset();
    }

    public void buildPath() {
        // A Path already built at the current ratio is reused. A stroke drawn through moveTo and
        // lineTo is non-empty, so it also stops here unless ratioChange is set. With no drawList
        // tokens, the next line leaves both the Path and ratioChange as they are.
        if(!ratioChange && !path.isEmpty()) return;
        if(drawList == null || drawList.size() <= 0)  return;
        ratioChange = false;
        reset();
        int length = drawList.size();
        // Tokens are read as a command letter followed by its numbers. For
        // ["M","1","2","C","3","4","5","6","L","7","8"] the index goes 0, 3, 8, 11. A command with
        // too few trailing tokens falls to the else branch, which, like any unknown token,
        // advances by one.
        for (int i = 0; i < length; ) {
            if (drawList.get(i).equals("M") && i <= length - 3) { // 1个点
                path.moveTo(toScaledFloat(drawList.get(i + 1)), toScaledFloat(drawList.get(i + 2)));
                i += 3;
            } else if (drawList.get(i).equals("L") && i <= length - 3) { // 1个点
                path.lineTo(toScaledFloat(drawList.get(i + 1)), toScaledFloat(drawList.get(i + 2)));
                i += 3;
            } else if (drawList.get(i).equals("C") && i <= length - 5) { // 2个点
                path.quadTo(toScaledFloat(drawList.get(i + 1)),toScaledFloat(drawList.get(i + 2)),
                        toScaledFloat(drawList.get(i + 3)),toScaledFloat(drawList.get(i + 4)));
                i += 5;
            } else {    // 0个点
                i++;
            }
        }
    }

    private float toScaledFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return Float.parseFloat(value) * scaleRatio;
    }

    @Override
    public String encode() {
        // id|color|wight|isShow|M,x,y,C,x,y,L,x,y|alpha
        int color = ColorUtils.android2Web(mPaint.getColor());
        StringBuilder sb = new StringBuilder();
        sb.append(id + "|" + color + "|" + (Math.round(strokeWidth)) + "|" + ((isShow ? 1 : 0)) + "|");
        // The first entry is written as M. The second and last entries are written as L using
        // their first two numbers, and every other entry is written as C with four numbers.
        // Entries "0,0", "1,1", "2,2,3,3", "4,4" with zero translation give
        // M,0.0,0.0,L,1.0,1.0,C,2.0,2.0,3.0,3.0,L,4.0,4.0.
        for(int i = 0; i < originalDrawList.size(); i++){
            String point = originalDrawList.get(i);
            String[] points = point.split(",");
            if(i == 0){
                sb.append("M," + (Float.parseFloat(points[0]) + WBConfig.translate_x ) + "," + (Float.parseFloat(points[1]) + WBConfig.translate_y));
            }else if(i != originalDrawList.size() - 1 && i != 1){
                sb.append(",C," + (Float.parseFloat(points[0]) + WBConfig.translate_x)+ "," + (Float.parseFloat(points[1]) + WBConfig.translate_y) +
                        ","+ (Float.parseFloat(points[2]) + WBConfig.translate_x)+ "," + (Float.parseFloat(points[3]) + WBConfig.translate_y));
            }else{
                sb.append(",L," + (Float.parseFloat(points[0]) + WBConfig.translate_x) + "," + (Float.parseFloat(points[1]) + WBConfig.translate_y));
            }
        }
        // Alpha goes out as a 0–1 fraction, which decode turns back into 0–255.
        sb.append("|" + (mPaint.getAlpha() / 255f));
        return sb.toString();

    }

    @Override
    public void decode(String data) throws IllegalArgumentException {
        // id|color|wight|isShow|M,x,y,C,x,y,L,x,y|alpha
        String[] params = data.split("\\|");
        // At least five fields are required. Alpha is then read from whichever field comes last.
        if (params == null || (params != null && params.length < 5)) {
            throw new IllegalArgumentException();
        }
        float strokeWidth = StringUtil.getFloat(params[2]);
        int color = StringUtil.getInt(params[1]);
        String id = params[0];
        int isShow = StringUtil.getInt(params[3]);
        int alpha = convertAlpha(params[params.length - 1]);
        String[] list = null;
        String pointString = params[4];
        if (!TextUtils.isEmpty(pointString)) {
            list = pointString.split(",");
        }

        setColor(ColorUtils.webToAndroid(color));
        setAlpha(alpha);
        setIsShow((isShow == 1));
        setId(id);
        setStrokeWidth(strokeWidth);
        // An empty point field keeps the existing drawList. decode never fills originalDrawList;
        // transfer does that.
        if (list!= null && list.length > 0) {
            setDrawList(Arrays.asList(list));
        }
    }

    @Override
    public void transfer() {
        List<String> list = drawList;
        if (list != null && list.size() > 0) {
            int length = list.size();
            for (int i = 0; i < length;) {
                if (list.get(i).equals("M") && i <= length - 3) { // 1个点
                    // When this M comes right after another M command, the entry that earlier move
                    // added is removed, so a run of moves leaves only its last point.
                    if(i > 2 && list.get(i - 3).equals("M")){
                        if(originalDrawList.size() > 0){
                            originalDrawList.remove(originalDrawList.size() - 1);
                        }
                    }
                    originalDrawList.add(list.get(i + 1) + "," + list.get(i + 2));
                    i += 3;
                } else if (list.get(i).equals("L") && i <= length - 3) { // 1个点
                    originalDrawList.add(list.get(i + 1) + "," + list.get(i + 2));
                    i += 3;
                } else if (list.get(i).equals("C") && i <= length - 5) { // 2个点
                    originalDrawList.add(list.get(i + 1) + "," + list.get(i + 2) +
                            "," + list.get(i + 3) + "," + list.get(i + 4));
                    i += 5;
                } else {    // 0个点
                    i++;
                }
            }

        }
    }

    public List<String> getOriginalDrawList(){
        return originalDrawList;
    }
}
