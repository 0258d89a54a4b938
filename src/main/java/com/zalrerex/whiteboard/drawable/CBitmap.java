/*
 * Image item that is built asynchronously. The static create parses a pipe-separated command,
 * loads the bitmap through ImageLoader, and then calls OnBitmapLoadListener.complete with a ready
 * CBitmap, or calls failure. In the command's matrix, a translation of -1,-1 centres the image in
 * the 800x600 container and -2,-2 fits it and centres it. draw rebuilds the Matrix from
 * matrixValue times scaleRatio and draws a copy resized to width by height, so all four must be
 * set first. encode writes a p-prefixed id, the url and a scale-and-translation matrix.
 */
package com.zalrerex.whiteboard.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;
import com.zalrerex.whiteboard.config.DrawType;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.presenter.watch.ImageLoader;
import com.zalrerex.whiteboard.util.StringUtil;

/**
 * 功能描述：图片绘制类
 */
public class CBitmap extends CDrawable {
    private Bitmap bitmap;
    /**
     * Six affine entries in Android Matrix order (scaleX, skewX, transX, skewY, scaleY, transY);
     * updateMatrix appends the 0, 0, 1 bottom row.
     */
    private float[] matrixValue;
    private String url;
    private Matrix matrix;

    /**
     * Set by create: the fitted ratio in fit (-2) mode, else the command's scaleX. encode writes it
     * as both scale entries, and the translation fields as the position.
     */
    private float bitmapScaleRadio;
    /**
     * Size of the copy that draw makes: the fitted size in fit mode, otherwise the loaded bitmap's
     * own size.
     */
    private int width;
    private int height;
    private float translateX;
    private float translateY;

    public CBitmap() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.RED);
        setDrawType(DrawType.DRAW_IMAGE_MODE);
    }

    public CBitmap(Bitmap bitmap, int x, int y) {
        this(bitmap, x, y, null);
    }

    public CBitmap(Bitmap bitmap, int x, int y, Paint mPaint) {
        this();
        this.bitmap = bitmap;
        setXcoords(x);
        setYcoords(y);
        setPaint(mPaint);
    }

    public void setXcoords(int x) {

    }

    public void setYcoords(int y) {

    }

    /**
     * Makes a new resized bitmap on each call; because the translation entries are also multiplied
     * by scaleRatio, position and size scale together.
     */
    public void draw(Canvas canvas) {
        updateMatrix();
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, width, height, true);
        canvas.drawBitmap(bitmap1, matrix, mPaint);
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        // Example: fit ratio 0.5 at (0, 75) with id 7 encodes as p7|url|1|1|0.5,0,0,0.5,0.0,75.0,
        // with one scale used for both axes and zeros in the skew slots.
        sb.append("p").append(id).append("|")
                .append(url).append("|")
                .append("1|").append("1|").append(bitmapScaleRadio).append(",0").append(",0,").append(bitmapScaleRadio).append(",")
                .append(translateX).append(",").append(translateY);
        return sb.toString();
    }

    @Override
    public void decode(String str) throws IllegalArgumentException {
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public float[] getMatrixValue() {
        return matrixValue;
    }

    public void setMatrixValue(float[] matrixValue) {
        this.matrixValue = matrixValue;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Reuses one Matrix object across draws and overwrites all nine values each time; matrixValue
     * must already hold six entries.
     */
    public void updateMatrix() {
        //缩放、旋转
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.setValues(new float[]{
                matrixValue[0] * scaleRatio,
                matrixValue[1] * scaleRatio,
                matrixValue[2] * scaleRatio,
                matrixValue[3] * scaleRatio,
                matrixValue[4] * scaleRatio,
                matrixValue[5] * scaleRatio,
                0, 0, 1});
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static void create(final Context context, String str, final OnBitmapLoadListener listener) {
        // The pipe is escaped because split takes a regular expression; field 4 holds the six
        // comma-separated matrix numbers.
        String[] fieldArray = str.split("\\|");
        if (fieldArray == null || fieldArray.length < 5) {   //如果指令为空或参数散列长度小于5，跳过
            return;
        }

        final CBitmap cBitmap = new CBitmap();
        String id = fieldArray[0];
        String url = fieldArray[1];
        int show = StringUtil.getInt(fieldArray[2]);
        cBitmap.setId(id);
        cBitmap.setUrl(url);
        cBitmap.setIsShow(show == 1);
        // A hidden image completes at once without loading and carries only its id, url and hidden
        // flag.
        if (show == 0) {
            if (listener != null) {
                listener.complete(cBitmap);
            }
            return;
        }

        String[] m = fieldArray[4].split(",");

        // The command lists the matrix as scaleX, skewY, skewX, scaleY, tx, ty, and this reorders
        // it into Android Matrix order. Translations go through Float.parseFloat and are truncated
        // to int, so non-numeric text throws NumberFormatException, and fewer than six parts
        // throws ArrayIndexOutOfBoundsException.
        final float[] matrixValues = new float[]{StringUtil.getFloat(m[0]), StringUtil.getFloat(m[2]), //scaleX, skewX
                (int) Float.parseFloat(m[4]), StringUtil.getFloat(m[1]), //translationX, skewY
                StringUtil.getFloat(m[3]), (int) Float.parseFloat(m[5]) //scaleY, translationY
        };
        // Captured before the callback can overwrite matrixValues, so the checks below still see
        // the raw -1 or -2 markers.
        final float translateX = matrixValues[2];
        final float translateY = matrixValues[5];


        ImageLoader.loadImage(context, url, WBConfig.hostGroup, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width < 0 || height < 0) {
                    return;
                }

                // Example: a 400x300 image is placed at (200, 150); on any axis where the image is
                // larger than the container, the position is clamped to 0.
                if (translateX == -1 && translateY == -1) { //居中
                    float x = (DrawType.PPTCONTAINER_WIDTH - width) / 2;
                    float y = (DrawType.PPTCONTAINER_HEIGHT - height) / 2;
                    x = x >= 0 ? x : 0;
                    y = y >= 0 ? y : 0;
                    matrixValues[2] = x;
                    matrixValues[5] = y;
                }

                // What encode sends: the command's scale and the position; fit mode replaces them.
                cBitmap.setBitmapScaleRadio(matrixValues[0]);
                cBitmap.setTranslateX(matrixValues[2]);
                cBitmap.setTranslateY(matrixValues[5]);

                // Scales by the side that meets the 800x600 container first. Example: 1600x900
                // gives ratio 0.5, size 800x450, x = 0 and y = (600−450)/2 = 75; 1000x900 is
                // narrower than 4:3 and uses the height, ratio 0.667 and size 666x600.
                if (translateX == -2 && translateY == -2) {  //自适应
                    float scaleRatio;
                    if (width * DrawType.PPTCONTAINER_HEIGHT > height * DrawType.PPTCONTAINER_WIDTH) {
                        scaleRatio = DrawType.PPTCONTAINER_WIDTH / width;
                    } else {
                        scaleRatio = DrawType.PPTCONTAINER_HEIGHT / height;
                    }
                    // The fitted size is truncated to int, which is why the 1000x900 case becomes
                    // 666 wide.
                    width = (int) (width * scaleRatio);
                    height = (int) (height * scaleRatio);

                    cBitmap.setBitmapScaleRadio(scaleRatio);

                    float x = (DrawType.PPTCONTAINER_WIDTH - width) / 2;
                    float y = (DrawType.PPTCONTAINER_HEIGHT - height) / 2;
                    x = x >= 0 ? x : 0;
                    y = y >= 0 ? y : 0;
                    cBitmap.setTranslateX(x);
                    cBitmap.setTranslateY(y);
                    matrixValues[2] = x;
                    matrixValues[5] = y;
                }


                // Only here does the item gain a bitmap, size and matrix, so listeners always
                // receive one that is ready to draw.
                cBitmap.setBitmap(bitmap);
                cBitmap.setWidth(width);
                cBitmap.setHeight(height);
                cBitmap.setMatrixValue(matrixValues);
                // Replaces the constructor's paint; setPaint also recomputes strokeWidth from it.
                cBitmap.setPaint(new Paint());
                if (listener != null) {
                    listener.complete(cBitmap);
                }
            }

            @Override
            public void onLoad(Target target) {
            }

            @Override
            public void onLoadItemFail(String url, String msg) {
            }

            @Override
            public void onLoadFail(String url, String msg, Drawable drawable) {
                if (listener != null) {
                    listener.failure(url, msg);
                }
            }
        });
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getBitmapScaleRadio() {
        return bitmapScaleRadio;
    }

    public void setBitmapScaleRadio(float bitmapScaleRadio) {
        this.bitmapScaleRadio = bitmapScaleRadio;
    }

    public interface OnBitmapLoadListener {
        void complete(CBitmap cBitmap);

        void failure(String url, String msg);
    }
}
