/*
 * Drives a photo picker with three tabs: all photos, photos grouped by day, and GIFs. Folder and
 * day lists are loaded on new threads and handed back through ListCallback. The selection lives in
 * the view and is compared by path. Chosen photos are copied into FilePathManager.sPngPath;
 * non-GIF copies are compressed and, when frameMode is 0, redrawn with a grey and white border.
 * The gifMode flag set by switchTab decides how the copies are processed, so it should reflect the
 * active tab before copyPhotosToProject runs.
 */
package com.solmedex.omsdk.modules.photopick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.modules.albummovie.view.PhotoPickView;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.photopick.fragment.GifPhotoPickAllFragment;
import com.solmedex.omsdk.modules.photopick.fragment.PhotoPickAllFragment;
import com.solmedex.omsdk.modules.photopick.fragment.PhotoPickTimeFragment;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;

import java.io.File;
import java.util.List;

public class PhotoPickPresenter implements PhotoPickContract {
    /**
     * Both sizes are converted from dp to pixels once, when the class loads. frameBorderWidth is
     * the total added to each dimension, and frameStrokeWidth is twice the width of the grey
     * outline.
     */
    private static final float frameBorderWidth = ScreenUtils.dpToPx(5);
    private static final float frameStrokeWidth = ScreenUtils.dpToPx(2);

    private PhotoPickView view;
    private PhotoFolder currentFolder;
    private PhotoPickAllFragment allPhotosFragment;
    private GifPhotoPickAllFragment gifFragment;
    private PhotoPickTimeFragment timeFragment;
    private boolean gifMode = false;
    /**
     * -1 means no frame; 0 selects the grey and white frame. setFrameMode sets the value.
     */
    private int frameMode = -1;

    public PhotoPickPresenter(PhotoPickView view) {
        this.view = view;
    }

    @Override
    public boolean hasDamagedPhoto(List<Photo> photos) {
        // Stops at the first photo PictureUtil reports as damaged.
        for (Photo photo : photos) {
            if (PictureUtil.isBitmapDamaged(photo.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadPhotoFolders(final Context context, final ListCallback callback) {
        // Runs on a new thread, so showMessage, the callback and refresh are all called off the
        // main thread. A device with no photos gives no folder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.showMessage("加载中");
                List<PhotoFolder> folders = PictureUtil.getPhotoFloders(context);
                // The first folder becomes current. With no folders, the earlier value is kept.
                if (!folders.isEmpty()) {
                    currentFolder = folders.get(0);
                }
                callback.onList(folders);
                view.refresh();
            }
        }).start();
    }

    @Override
    public void setCurrentFolder(PhotoFolder currentFolder) {
        this.currentFolder = currentFolder;
        // allPhotosFragment must already exist, created by start or switchTab("all").
        allPhotosFragment.showFolder(currentFolder);
    }

    @Override
    public void onPhotoUnchecked(Photo photo) {
        if (allPhotosFragment != null) {
            allPhotosFragment.uncheckPhoto(photo);
        }

        if (timeFragment != null) {
            timeFragment.uncheckPhoto(photo);
        }

        if (gifFragment != null) {
            gifFragment.uncheckPhoto(photo);
        }
    }

    @Override
    public void loadPhotosByDay(final ListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.showMessage("加载中");
                List<PhotosInDays> daysList = null;
                // Polls every 100 ms, with no time limit, until PhotoManager returns a list. If
                // that list is empty, the code asks PhotoManager to load photos and polls again,
                // so an empty list can still reach the callback.
                while (daysList == null) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    daysList = PhotoManager.getInstance().getPhotosInDays();
                }
                if (daysList.size() == 0) {
                    PhotoManager.getInstance().loadPhotos();
                    daysList = null;
                    while (daysList == null) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        daysList = PhotoManager.getInstance().getPhotosInDays();
                    }
                }

                callback.onList(daysList);
                view.refresh();
            }
        }).start();
    }

    @Override
    public void copyPhotosToProject(List<Photo> photos, String projectPath) {
        long start = System.currentTimeMillis();
        String photoDestPath = FilePathManager.sPngPath;
        File destDir = new File(photoDestPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // Photos with an empty path are skipped and get no project path.
        for (Photo photo : photos) {
            if (StringUtils.isEmpty(photo.getPath())) {
                continue;
            }

            File file = new File(photo.getPath());
            File projectFile;
            // In both modes the target is the source file name inside sPngPath, so two sources
            // with the same name share one copy.
            if (gifMode) {
                projectFile = new File(photoDestPath + File.separator + file.getName());
            } else {
                projectFile = new File(photoDestPath + File.separator + file.getName());
            }
            // Copies and compresses only new files; GIF copies are not compressed. An existing
            // file is reused as it is and is not framed again.
            if (!projectFile.exists()) {
                FileUtils.copyFile(file, projectFile);
                if (!gifMode) {
                    PictureUtil.compressImage(projectFile.getPath());
                }
            } else {
                photo.setPathInProject(projectFile.getAbsolutePath());
                continue;
            }

            photo.setPathInProject(projectFile.getAbsolutePath());
            applyFrame(photo.getPathInProject());
        }
        LogUtil.d("==拷贝照片花费时间：" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Mode 0 draws the grey and white frame. Any other value leaves the file unchanged.
     */
    private void applyFrame(String path) {
        switch (frameMode) {
            case 0:
                drawWhiteBlackFrame(path);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the image file with a framed copy, and returns early for GIF mode or a missing
     * file. Example at density 2: the border is 10 px and the stroke 4 px. A 100x80 picture
     * becomes 110x90, filled grey, with white inset by 2 px and the picture drawn at offset 5,5.
     * The result is a 2 px grey edge, then 3 px of white, then the picture.
     */
    private void drawWhiteBlackFrame(String filePath) {
        if (gifMode) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.e("PhotoPick", "drawWhiteBlackPipFrame filePath doesn't exist!!!");
            return;
        }

        Bitmap picture = BitmapFactory.decodeFile(filePath);

        float ppWidth = picture.getWidth() + frameBorderWidth;
        float ppHeight = picture.getHeight() + frameBorderWidth;

        Bitmap produce = Bitmap.createBitmap((int) ppWidth, (int) ppHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(produce);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        RectF rect = new RectF(0, 0, ppWidth, ppHeight);
        paint.setColor(Color.parseColor("#ff4b4b4b"));
        canvas.drawRect(rect, paint);

        paint.setColor(Color.WHITE);
        float deltaOffset = frameStrokeWidth / 2;
        rect.left += deltaOffset;
        rect.top += deltaOffset;
        rect.right -= deltaOffset;
        rect.bottom -= deltaOffset;
        canvas.drawRect(rect, paint);

        canvas.drawBitmap(picture, null, new RectF(
                        frameBorderWidth / 2, frameBorderWidth / 2,
                        frameBorderWidth / 2 + picture.getWidth(), frameBorderWidth / 2 + picture.getHeight()
                ), paint
        );

        // The old file is deleted before the framed bitmap is saved under the same path, and both
        // bitmaps are then recycled.
        file.delete();
        PictureUtil.saveBitmap(filePath, produce);
        picture.recycle();
        produce.recycle();
    }

    @Override
    public void setFrameMode(int mode) {
        this.frameMode = mode;
    }

    @Override
    public void start() {
        if (allPhotosFragment == null) {
            allPhotosFragment = new PhotoPickAllFragment();
            allPhotosFragment.setSelectMode(true);
            allPhotosFragment.setPickListener(this);
        }

        view.switchFragment(allPhotosFragment, timeFragment);
    }

    @Override
    public void switchTab(String tab) {
        // Reset first, so gifMode is true only after the GIF tab has been switched to. Any tab
        // other than "all" or "gif" opens the day view.
        gifMode = false;

        if ("all".equalsIgnoreCase(tab)) {
            if (allPhotosFragment == null) {
                allPhotosFragment = new PhotoPickAllFragment();
                allPhotosFragment.setSelectMode(true);
                allPhotosFragment.setPickListener(this);
            }
            allPhotosFragment.refresh();
            view.switchFragment(allPhotosFragment, timeFragment);
        } else if ("gif".equalsIgnoreCase(tab)){
            if (gifFragment == null) {
                gifFragment = new GifPhotoPickAllFragment();
                gifFragment.setSelectMode(true);
                gifFragment.setPickListener(this);
            }
            gifFragment.refresh();
            view.switchFragment(gifFragment, allPhotosFragment);
            gifMode = true;
        } else {
            if (timeFragment == null) {
                timeFragment = new PhotoPickTimeFragment();
                timeFragment.setSelectMode(true);
                timeFragment.setPickListener(this);
            }
            timeFragment.refresh();
            view.switchFragment(timeFragment, allPhotosFragment);
        }

        System.gc();
    }

    @Override
    public void togglePhotoSelection(Photo photo) {
        if (isPhotoSelected(photo)) {
            photo.setChecked(false);
            view.removePhoto(photo);
        } else {
            photo.setChecked(true);
            view.addPhoto(photo);
        }
    }

    @Override
    public void toggleAllSelection(List<Photo> photosInDay) {

    }

    @Override
    public boolean isPhotoSelected(Photo photo) {
        // Paths are compared without regard to case, and entries in the view with a null path
        // never match.
        List<Photo> photos = view.getPhotos();
        for (Photo p : photos) {
            if (p.getPath() != null && p.getPath().equalsIgnoreCase(photo.getPath())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void refreshFragments() {
        if (allPhotosFragment != null) {
            allPhotosFragment.refresh();
        }

        if (timeFragment != null) {
            timeFragment.refresh();
        }
    }
}
