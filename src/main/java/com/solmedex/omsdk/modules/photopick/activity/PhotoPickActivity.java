/*
 * Lets the user pick photos for an album movie, either by browsing device folders (tab mode 1,
 * presenter tab "all") or by a time view (mode 2, tab "time"), and shows the picked photos in a
 * horizontal strip at the bottom. Picks reach the strip through the presenter and the view
 * callbacks addPhoto/removePhoto, or through the camera result. On done, it checks there are at
 * least three photos, then damage-checks and copies them into the movie's folder on a worker
 * thread. It then either returns the list to the manage screen or creates the album movie and
 * opens the clip screen. The presenter is built in initRecyclerViews, so that must run before
 * anything uses pickPresenter.
 */
package com.solmedex.omsdk.modules.photopick.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.activity.TakePhotoBeautyActivity;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.albummovie.adapter.FolderAdapter;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumClipActivity;
import com.solmedex.omsdk.modules.albummovie.activity.PhotoManageActivity;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.modules.albummovie.view.PhotoPickView;
import com.solmedex.omsdk.modules.albummovie.presenter.PhotoPickPresenter;
import com.solmedex.omsdk.modules.photopick.adapter.SelectedPhotosAdapter;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.io.SpUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends FragmentActivity implements PhotoPickView {
    RadioButton locVideoButton;
    RadioButton cloudVideoButton;
    RecyclerView bottomPhotoList;
    View guideView;
    View mainLayout;
    RelativeLayout titleBar;
    LinearLayout folderPopup;
    RecyclerView albumList;

    private PhotoPickContract pickPresenter;
    private SelectedPhotosAdapter photoAdapter;
    private FolderAdapter albumAdapter;
    /**
     * Replaced in initRecyclerViews by the "movie_id" extra, which is null when the caller sends
     * none; it names the folder under FilePathManager.sMoviePath.
     */
    private String movieId = "-1";
    /**
     * 1 means the folder tab is active and the left button toggles the folder popup; 2 means the
     * time tab is active and the left button switches back.
     */
    private int currentMode = 1;

    /**
     * When opened from CreateActivity, deletes the movie folder that initRecyclerViews created for
     * movieId. The delete runs on its own thread, and finish() is called at once without waiting
     * for it.
     */
    private void cleanupAndFinish() {
        Intent intent = getIntent();
        if (intent != null) {
            String from = getIntent().getStringExtra("from");
            if (from != null && from.equalsIgnoreCase("CreateActivity")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(FilePathManager.sMoviePath + File.separator + movieId);
                        if (file.exists()) {
                            FileUtils.deleteFile(file);
                        }
                    }
                }).start();
            }

        }
        finish();
    }

    /**
     * Back runs the cleanup first and still passes the key to super, so finish() is reached
     * through cleanupAndFinish either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cleanupAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picking a folder closes the popup, makes it the presenter's current folder and shows its
     * name as the left tab label.
     */
    private OnItemClickListener folderClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            PhotoFolder photoFolder = albumAdapter.getFolder(position);
            hideFolderPopup();
            pickPresenter.setCurrentFolder(photoFolder);
            locVideoButton.setText(photoFolder.getName());
        }
    };

    /**
     * Rejects fewer than three photos before any work starts. The cancelable loading dialog stays
     * up until the worker thread posts back to the UI thread.
     */
    private void submitSelectedPhotos() {
        if (photoAdapter.getPhotoList().size() < 3) {
            ToastUtils.showShortToast(this, "至少选择三张照片");
            return;
        }
        LoadingDialogManager.getInstance().setCancelable(true);
        LoadingDialogManager.getInstance().show(this, "数据处理中");
        // The adapter's own list is captured here and used on the worker thread and in the result,
        // so later changes to the strip are seen there too.
        final List<Photo> photos = photoAdapter.getPhotoList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A single damaged photo stops the whole submit: nothing is copied and the user
                // stays on this screen.
                if (pickPresenter.hasDamagedPhoto(photos)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogManager.getInstance().dismiss();
                            ToastUtils.showShortToast(PhotoPickActivity.this, "文件有损坏");
                        }
                    });
                } else {
                    pickPresenter.copyPhotosToProject(photos, movieId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogManager.getInstance().dismiss();
                            String from = getIntent().getStringExtra("from");
                            // A PhotoManageActivity caller gets the list back with result code 11.
                            // Every other caller gets a new album movie built from movieId and is
                            // sent to AlbumClipActivity.
                            if (from != null && from.equals("PhotoManageActivity")) {
                                Intent data = new Intent(PhotoPickActivity.this, PhotoManageActivity.class);
                                data.putExtra("data", (Serializable) photos);
                                PhotoPickActivity.this.setResult(11, data);
                                PhotoPickActivity.this.finish();
                            } else {
                                FilmVideoBiz.createAlbumMovie(movieId, photos);
                                Intent intent = new Intent(PhotoPickActivity.this, AlbumClipActivity.class);
                                intent.putExtra("movie_id", movieId);
                                startActivity(intent);
                                PhotoPickActivity.this.finish();
                            }
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Caps the strip at 50 photos. The camera screen gets a target path under sPngPath named from
     * the current date string with dashes, colons and spaces removed, so the name is digits only.
     * Request code 1001 is matched in onActivityResult.
     */
    private void launchCamera() {
        if (photoAdapter.getPhotoList().size() >= 50) {
            ToastUtils.showShortToast(this, "最多50张");
            return;
        }

        if (!MPermissionsManager.isCameraCanUse()) {
            ToastUtils.showShortToast(this, "摄像头权限被禁用");
        } else {
            Intent intent = new Intent(this, TakePhotoBeautyActivity.class);
            String name = DateTimeUtils.getStringDate().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
            String path = FilePathManager.sPngPath + "/" + name + ".jpg";
            intent.putExtra("imgPath", path);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Order matters here: initViews binds the views that initRecyclerViews configures, and
     * initRecyclerViews creates pickPresenter, which start() then needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_photo_pick_by_time);
        initViews();
        initRecyclerViews();
        pickPresenter.start();
    }

    private void initViews() {
        locVideoButton = (RadioButton) findViewById(R.id.rbtn_loc_video);
        cloudVideoButton = (RadioButton) findViewById(R.id.rbtn_cloud_video);
        bottomPhotoList = (RecyclerView) findViewById(R.id.rlv_photo_pick_bottom);
        guideView = findViewById(R.id.iv_guide);
        mainLayout = findViewById(R.id.rl_main);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        folderPopup = (LinearLayout) findViewById(R.id.ll_pop);
        albumList = (RecyclerView) findViewById(R.id.rlv_albums);
        // In folder mode this toggles the popup by its current visibility. In time mode it
        // switches to "all", swaps the label colours back and resets the arrow to the black down
        // icon. The popup is not opened on this same click.
        locVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMode == 1) {
                    if (folderPopup.getVisibility() == View.VISIBLE) {
                        hideFolderPopup();
                    } else {
                        showFolderPopup();
                    }
                } else {
                    pickPresenter.switchTab("all");
                    locVideoButton.setTextColor(Color.parseColor("#3a4444"));
                    cloudVideoButton.setTextColor(Color.parseColor("#ffffff"));
                    currentMode = 1;
                    Drawable drawable = getResources().getDrawable(R.mipmap.om_pick_down_black);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    locVideoButton.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
        // Closes an open popup first so it cannot stay visible over the time view; the arrow turns
        // white to show the folder tab is inactive.
        cloudVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup.getVisibility() == View.VISIBLE) {
                    hideFolderPopup();
                }
                Drawable drawable = getResources().getDrawable(R.mipmap.om_pick_down_white);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                locVideoButton.setCompoundDrawables(null, null, drawable, null);
                pickPresenter.switchTab("time");
                locVideoButton.setTextColor(Color.parseColor("#ffffff"));
                cloudVideoButton.setTextColor(Color.parseColor("#3a4444"));
                currentMode = 2;
            }
        });
        findViewById(R.id.lly_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanupAndFinish();
            }
        });
        findViewById(R.id.iv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });
        // The first click shows the guide; showGuide then replaces this listener, so later clicks
        // on the guide view hide it.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuide();
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelectedPhotos();
            }
        });
    }

    /**
     * The guide covers the screen by hiding the whole main layout rather than drawing over it.
     */
    private void showGuide() {
        mainLayout.setVisibility(View.GONE);
        guideView.setVisibility(View.VISIBLE);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuide();
            }
        });
    }

    /**
     * The listener set in showGuide stays in place, so any later click on the guide view runs this
     * again and rewrites the stored marker.
     */
    private void hideGuide() {
        mainLayout.setVisibility(View.VISIBLE);
        guideView.setVisibility(View.GONE);
        // Stores a marker through SpUtils once the guide has been dismissed.
        SpUtils.writeData(this, "guide", "photo_pick", "photo_pick");
    }

    /**
     * Creates the presenter and both adapters. The strip adapter reports its events to the
     * presenter, and the folder list is filled whenever the presenter's callback delivers folders.
     */
    private void initRecyclerViews() {
        Resources resources = getResources();
        int spaceBetweenPhotos = resources.getDimensionPixelSize(R.dimen.space);
        pickPresenter = new PhotoPickPresenter(this);
        photoAdapter = new SelectedPhotosAdapter(this);
        photoAdapter.setListener(pickPresenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomPhotoList.setLayoutManager(layoutManager);
        // Adds spacing above each item in the strip.
        bottomPhotoList.addItemDecoration(new SpacingItemDecoration(spaceBetweenPhotos));
        bottomPhotoList.setAdapter(photoAdapter);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        albumList.setLayoutManager(layoutManager1);
        albumAdapter = new FolderAdapter(this, folderClickListener);
        albumList.setAdapter(albumAdapter);
        pickPresenter.loadPhotoFolders(PhotoPickActivity.this, new ListCallback() {
            @Override
            public void onList(List list) {
                albumAdapter.setFolders(list);
            }
        });

        // Photos passed in by the caller, as PhotoManageActivity does with its current list,
        // replace whatever the strip holds.
        List<Photo> photos = (List<Photo>) getIntent().getSerializableExtra("data");
        if (photos != null) {
            photoAdapter.clear();
            photoAdapter.setPhotos(photos);
        }
        movieId = getIntent().getStringExtra("movie_id");
        // The constant is on the left, so a missing "from" extra simply skips this. The folder
        // made here is the one cleanupAndFinish deletes when the user leaves without submitting.
        if ("CreateActivity".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FilePathManager.creatOneMoviFile(movieId);
                }
            }).start();

        }
    }

    /**
     * Removes the outgoing fragment outright rather than hiding it. The incoming one is shown if
     * already added, otherwise added to fly_video tagged with its simple class name.
     * commitAllowingStateLoss lets the switch run even after the state has been saved.
     */
    @Override
    public void switchFragment(Fragment to, Fragment from) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            transaction.remove(from);
        }
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(R.id.fly_video, to, to.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void accept(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Posts to the UI thread so the presenter may call this from a worker thread; it shows the
     * loading dialog with msg.
     */
    @Override
    public void showMessage(final String msg) {
        LogUtil.d("showLoadingDialog=======================");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogManager.getInstance().show(PhotoPickActivity.this, msg);
            }
        });
    }

    /**
     * Counterpart of showMessage: dismisses the loading dialog, also posted to the UI thread.
     */
    @Override
    public void refresh() {
        LogUtil.d("dismissLoadingDialog=======================");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    public List<Photo> getPhotos() {
        return photoAdapter.getPhotoList();
    }

    /**
     * Passes setPhotos a one-element list. The strip scrolls to its last item only when it holds
     * more than two, since two fit without scrolling.
     */
    @Override
    public void addPhoto(Photo photo) {
        List<Photo> photos = new ArrayList<>();
        photos.add(photo);
        photoAdapter.setPhotos(photos);
        if (photoAdapter.getItemCount() > 2) {
            bottomPhotoList.smoothScrollToPosition(photoAdapter.getItemCount() - 1);// 滑动到指定（最后）位置
        }
    }

    /**
     * Matches by path ignoring case. The loop does not stop early, so with duplicate paths the
     * last match is removed; a photo not found leaves the list unchanged.
     */
    @Override
    public void removePhoto(Photo photo) {
        List<Photo> photos = photoAdapter.getPhotoList();
        int index = -1;
        for (int i = 0; i < photos.size(); i++) {
            Photo item = photos.get(i);
            if (photo.getPath().equalsIgnoreCase(item.getPath())) {
                index = i;
            }
        }
        if (index != -1) {
            photos.remove(index);
        }
        // The strip is reloaded from the edited list and scrolled to the end under the same
        // more-than-two rule as addPhoto.
        photoAdapter.clear();
        photoAdapter.setPhotos(photos);
        if (photoAdapter.getItemCount() > 2) {
            bottomPhotoList.smoothScrollToPosition(photoAdapter.getItemCount() - 1);// 滑动到指定（最后）位置
        }

    }


    /**
     * Only request 1001 with result 10111 is handled. A missing intent or "imgPath" is ignored,
     * and the new photo is appended through setPhotos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == 10111) {
            if (data == null) {
                return;
            }
            String path = data.getStringExtra("imgPath");
            if (path == null) {
                return;
            }
            List<Photo> list = new ArrayList<>();
            list.add(new Photo(path));
            photoAdapter.setPhotos(list);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts one full own-height above its place and slides down into it over 300 ms.
     */
    private TranslateAnimation slideInFromTop() {
        TranslateAnimation slideInFromTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInFromTop.setDuration(300);
        return slideInFromTop;
    }

    /**
     * Reverse of slideInFromTop: moves up by its own height over 300 ms.
     */
    private TranslateAnimation slideOutToTop() {
        TranslateAnimation slideOutToTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutToTop.setDuration(300);
        return slideOutToTop;
    }

    /**
     * The animation starts before the view is set to GONE. The arrow resets to black down, which
     * also matches the colours set when returning to folder mode.
     */
    public void hideFolderPopup() {
        folderPopup.startAnimation(slideOutToTop());
        folderPopup.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.mipmap.om_pick_down_black);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        locVideoButton.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Makes the popup visible while it slides in, and points the arrow up to show it is open.
     */
    public void showFolderPopup() {
        folderPopup.startAnimation(slideInFromTop());
        folderPopup.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.om_pick_up_black);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        locVideoButton.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Adds the given pixel spacing as a top offset only, leaving left and right at zero.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            outRect.top = spacing;
        }
    }

    /**
     * On a background thread, asks for garbage collection and has PhotoManager load photos again
     * before this screen is gone.
     */
    @Override
    protected void onDestroy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.gc();
                PhotoManager.getInstance().loadPhotos();
            }
        }).start();
        super.onDestroy();
    }
}
