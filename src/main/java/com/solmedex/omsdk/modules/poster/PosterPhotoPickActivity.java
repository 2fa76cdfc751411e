/*
 * Full-screen picker that returns one picture for a poster, chosen from the device album, from
 * recently used paths or from a new camera shot. initView reads the pick_type extra, builds two
 * four-column grids switched by two radio buttons, and starts two background loads: album photos
 * from PhotoManager and history paths stored as Gson JSON through SpUtils. A photo tap or a camera
 * result goes to saveHistoryAndReturn. It rejects damaged images, puts the path at the front of
 * the stored history and finishes with the Photo in the result intent under "photo". The first
 * album cell is a camera entry whose target depends on pick_type.
 */
package com.solmedex.omsdk.modules.poster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ShareTempFileProvider;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoHistory;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.io.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PosterPhotoPickActivity extends BaseActivity {
    RadioButton myAlbumRadio;
    RadioButton historyRadio;

    RecyclerView myAlbumRecyclerView;
    RecyclerView historyRecyclerView;
    private PhotoAdapter albumAdapter;
    private PhotoAdapter historyAdapter;
    /**
     * Set by openSystemCamera just before the system camera starts, then read when request 4098
     * comes back.
     */
    File tempCameraFile;

    /**
     * A value of 1 makes the camera cell open the system camera; any other value, including the
     * default 0, opens the portrait camera record activity.
     */
    private int pickType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_poster_photo_pick;
    }

    @Override
    public void initView() {
        // Read before the grids are built, because click handlers created in bindItem check it.
        this.pickType = getIntent().getIntExtra("pick_type", 0);
        initViews();
        // Both loads run on the async helper, so their onDone callbacks may arrive in either
        // order.
        loadPhotos();

        loadHistory();

    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public void initViews() {
        myAlbumRadio = (RadioButton) findViewById(R.id.rbtn_my_album);
        historyRadio = (RadioButton) findViewById(R.id.rbtn_history);
        findViewById(R.id.lly_exit).setOnClickListener(exitClickListener);
        myAlbumRecyclerView = (RecyclerView) findViewById(R.id.rlv_my_album);
        historyRecyclerView = (RecyclerView) findViewById(R.id.rlv_history);
        albumAdapter = new PhotoAdapter();
        historyAdapter = new PhotoAdapter();
        // Only the album grid gets a camera cell, so history positions map straight onto its photo
        // list.
        albumAdapter.setShowCameraItem(true);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        myAlbumRecyclerView.setLayoutManager(manager);
        // 5 dp is converted to pixels, and includeEdge adds spacing on the outer edges as well as
        // between cells.
        myAlbumRecyclerView.addItemDecoration(new GridSpacingDecoration(4, ScreenUtils.dpToPx(this, 5.0F), true));
        myAlbumRecyclerView.setAdapter(albumAdapter);
        GridLayoutManager manager1 = new GridLayoutManager(this, 4);
        manager1.setOrientation(GridLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(manager1);
        historyRecyclerView.addItemDecoration(new GridSpacingDecoration(4, ScreenUtils.dpToPx(this, 5.0F), true));
        historyRecyclerView.setAdapter(historyAdapter);


        // Switching tabs only swaps text colours and visibility; both lists stay loaded.
        myAlbumRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlbumRadio.setTextColor(Color.parseColor("#3a4444"));
                historyRadio.setTextColor(Color.parseColor("#ffffff"));
                myAlbumRecyclerView.setVisibility(View.VISIBLE);
                historyRecyclerView.setVisibility(View.GONE);
            }
        });

        historyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlbumRadio.setTextColor(Color.parseColor("#ffffff"));
                historyRadio.setTextColor(Color.parseColor("#3a4444"));
                myAlbumRecyclerView.setVisibility(View.GONE);
                historyRecyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Gson returns null for a null or empty string, so with nothing stored, run returns null and
     * the history grid stays empty. A stored object whose path list is null throws inside run and
     * ends in onError, which only logs.
     */
    public void loadHistory() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                String data = SpUtils.readData(PosterPhotoPickActivity.this, "History", "posterPhotoHistory");
                PhotoHistory history = new Gson().fromJson(data, PhotoHistory.class);
                if (history == null) {
                    return null;
                }
                List<Photo> photoList = new ArrayList<>();
                for (int i = 0; i < history.path.size(); i++) {
                    photoList.add(new Photo(history.path.get(i)));
                }
                return photoList;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LogUtil.d("PosterPhotoPickActivity loadHistory photo " + "onPreRun");
            }

            @Override
            public void onDone(Object result) {
                LogUtil.d("PosterPhotoPickActivity loadHistory photo " + "onDone");
                if (result == null) {
                    return;
                }
                // 刷新界面
                List<Photo> photos = (List<Photo>) result;
                // setPhotos copies into the adapter's own list and does not notify observers
                // itself.
                historyAdapter.setPhotos(photos);
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.d("PosterPhotoPickActivity loadHistory photo " + "onError:" + throwable.getMessage());
            }
        });


    }


    /**
     * Polls PhotoManager every 100 ms with no timeout until it returns a non-null list. If that
     * list is empty, it starts a reload and polls again, and the second wait ends on any non-null
     * list, even another empty one.
     */
    public void loadPhotos() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                List<PhotosInDays> photosInDays = null;
                // wait for load photo ready
                while (photosInDays == null) {
                    try {
                        // Interrupts during the sleep are swallowed, so the polling loop keeps
                        // going.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    photosInDays = PhotoManager.getInstance().getPhotosInDays();
                }
                if (photosInDays.size() == 0) {
                    PhotoManager.getInstance().loadPhotos();
                    photosInDays = null;
                    // wait for load photo ready
                    while (photosInDays == null) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        photosInDays = PhotoManager.getInstance().getPhotosInDays();
                    }
                }
                return photosInDays;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LogUtil.d("PosterPhotoPickActivity load photo " + "onPreRun");
                // The dialog shown here is dismissed in both onDone and onError, so a failed load
                // does not leave it open.
                LoadingDialogManager.getInstance().show(PosterPhotoPickActivity.this, "加载中");
            }

            @Override
            public void onDone(Object result) {
                LogUtil.d("PosterPhotoPickActivity load photo " + "obj " + result);
                LoadingDialogManager.getInstance().dismiss();

                if (result == null) {
                    return;
                }
                // 刷新界面
                List<PhotosInDays> photosInDays = (List<PhotosInDays>) result;
                LogUtil.d("PosterPhotoPickActivity load photo " + "PhotosInDays size: " + photosInDays.size());
                // The album adapter flattens the per-day groups into one list and adds its camera
                // cell in front.
                albumAdapter.loadPhotosFromDays(photosInDays);
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.d("PosterPhotoPickActivity load photo " + "onError: " + throwable.getMessage());
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4097 comes from openCameraRecord; its result is accepted only with result code
        // 10111 and an imgPath extra.
        if (requestCode == 4097 && resultCode == 10111) {
            if (data == null) return;
            String currPath = data.getStringExtra("imgPath");
            if (currPath == null) {
                return;
            }
            // 重新载入照片库
            PhotoManager.getInstance().loadPhotos();
            saveHistoryAndReturn(new Photo(currPath));
        } else if (requestCode == 4098 && resultCode == Activity.RESULT_OK) {
            if (tempCameraFile != null) {
                saveHistoryAndReturn(new Photo(tempCameraFile.getPath()));
            }
        }
    }

    /**
     * A damaged image shows a toast and keeps the picker open. Otherwise the photo is prepended to
     * the history adapter's own list and to the stored paths, which are saved, and the activity finishes. Picking the
     * same path again moves it to the front of the stored paths, which keep the latest 20.
     */
    private void saveHistoryAndReturn(Photo photo) {
        if(PictureUtil.isBitmapDamaged(photo.getPath())){
            ToastUtils.showShortToast(this, getString(R.string.pic_damaged));
            return;
        }

        // 存入历史记录
        List<Photo> photos = historyAdapter.getPhotos();
        // Index 0 is safe here because the history adapter never has a camera cell; a path already
        // shown is not removed from this list, only from the stored one.
        photos.add(0, photo);
        PhotoHistory photoHistory = null;
        // Malformed stored JSON throws a RuntimeException from Gson, which is logged and then
        // treated like no history at all.
        try {
            String data = SpUtils.readData(this, "History", "posterPhotoHistory");
            photoHistory = new Gson().fromJson(data, PhotoHistory.class);
        } catch (RuntimeException e) {
            LogUtil.d("PosterPhotoPickActivity read history " + "onError:" + e.getMessage());
        }
        if (photoHistory == null || photoHistory.path == null) {
            photoHistory = new PhotoHistory();
        }
        // List.remove returns true while a copy remains, so every earlier occurrence goes: picking
        // a from [a, b, a] leaves [b], then [a, b] after the insert below.
        while (photoHistory.path.remove(photo.getPath())) {
        }
        photoHistory.path.add(0, photo.getPath());
        // Trims from the end, so with the list at the limit, adding a new path drops the oldest
        // one.
        while (photoHistory.path.size() > SpUtils.RECENT_PHOTO_LIMIT_SIZE) {
            photoHistory.path.remove(photoHistory.path.size() - 1);
        }
        SpUtils.writeData(this, "History", "posterPhotoHistory", new Gson().toJson(photoHistory));
        // 文件路径返回
        Intent intent = new Intent();
        intent.putExtra("photo", photo);
        PosterPhotoPickActivity.this.setResult(Activity.RESULT_OK, intent);
        PosterPhotoPickActivity.this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Attached only to lly_exit; the id check keeps other views from closing the screen if the
     * listener is reused.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.lly_exit) {
                PosterPhotoPickActivity.this.finish();
            }
        }
    };

    /**
     * Stops with a toast when the camera cannot be used. Otherwise it passes this activity's
     * vs_bg_poster extra on and asks for the shot at a path built from the current date string
     * with dashes, colons and spaces stripped. The result arrives as request 4097.
     */
    private void openCameraRecord() {
        if (!MPermissionsManager.isCameraCanUse()) {
            ToastUtils.showShortToast(this, "摄像头权限被禁用");
            return;
        }
        String vsBgPoster = getIntent().getStringExtra("vs_bg_poster");
        com.solmedex.omsdk.base.TalkingDataConstants.onEvent(context, "海报制作", "绿幕拍照按钮");

        Intent intentCamera = new Intent(PosterPhotoPickActivity.this, com.solmedex.omsdk.modules.videomovie.studio.CameraRecordPortraitActivity.class);
        intentCamera.putExtra("vs_bg_poster", vsBgPoster);
        intentCamera.putExtra("virtual_type", 2);
        String pngFileName = DateTimeUtils.getStringDate().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
        String currPath = FilePathManager.sPngPath + "/" + pngFileName + ".jpg";
        intentCamera.putExtra("imgPath", currPath);
        startActivityForResult(intentCamera, 4097);
    }

    /**
     * Names the target file in external storage with the current milliseconds, so each shot gets
     * its own file.
     */
    private void openSystemCamera() {
        tempCameraFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        // 调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ShareTempFileProvider.getUriForFile(this, ShareTempFileProvider.AUTHORITY, tempCameraFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempCameraFile));
        }
        startActivityForResult(intent, 4098);
    }

    /**
     * When showCameraItem is set, the list holds a null at index 0 as the camera cell, so
     * positions line up with photos and getItemCount includes that cell.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {
        private boolean showCameraItem = false;
        private List<Photo> photos = new ArrayList<Photo>();

        public void setShowCameraItem(boolean showCameraItem) {
            this.showCameraItem = showCameraItem;
        }

        public void loadPhotosFromDays(List<PhotosInDays> photosInDayList) {
            // Clears first and inserts the placeholder only after filling, so the camera cell
            // stays first: days of 3 and 2 photos give 6 items with the camera at position 0.
            photos.clear();
            for (PhotosInDays photosInDays : photosInDayList) {
                photos.addAll(photosInDays.photoList);
            }
            if (showCameraItem) {
                photos.add(0, null);
            }
            notifyDataSetChanged();
        }

        public List<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<Photo> list) {
            photos.clear();
            photos.addAll(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PhotoViewHolder) holder, position);
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView photoImage;
            View rootView;

            public PhotoViewHolder(View itemView, int viewType) {
                super(itemView);
                rootView = itemView;
                // Only type 0 has an ImageView. For the camera cell photoImage stays null, which
                // is why bindItem sets the click listener on rootView there.
                if (viewType == 0) {
                    photoImage = (ImageView) itemView.findViewById(R.id.sdv);
                }
            }
        }

        public PhotoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // Inflating with a null parent drops the layout params of the item layout's root
                // view.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_photo_pick, null);
                PhotoViewHolder holder = new PhotoViewHolder(v, viewType);
                return holder;
            } else {
                // show camera icon
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_photo_pic_tp, null);
                PhotoViewHolder holder = new PhotoViewHolder(v, viewType);
                return holder;
            }
        }

        /**
         * The click handler reads photos.get(position) again when tapped, so if the list changes
         * before the tap it returns whatever now sits at that position.
         */
        public void bindItem(PhotoViewHolder holder, final int position) {
            if (position == 0 && showCameraItem) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pickType == 1) {
                            openSystemCamera();
                        } else {
                            openCameraRecord();
                        }
                    }
                });
            } else {
                Photo photo = photos.get(position);
                LogUtil.d("PosterPhotoPickActivity onBindViewHolder photo path: " + photo.getPath());
                ImageLoader.loadImage(PosterPhotoPickActivity.this, photo.getPath(), holder.photoImage);

                holder.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 获取图片路径，返回给海报编辑
                        Photo photo = photos.get(position);
                        saveHistoryAndReturn(photo);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the camera cell; every other position uses the photo layout.
            if (position == 0 && showCameraItem)
                return 1;
            return 0;
        }
    }


    /**
     * Splits spacing between neighbouring cells by column so every gap equals spacing and the
     * cells keep equal widths.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position, which holds only while every item spans
            // one column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 10 and 4 columns, integer division gives left/right of 10/2, 8/5,
                // 5/7 and 3/10. Each inner gap is 2+8, 5+5 or 7+3, which is 10, and both outer
                // edges are 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every row gets a bottom one, so rows end
                // up exactly spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spacing 10 and 4 columns this gives left/right of 0/8, 2/5, 5/3 and 7/0:
                // outer edges are 0 and inner gaps are still 10.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, rows after the first get spacing on top, so no gap appears above
                // the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
