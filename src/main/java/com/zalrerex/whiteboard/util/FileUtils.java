/*
 * Maps image URLs and playback resources to files under the app's folder on external storage,
 * creating directories as needed, and rotates bitmaps by their EXIF orientation. SD_ROOT_PATH and
 * appPackageName build both getApkRootPath and RECORDRES_PATH, but RECORDRES_PATH is fixed when
 * the class loads.
 */
package com.zalrerex.whiteboard.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * @description 文件工具类，处理一些和文件相关的操作
 */
public class FileUtils {
    public static String SD_ROOT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private static String appPackageName = "com.example.liveapp";//默认应用包名

    private static String apkRootDir = SD_ROOT_PATH + "/" + appPackageName;


    /**
     * Under the app's folder on external storage, like apkRootDir.
     */
    public static String RECORDRES_PATH = SD_ROOT_PATH + "/" + appPackageName + "/save/";

    /**
     * One Matrix is shared by every setImageRoate call; setRotate overwrites its previous state
     * each time.
     */
    private static Matrix rotateMatrix = new Matrix();

    public static String getApkRootPath(){
        if (!TextUtils.isEmpty(appPackageName)) {
            apkRootDir = SD_ROOT_PATH + "/" + appPackageName;
        }

        return apkRootDir;
    }

    public static File getImageSaveFile(String imgPath){//图片Url

        if (!TextUtils.isEmpty(imgPath)) {
            if (imgPath.contains(".com") && imgPath.contains("/")) {//是网络地址
                if (hasParentSegment(imgPath.substring(imgPath.indexOf(".com") + 4))) {
                    return null;
                }
                String pathDir = getApkRootPath() + imgPath.substring(imgPath.indexOf(".com") + 4,
                        imgPath.lastIndexOf("/"));
                File fImg = new File(pathDir);
                if (!fImg.exists()) {
                    fImg.mkdirs();
                }

                String sImagePath = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());//获取图片名
                return new File(fImg, sImagePath);
            } else {
                // Any other non-empty string is used as a local path unchanged.
                return new File(imgPath);
            }
        }

        return null;
    }

    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取离线回放资源保存type和roomId的文件
     */
    public static File getPlaybackResDirFile(String type,String roomId){

        // For type "img" and roomId "42", this is RECORDRES_PATH + "img/42", created with its
        // parents if missing.
        String recordRespath = RECORDRES_PATH + type + File.separator + roomId;
        File resFile = new File(recordRespath);
        if (!resFile.exists()) {
            resFile.mkdirs();
        }
        return resFile;
    }

    public static Bitmap setImageRoate(String imgPath,Bitmap bitmap) {
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            int angle = 0;

            // Only the three plain rotations set an angle; undefined, normal and flip orientations
            // leave 0 and return the bitmap untouched.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

            if(angle != 0) {
                rotateMatrix.setRotate(angle);
                // Returns a new rotated bitmap, with width and height swapped for 90 and 270. An
                // unreadable file logs the IOException and returns the input bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(),
                        bitmap.getHeight(), rotateMatrix, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

}
