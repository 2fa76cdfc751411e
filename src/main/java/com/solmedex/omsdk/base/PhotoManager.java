/*
 * Keeps the display density, a Handler and the user's photos, grouped by day, for the whole
 * process behind a lazily created instance. The constructor reads the density from OneMoviSDK.ctx,
 * starts loadPhotos, then creates the Handler, so ctx must be set before the first getInstance
 * call. loadPhotos runs on a new thread and publishes results into fields that the getters read
 * directly. Readers therefore see null while a load runs, and may see the day list before the gif
 * folders are filled.
 */
package com.solmedex.omsdk.base;

import android.os.Handler;
import android.util.DisplayMetrics;

import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.utils.PictureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局对象，用于初始化
 */
public class PhotoManager {
    private static PhotoManager instance = null;
    /**
     * Marked volatile so that other threads see the list the loader thread assigns, without extra
     * locking.
     */
    private volatile List<PhotosInDays> photosInDays = null;
    private List<PhotoFolder> photoFolders = null;
    private float density;
    private Handler handler;

    private PhotoManager() {
        DisplayMetrics dMetrics = new DisplayMetrics();
        density = OneMoviSDK.ctx.getResources().getDisplayMetrics().density;

        loadPhotos();

        // A no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must come from a thread that has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * 获取单例
     */
    public static PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    /**
     * 加载用户的所有图片
     * 如果图片文件更新了，该方法需要再次被调用
     */
    public void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes getPhotosInDays return null for the whole reload rather
                // than the old list.
                if (photosInDays != null) {
                    photosInDays = null;
                }
                List<PhotoFolder> folders = PictureUtil.getPhotoFloders(OneMoviSDK.ctx);
                // An empty list, not null, tells callers that loading finished with no photos; the
                // early return leaves photoFolders as it was.
                if (folders.size() == 0) { // 系统相册里一张图片也没有
                    photosInDays = new ArrayList<PhotosInDays>();
                    return; // 无图片
                }
                // 获取所有图片的集合列表，用该列表初始化相册。
                //加载相册
                photosInDays = PictureUtil.getPhotoInDayFromPhotoList(folders.get(0).getPhotoList());

                //在加载图片当前目录时，加载gif
                if (photoFolders != null) {
                    // Clears the old list before it is replaced by the freshly queried gif
                    // folders.
                    photoFolders.clear();
                    photoFolders = null;
                }

                photoFolders = PictureUtil.getGifPhotoFolders(OneMoviSDK.ctx);
            }
        }).start();
    }

    /**
     * 获取第一个gif目录
     */
    public PhotoFolder getFirstGifFolder() {
        // Returns null both before the loader reaches the gif query and when that query found no
        // folders.
        if (photoFolders == null || photoFolders.isEmpty()) {
            return null;
        }

        return photoFolders.get(0);
    }

    /**
     * 获取图片列表，如果有
     */
    public List<PhotosInDays> getPhotosInDays() {
        return photosInDays;
    }

    /**
     * 获得像素密度
     */
    public float getDensity() {
        return density;
    }

    /**
     * 获取Handler
     */
    public Handler getHandler() {
        return handler;
    }
}
