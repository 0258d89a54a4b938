/*
 * Text item placed at unscaled coordinates and drawn at those coordinates times scaleRatio.
 * textSize is held unscaled while the paint carries textSize * scaleRatio. Each draw also records
 * textRegion, the text's bounding box, using StaticLayout on API 23 and above and a manual line
 * split below that. encode and decode carry the escaped text, color, size, flags and position as a
 * pipe-separated string.
 */
package com.zalrerex.whiteboard.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zalrerex.common.utils.ColorUtils;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.util.StringUtil;

public class CText extends CDrawable {
    private String text; //文本内容

    /**
     * Both setTextSize and setScaleRatio push textSize * scaleRatio to the paint; for example, 20
     * at ratio 1.5 gives 30.
     */
    public float textSize; //字体大小

    //文本坐标，初始坐标为0，0
    private float xCoords = 0;
    private float yCoords = 0;

    /**
     * Only draw fills this region, so it stays empty until the first draw.
     */
    private RectF textRegion;   //文本边框

    /**
     * @param text 文本内容
     * @param x    文本x坐标
     * @param y    文本y坐标
     */
    public CText(String text, float x, float y) {
        this();
        setText(text);
        setYcoords(y);
        setXcoords(x);
    }

    public CText() {
        // A TextPaint is required because draw casts mPaint to TextPaint for StaticLayout.
        mPaint = new TextPaint();
        textRegion = new RectF();
        setDrawType(DrawType.DRAW_TEXT_MODE);//设置绘制类型
        initPaint();
    }

    /**
     * @param context 上下文
     * @param text    文本内容
     * @param x       文本x坐标
     * @param y       文本y坐标
     * @param paint   文本画笔
     */
    public CText(Context context, String text, float x, float y, Paint paint) {
        this(text, x, y);
        // The given paint is copied into a new TextPaint, keeping its text size. initPaint then
        // runs again to apply the typeface, fill style and antialiasing to the copy.
        mPaint = new TextPaint(paint);
        initPaint();
    }

    private void initPaint() {
        Typeface myFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        mPaint.setTypeface(myFont);
        mPaint.setStyle(Paint.Style.FILL);//形状
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
    }

    /**
     * 设置文本值
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 获取文本值
     */
    public String getText() {
        return text;
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float textsize) {
        this.textSize = textsize;
        mPaint.setTextSize(this.textSize * scaleRatio);
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setScaleRatio(float scaleRatio) {
        // Only a real change sets ratioChange and rescales the paint. A textSize of -1 skips the
        // paint update.
        if(this.scaleRatio != scaleRatio){
            ratioChange = true;
            this.scaleRatio = scaleRatio;
            if(mPaint != null && textSize != -1) {
                mPaint.setTextSize(this.textSize * scaleRatio);
            }
        }
    }

    /**
     * 设置文本x坐标
     */
    public void setXcoords(float xcoords) {
        this.xCoords = xcoords;
    }

    /**
     * 设置文本y坐标
     */
    public void setYcoords(float ycoords) {
        this.yCoords = ycoords;
    }

    /**
     * 获取文本x坐标
     */
    public float getXcoords() {
        return xCoords;
    }

    /**
     * 获取文本y坐标
     */
    public float getYcoords() {
        return yCoords;
    }

    @Override
    public void draw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 23) {
            canvas.save();
            // Moving the canvas to the scaled position lets the layout draw from its own origin.
            // restore undoes the move for later drawing.
            canvas.translate(xCoords * scaleRatio, yCoords * scaleRatio);
            // The layout width is the full canvas width measured from the translated origin, so
            // only lines wider than the canvas wrap.
            StaticLayout staticLayout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), (TextPaint)mPaint, canvas.getWidth()).build();//兼容23以上版本
            staticLayout.draw(canvas);
            int lineCount = staticLayout.getLineCount();
            textRegion.setEmpty();
            textRegion.left = getXcoords() + staticLayout.getLineLeft(0);
            textRegion.top = getYcoords() + staticLayout.getLineTop(0);
            // 遍历内容的每一行，获取每一行的右侧坐标
            for (int i = 0; i < lineCount; i++) {
                // textRegion was just emptied, so the right edge starts at 0 and grows to the
                // widest line.
                textRegion.right = Math.max(textRegion.right, staticLayout.getLineRight(i));
            }
            // Right and bottom are divided by scaleRatio to return to unscaled units. With x 100,
            // ratio 2 and a widest line ending at 300, right becomes 250.
            textRegion.right = getXcoords() + textRegion.right / scaleRatio;
            textRegion.bottom = getYcoords() + staticLayout.getLineBottom(lineCount - 1) / scaleRatio;
            canvas.restore();
        } else {
            //处理兼容问题
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // Line spacing spans the font's full top-to-bottom extent plus leading, and
            // drawMultiLine reuses it for every line.
            float lineHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
            String content = getText();
            if(mPaint != null && textRegion != null && !TextUtils.isEmpty(content)){
                String[] contents = content.split("\n");
                float lastLineOffset = 0;	// 记录最后一行pos的y坐标
                String maxWidthText = "";	// 记录最长一行的字符串
                for(int i = 0 ; i < contents.length ; i++){
                    lastLineOffset = i * lineHeight;
                    // The longest line is chosen by character count, and its measured bounds set
                    // the width of the whole region.
                    maxWidthText = maxWidthText.length() < contents[i].length() ? contents[i] : maxWidthText;
                }
                Rect rect = new Rect();
                mPaint.getTextBounds(maxWidthText, 0, maxWidthText.length(), rect);
                int width = rect.left + rect.width();
                // Glyph height is counted once per line and added to the last line's offset. Two
                // lines with a glyph height of 20 and lineHeight 25 give 40 + 25 = 65.
                int height = (int)(rect.height() * contents.length + lastLineOffset);

                textRegion.left = (int)getXcoords();
                textRegion.top = (int)getYcoords();
                textRegion.right = textRegion.left + width;
                textRegion.bottom = textRegion.top + height;
            }
            // fontMetrics.top is negative, so subtracting it moves the first baseline down until
            // the top of the first line sits at yCoords.
            drawMultiLine(getText(), xCoords * scaleRatio, yCoords * scaleRatio - fontMetrics.top, lineHeight, mPaint, canvas);
        }
    }

    private static void drawMultiLine(String str, float x, float y, float lineHeight, Paint paint, Canvas canvas) {
        String[] content = str.split("\n");
        for (int i = 0; i < content.length; i++) {
            canvas.drawText(content[i], x, y + lineHeight * i, paint);
        }
    }

    public RectF getTextRegion() {
        if(textRegion == null){
            return new RectF();
        }
        return textRegion;
    }

    /**
     * The font scale factor is written as 1, so decode keeps textSize apart from truncating it to
     * an int. The trailing 0 is the encoding flag that decode treats as escaped text, so '%' and
     * '|' go out as %25 and %7C, which StringUtil.unescape turns back.
     */
    @Override
    public String encode() {
        int color = ColorUtils.android2Web(mPaint.getColor());
        int isShow = this.getIsShow() ? 1 : 0;
        int isClear = 1;
        int fontSize = 1;
        String linePos = fontSize + "," +0+"," + 0 + "," + 1;

        return new StringBuilder().append(id).append("|")
                .append(this.getText().replace("%", "%25").replace("|", "%7C")).append("|")       //内容
                .append(color).append("|")        //颜色信息
                .append(this.textSize).append("|")        //字体大小
                .append(isShow).append("|")               //是否显示
                .append(isClear).append("|")              //清除标识
                .append(linePos).append(",")              //字号系数及排版参数
                .append(xCoords + WBConfig.translate_x).append(",")          //x
                .append(yCoords + WBConfig.translate_y).append("|")          //y
                .append(0).toString();                             //编码格式
    }


    /*参数约定 params
     [0]: id
     [1]: 文本内容
     [2]: 颜色
     [3]: 字号大小
     [4]: 是否显示
     [5]: 是否可清除
     [6]: 字号系数,排版参数...,x,y
     [7]: 编码格式
     */
    @Override
    public void decode(String data) throws IllegalArgumentException {
        String[] params = data.split("\\|");
        if (params == null || (params != null && params.length < 8)) {
            throw new IllegalArgumentException();
        }
        String id = params[0];
        String text = params[1];
        int color = StringUtil.getInt(params[2]);
        int isShow = StringUtil.getInt(params[4]);
        StringUtil.getInt(params[5]); //是否可清除
        String[] position_params = null;
        if(!TextUtils.isEmpty(params[6])){
            position_params = params[6].split(",");
        }
        int encodeType = StringUtil.getInt(params[7]); //编码格式
        //编码
        if(encodeType == 0){
            // Text is unescaped only when the encoding flag is 0, which is the flag encode writes.
            text = StringUtil.unescape(text);
        }
        if(!TextUtils.isEmpty(text)){
            //统一换行符
            text = text.replace("\r\n", "\n");
            text = text.replace("\r", "\n");
        }
        textSize = StringUtil.getFloat(params[3]);
        // The position field needs at least six values: the scale factor is the first, and x and y
        // are the fifth and sixth, matching encode's "1,0,0,1" followed by x,y. Without them, the
        // old coordinates stay and textSize keeps its fraction.
        if(position_params != null && position_params.length >= 6){
            float fontSizeScale = StringUtil.getFloat(position_params[0]);//字号缩放系数

            float x = StringUtil.getFloat(position_params[4]);
            float y = StringUtil.getFloat(position_params[5]);
            // A size of 15.5 with factor 1 becomes 15.
            textSize = (int)(textSize * fontSizeScale);
            setYcoords(y);
            setXcoords(x);
        }
        setText(text);
        setColor(ColorUtils.webToAndroid(color));
        setIsShow((isShow == 1));
        setId(id);
        // Set last so the paint receives the final size times scaleRatio.
        setTextSize(textSize);
    }

    @Override
    public void transfer() {
        setIsClear(true);
    }
}
