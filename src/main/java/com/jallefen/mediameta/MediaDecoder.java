/*
 * Reads a local video through Android's MediaMetadataRetriever, capturing its duration string and
 * rotation at construction, and returns frames at given times in ms. decodeFrame can pass a frame
 * through the filter and blur routines of the JallefenManager singleton. Those routines take
 * padding ratios computed to fit a target aspect ratio, and afterwards the frame is turned back by
 * any video rotation. processImage applies similar filter and blur steps to a bitmap without a
 * retriever. The static thumbnail helpers map a video path to a cache file name and copy an
 * existing image there only once.
 */
package com.jallefen.mediameta;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.constant.PathHolder;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.media.log.MediaLog;
import com.jallefen.JallefenManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * android 系统 解码视频帧的类
 */
public class MediaDecoder {
    private MediaMetadataRetriever mMetadataRetriever;
    private String mFilePath;
    /**
     * Raw duration string from the metadata; extractMetadata returns null when the key is absent,
     * so this can be null.
     */
    private String mFileLength = "0"; // in ms
    /**
     * Rotation in degrees from the video metadata, used to rotate decoded frames back.
     */
    private int mRotation;

    /**
     * Throws FileNotFoundException for an empty path or a missing file. The rotation is 0 when
     * the rotation key is absent.
     */
    public MediaDecoder(String filePath) throws FileNotFoundException {
        if (TextUtils.isEmpty(filePath)) {
            throw new FileNotFoundException("Decoder file not exist:" + filePath);
        }
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException("Decoder file not exist:" + filePath);
        }

        if (mMetadataRetriever != null) {
            try {
                mMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mMetadataRetriever = new MediaMetadataRetriever();
        // Any runtime failure here, such as a rejected source or a rotation that is not a number,
        // frees the retriever before the exception propagates.
        try {
            mMetadataRetriever.setDataSource(filePath);
            mMetadataRetriever.setDataSource(file.getAbsolutePath());
            mFileLength = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            mRotation = rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    /**
     * Frees the native retriever; after this the decode methods return null.
     */
    public void release() {
        if (mMetadataRetriever != null) {
            try {
                mMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMetadataRetriever = null;
        }
    }

    public String getFileLength() {
        return mFileLength;
    }

    /**
     * 获取指定时刻的视频帧，frameTime为毫秒
     */
    public Bitmap getSqureFrame(long frameTime) {
        if (mMetadataRetriever == null) {
            MediaLog.log("VideoFrame", "getSqureFrame mMetadataRetriever-->null",true);
            return null;
        }
        // Milliseconds become microseconds, so 1500 ms asks for 1,500,000 us. OPTION_CLOSEST picks
        // the nearest frame rather than the nearest sync frame, and no filter, blur or rotation is
        // applied.
        return mMetadataRetriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    public static class FrameParam {
        /**
         * Package-private, so only code in this package can change the aspect mode passed to
         * RatioUtil.
         */
        int rationMode = 3;
        public String filterConfig = "";
        public boolean openBeauty = false;
        public boolean openBlur = true;
        public int rotation = 0;

        public FrameParam() {

        }

        public FrameParam(boolean openBlur) {
            this.openBlur = openBlur;
        }
    }

    /**
     * 获取实际视频帧，frameTime为毫秒
     */
    public Bitmap decodeFrame(long frameTime) {
        return decodeFrame(frameTime, new FrameParam());
    }

    public Bitmap decodeFrame() {
        if (mMetadataRetriever == null) {
            return null;
        }
        // With no time given, the retriever chooses which frame to return.
        return mMetadataRetriever.getFrameAtTime();
    }

    /**
     * 获取实际视频帧，frameTime为毫秒
     */
    public Bitmap decodeFrame(long frameTime, FrameParam frameParam) {
        if (mMetadataRetriever == null) {
            return null;
        }
        if (frameParam == null) {
            frameParam = new FrameParam();
        }
        Bitmap bmp = mMetadataRetriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        if (bmp == null) {
            return null;
        }
        if (!TextUtils.isEmpty(frameParam.filterConfig)) {
            bmp = JallefenManager.getsInstance().filterBitmap(bmp, frameParam.filterConfig, true, frameParam.openBeauty);
        }
        if (frameParam.openBlur) {
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            // A param rotation of 90 or 270 degrees swaps width and height, so the aspect test
            // uses the frame as displayed.
            if (frameParam.rotation == 90 || frameParam.rotation == 270) {
                bmpWidth = bmp.getHeight();
                bmpHeight = bmp.getWidth();
            }
            float ratio = RatioUtil.getRatioValue(frameParam.rationMode);
            float leftRatio = 0.0f;
            float topRatio = 0.0f;
            float startS = bmpWidth * 1.0f / bmpHeight;
            // Example, taking a ratio of 1.0: a frame 1080 wide and 1920 high has startS 0.5625,
            // so the else branch widens it to 1920, and leftRatio is (1920 - 1080) * 0.5 / 1920 =
            // 0.21875, the share of the new width padded on each side.
            if (startS > ratio) {
                float newHeight = bmpWidth * 1.0f / ratio;
                topRatio = (newHeight - bmpHeight) * .5f / newHeight;
                leftRatio = 0.0f;
                bmpHeight = (int) newHeight;
            } else {
                float newWidth = bmpHeight * ratio;
                leftRatio = (newWidth - bmpWidth) * .5f / newWidth;
                topRatio = 0.0f;
                bmpWidth = (int) newWidth;
            }
            Log.d("DecodeFrame", "leftRatio:" + leftRatio + " topRatio:" + topRatio);
            // The blur angle adds the video's rotation and the param's rotation, converted from
            // degrees to radians.
            bmp = JallefenManager.getsInstance().blurBitmap(bmp, leftRatio, topRatio,bmpWidth, bmpHeight, (mRotation + frameParam.rotation) * 3.1415925f / 180.0f);
        }
        Bitmap newb = bmp;
        // The frame is rotated by the negative of the metadata rotation, and the pre-rotation
        // bitmap is recycled, so only the returned bitmap stays usable.
        if (mRotation != 0) {
            //创建操作图片用的变换矩阵
            Matrix matrix = new Matrix();
            //按视频的旋转角度反向旋转
            matrix.postRotate(-mRotation);
            //执行上面的所有变换
            newb = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
        }
        return newb;
    }

    public static Bitmap processImage(Bitmap bmp, FrameParam frameParam) {
        // frameParam must not be null here, unlike in decodeFrame, and the aspect ratios are
        // computed even when blur is off.
        if (!TextUtils.isEmpty(frameParam.filterConfig)) {
            bmp = JallefenManager.getsInstance().filterBitmap(bmp, frameParam.filterConfig, true, frameParam.openBeauty);
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        if (frameParam.rotation == 90 || frameParam.rotation == 270) {
            bmpWidth = bmp.getHeight();
            bmpHeight = bmp.getWidth();
        }
        // 将图片的宽高比转换成配置里面对应的宽高比里面的值
        float ratio = RatioUtil.getRatioValue(frameParam.rationMode);
        float leftRatio = 0.0f;
        float topRatio = 0.0f;
        float startS = bmpWidth * 1.0f / bmpHeight;

        // 宽高比例大于配置里面的比例,宽度不变,重新设置高度
        if (startS > ratio) {
            float newHeight = bmpWidth * 1.0f / ratio;
            topRatio = (newHeight - bmpHeight) * .5f / newHeight;
            leftRatio = 0.0f;
            bmpHeight = (int) newHeight;
        } else {
            float newWidth = bmpHeight * ratio;
            leftRatio = (newWidth - bmpWidth) * .5f / newWidth;
            topRatio = 0.0f;
            bmpWidth = (int) newWidth;
        }

        if (frameParam.openBlur) {
            // The blur angle is the param rotation plus 90 degrees, and the result is turned back
            // by -90 degrees; the blurred intermediate is recycled after the copy.
            Bitmap newBitmap = JallefenManager.getsInstance().blurBitmap(bmp, leftRatio, topRatio,bmpWidth, bmpHeight, (frameParam.rotation+90) * 3.1415925f / 180.0f);
            Matrix matrix = new Matrix();
            //旋转-90度
            matrix.postRotate(-90);
            //执行上面的所有变换
            bmp = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
            newBitmap.recycle();
        }
        return bmp;
    }

    /**
     * Returns the cache path only if that file already exists, otherwise null.
     */
    public static String getCacheThumb(String videoPath) {
        String thumbnailUrl= getCacheThumbFromOriPath(videoPath);
        File file = new File(thumbnailUrl);
        if (file.exists()) {
            return thumbnailUrl;
        }
        return null;
    }

    public static void cacheThumb(String videoPath,String thumbPath) {
        File file = new File(thumbPath);
        if (file.exists()) {
            // An existing cache entry is never overwritten, and a missing source only logs an
            // error.
            if (TextUtils.isEmpty(getCacheThumb(videoPath))) {
                String thumbnailUrl= getCacheThumbFromOriPath(videoPath);
                //拷贝一份文件作为缩略图的缓存
                FileUtils.copyFile(file,new File(thumbnailUrl));
            }
        } else {
            Log.e("CacheThumb","thumbPath doesn't exist!!");
        }
    }


    private static String getCacheThumbFromOriPath(String path){
        // Example: /sdcard/DCIM/a.mp4 splits into an empty string, sdcard, DCIM and a.mp4, giving
        // PathHolder.path + DCIM_a.mp4.thumb.png; /a.mp4 has two parts, the first empty, and gives
        // PathHolder.path + _a.mp4.thumb.png.
        String[] ss = path.split(File.separator);
        if(ss.length >= 2){
            // 用上级目录名称+文件名称来命名
            return PathHolder.path+ss[ss.length-2]+"_"+ss[ss.length-1]+".thumb.png";
        }else{
            return PathHolder.path+ss[ss.length-1]+".thumb.png";
        }
    }
}
