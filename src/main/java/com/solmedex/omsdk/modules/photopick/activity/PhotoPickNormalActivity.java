/*
 * Lets the user pick one photo from local folders, a time-ordered view or a gif tab, then returns
 * it to the caller as the activity result. In picture-in-picture mode it also offers a chosen
 * position. A PhotoPickPresenter loads folders and switches tabs, and calls back into this
 * activity through the PhotoPickView methods (switchFragment, addPhoto, removePhoto, showMessage,
 * refresh). onCreate must run initViews, then initData (which builds the presenter and reads the
 * intent extras), then presenter.start, then initPipViews. On confirm, the single selected photo
 * may first go through ImgEditActivity on a temporary copy. It is then checked and copied on a
 * worker thread before the result is set.
 */
package com.solmedex.omsdk.modules.photopick.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.albummovie.adapter.FolderAdapter;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.modules.albummovie.view.PhotoPickView;
import com.solmedex.omsdk.modules.imgprocess.ImgEditActivity;
import com.solmedex.omsdk.modules.photopick.PhotoPickPresenter;
import com.solmedex.omsdk.modules.photopick.fragment.PhotoPickTimeFragment;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds one selected photo at a time, the active tab in locType and the picture-in-picture
 * position in posType; all are read when the result intent is built.
 */
public class PhotoPickNormalActivity extends FragmentActivity implements PhotoPickView {

    RadioButton rbtnLocVideo;

    RadioButton rbtnCloudVideo;

    RadioButton rbtnGif;

    LinearLayout popLayout;

    RecyclerView albumsRecycler;

    View pipTypeLayout;

    /**
     * These views are looked up only in initPipViews when pipChoose is true, so outside that mode
     * they stay null, which is why removePhoto checks choosePhotoView and deleteChoosedView first.
     */
    ImageView pipLeftBottom, pipLeftTop, pipRightBottom, pipRightTop, pipCenter, pipFull,
            deleteChoosedView, choosePhotoView;


    /**
     * Created in initData; start() and initPipViews both use it, so they must run after initData.
     */
    private PhotoPickContract presenter;

    /**
     * Created lazily by showMessage and set back to null by refresh, so each showMessage after a
     * refresh builds a fresh dialog.
     */
    private Dialog loadingDialog;
    private Photo selectedPhoto;
    private FolderAdapter folderAdapter;
    /**
     * Read from the "crop_able" extra; when true, confirmSelection sends the photo through the
     * image editor before submitting it.
     */
    private boolean cropAble = false;

    /**
     * Maps the six position buttons to posType 1 to 6, for example iv_pip_center gives 5; clearing
     * every button first leaves exactly one shown as selected.
     */
    private View.OnClickListener pipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetPipSelection();
            if (v.getId() == R.id.iv_pip_lb) {
                posType = 1;
                pipLeftBottom.setSelected(true);
            } else if (v.getId() == R.id.iv_pip_lt) {
                posType = 2;
                pipLeftTop.setSelected(true);
            } else if (v.getId() == R.id.iv_pip_rb) {
                posType = 3;
                pipRightBottom.setSelected(true);
            } else if (v.getId() == R.id.iv_pip_rt) {
                posType = 4;
                pipRightTop.setSelected(true);
            } else if (v.getId() == R.id.iv_pip_center) {
                posType = 5;
                pipCenter.setSelected(true);
            } else if (v.getId() == R.id.iv_pip_full) {
                posType = 6;
                pipFull.setSelected(true);
            }
        }
    };

    /**
     * Replaced in initData by the "movie_id" extra, then passed to copyPhotosToProject and echoed
     * back in the result.
     */
    private String movieId = "-1";
    private boolean pipChoose = false; //画中画
    /**
     * Starts at 1 to match pipLeftBottom, which initPipViews marks selected, so an untouched
     * chooser still returns a consistent position.
     */
    private int posType = 1;

    /**
     * Must run before initData, which sets a layout manager and adapter on albumsRecycler; the gif
     * tab is hidden here and initPipViews makes the final visibility choice.
     */
    private void initViews() {
        rbtnLocVideo = (RadioButton) findViewById(R.id.rbtn_loc_video);
        rbtnCloudVideo = (RadioButton) findViewById(R.id.rbtn_cloud_video);
        rbtnGif = (RadioButton) findViewById(R.id.rbtn_gif);
        rbtnGif.setVisibility(View.GONE);

        popLayout = (LinearLayout) findViewById(R.id.ll_pop);
        albumsRecycler = (RecyclerView) findViewById(R.id.rlv_albums);
    }

    /**
     * Runs last in onCreate because it needs both the presenter and pipChoose, which initData sets
     * up.
     */
    private void initPipViews() {
        pipTypeLayout = findViewById(R.id.ll_choose_pip_type);
        // Picture-in-picture mode passes 0 to the presenter's frame mode, offers the gif tab in
        // place of the cloud tab, and shows the position chooser.
        if (pipChoose) {
            presenter.setFrameMode(0);
            pipTypeLayout.setVisibility(View.VISIBLE);
            pipLeftBottom = (ImageView) findViewById(R.id.iv_pip_lb);
            pipLeftTop = (ImageView) findViewById(R.id.iv_pip_lt);
            pipRightBottom = (ImageView) findViewById(R.id.iv_pip_rb);
            pipRightTop = (ImageView) findViewById(R.id.iv_pip_rt);
            pipCenter = (ImageView) findViewById(R.id.iv_pip_center);
            pipFull = (ImageView) findViewById(R.id.iv_pip_full);
            choosePhotoView = (ImageView) findViewById(R.id.iv_choose_photo);
            deleteChoosedView = (ImageView) findViewById(R.id.iv_delete_choosed);

            pipLeftBottom.setOnClickListener(pipClickListener);
            pipLeftTop.setOnClickListener(pipClickListener);
            pipRightBottom.setOnClickListener(pipClickListener);
            pipRightTop.setOnClickListener(pipClickListener);
            pipCenter.setOnClickListener(pipClickListener);
            pipFull.setOnClickListener(pipClickListener);
            pipLeftBottom.setSelected(true);
            deleteChoosedView.setVisibility(View.GONE);
            // Removing the preview tells the presenter to uncheck the photo and then clears the
            // local selection and hides the preview views.
            deleteChoosedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onPhotoUnchecked(selectedPhoto);
                    removePhoto(selectedPhoto);
                }
            });
            rbtnGif.setVisibility(View.VISIBLE);
            rbtnCloudVideo.setVisibility(View.GONE);
        } else {
            pipTypeLayout.setVisibility(View.GONE);
            rbtnGif.setVisibility(View.GONE);
            rbtnCloudVideo.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Only reached from pipClickListener, which is attached only in picture-in-picture mode, so
     * these image views are non-null whenever this runs.
     */
    private void resetPipSelection() {
        pipLeftBottom.setSelected(false);
        pipLeftTop.setSelected(false);
        pipRightBottom.setSelected(false);
        pipRightTop.setSelected(false);
        pipCenter.setSelected(false);
        pipFull.setSelected(false);
    }

    /**
     * Active tab: 1 for local folders ("all"), 2 for the time view ("time"), 3 for gif ("gif");
     * decides whether a tap on the local tab toggles the folder list or switches to it.
     */
    private int locType = 1;

    /**
     * All seven controls share one listener, which dispatches on the view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.rbtn_loc_video).setOnClickListener(videoTypeClickListener);
        findViewById(R.id.rbtn_cloud_video).setOnClickListener(videoTypeClickListener);
        findViewById(R.id.rbtn_gif).setOnClickListener(videoTypeClickListener);
        findViewById(R.id.lly_exit).setOnClickListener(videoTypeClickListener);
        findViewById(R.id.iv_take_photo).setOnClickListener(videoTypeClickListener);
        findViewById(R.id.tv_guide).setOnClickListener(videoTypeClickListener);
        findViewById(R.id.tv_done).setOnClickListener(videoTypeClickListener);
    }

    private View.OnClickListener videoTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rbtn_loc_video) {
                // A tap on the already active local tab opens or closes the folder popup;
                // otherwise it switches back. Example: with locType 2, the first tap switches to
                // "all" and the second opens the folder list.
                if (locType == 1) {
                    if (popLayout.getVisibility() == View.VISIBLE) {
                        hideFolderList();
                    } else {
                        showFolderList();
                    }
                } else {
                    presenter.switchTab("all");
                    // The active tab gets dark text (#3a4444) and the others white.
                    rbtnLocVideo.setTextColor(Color.parseColor("#3a4444"));
                    rbtnCloudVideo.setTextColor(Color.parseColor("#ffffff"));
                    rbtnGif.setTextColor(Color.parseColor("#ffffff"));
                    locType = 1;

                    // The black down arrow marks the local tab as active with its folder list
                    // closed.
                    Drawable img_locvideo = getResources().getDrawable(R.mipmap.om_pick_down_black);
                    img_locvideo.setBounds(0, 0, img_locvideo.getMinimumWidth(), img_locvideo.getMinimumHeight());
                    rbtnLocVideo.setCompoundDrawables(null, null, img_locvideo, null);
                }
            } else if (id == R.id.rbtn_cloud_video) {
                // Closes the folder popup first so it does not stay over the time view's content.
                if (popLayout.getVisibility() == View.VISIBLE) {
                    hideFolderList();
                }
                // The white arrow on the local button shows that tab as inactive.
                Drawable img_locvideo = getResources().getDrawable(R.mipmap.om_pick_down_white);
                img_locvideo.setBounds(0, 0, img_locvideo.getMinimumWidth(), img_locvideo.getMinimumHeight());
                rbtnLocVideo.setCompoundDrawables(null, null, img_locvideo, null);
                presenter.switchTab("time");
                rbtnLocVideo.setTextColor(Color.parseColor("#ffffff"));
                rbtnCloudVideo.setTextColor(Color.parseColor("#3a4444"));
                rbtnGif.setTextColor(Color.parseColor("#ffffff"));
                locType = 2;
            } else if (id == R.id.rbtn_gif) {
                if (popLayout.getVisibility() == View.VISIBLE) {
                    hideFolderList();
                }
                Drawable img_gif = getResources().getDrawable(R.mipmap.om_pick_down_white);
                img_gif.setBounds(0, 0, img_gif.getMinimumWidth(), img_gif.getMinimumHeight());
                rbtnLocVideo.setCompoundDrawables(null, null, img_gif, null);
                presenter.switchTab("gif");
                rbtnLocVideo.setTextColor(Color.parseColor("#ffffff"));
                rbtnCloudVideo.setTextColor(Color.parseColor("#ffffff"));
                rbtnGif.setTextColor(Color.parseColor("#3a4444"));
                locType = 3;
            } else if (id == R.id.lly_exit) {
                exit();
            } else if (id != R.id.iv_take_photo) {
                if (id == R.id.tv_guide) {
                    showGuide();
                } else if (id == R.id.tv_done) {
                    confirmSelection();
                }
            }
        }
    };

    private void showGuide() {

    }

    /**
     * Only finishes; no result is set here, so the caller receives the default RESULT_CANCELED.
     */
    private void exit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through exit(), and the event is still passed on to the superclass
            // afterwards.
            case KeyEvent.KEYCODE_BACK:
                exit();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView so the layout is inflated into a
        // window without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_photo_pick_by_time);
        initViews();
        bindClickListeners();
        initData();

        presenter.start();
        initPipViews();
    }

    private void initData() {
        findViewById(R.id.rl).setVisibility(View.GONE);
        findViewById(R.id.tv_guide).setVisibility(View.INVISIBLE);
        presenter = new PhotoPickPresenter(this);
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(this);
        menuLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // getStringExtra returns null when "movie_id" is absent, which replaces the "-1" default.
        movieId = getIntent().getStringExtra("movie_id");
        pipChoose = getIntent().getBooleanExtra("pipChoose", false); //true则是画中画
        cropAble = getIntent().getBooleanExtra("crop_able", false);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        albumsRecycler.setLayoutManager(lm);
        // The adapter starts empty; the folders arrive through the ListCallback below.
        folderAdapter = new FolderAdapter(this, folderItemClickListener);
        albumsRecycler.setAdapter(folderAdapter);
        // Fills the adapter when the presenter delivers the folder list.
        presenter.loadPhotoFolders(this, new ListCallback() {
            @Override
            public void onList(List list) {
                folderAdapter.setFolders(list);
            }
        });

    }

    /**
     * Called by the presenter on a tab switch. The outgoing fragment is removed rather than
     * hidden. The incoming one is shown again if already added, or else added to fly_video with
     * its class name as tag. commitAllowingStateLoss avoids an exception if this runs after the
     * state is saved.
     */
    @Override
    public void switchFragment(Fragment show, Fragment hide) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (hide != null) {
            fragmentTransaction.remove(hide);
        }
        Log.i("GifFolder", "showFragment name:" + show.getClass().getSimpleName());
        if (show.isAdded()) {
            fragmentTransaction.show(show);
        } else {
            fragmentTransaction.add(R.id.fly_video, show, show.getClass().getSimpleName());
        }
        fragmentTransaction.commitAllowingStateLoss();
        // After the switch, the time fragment is always put into its non-select mode.
        if (show instanceof PhotoPickTimeFragment) {
            PhotoPickTimeFragment f = (PhotoPickTimeFragment) show;
            f.setSelectMode(false);
        }
    }

    /**
     * Short toast; confirmSelection uses it to ask for a photo when none is selected.
     */
    @Override
    public void accept(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Posts to the UI thread so submitPhoto's worker thread can call it; an existing dialog is
     * shown again with its earlier message.
     */
    @Override
    public void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new MDLoadingDialog(PhotoPickNormalActivity.this, msg);
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * Pairs with showMessage: dismisses the dialog and drops it so the next call creates a new
     * one.
     */
    @Override
    public void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Returns a new list holding zero or one photo.
     */
    @Override
    public List<Photo> getPhotos() {
        List<Photo> list = new ArrayList<>();
        if (selectedPhoto == null) {
            return list;
        }
        list.add(selectedPhoto);
        return list;
    }

    /**
     * Unchecking the previous photo keeps at most one photo checked. In picture-in-picture mode,
     * the chosen image is shown with its delete button.
     */
    @Override
    public void addPhoto(Photo photo) {
        if (selectedPhoto != null) {
            selectedPhoto.setChecked(false);
        }
        selectedPhoto = photo;
        if (pipChoose) {
            choosePhotoView.setVisibility(View.VISIBLE);
            deleteChoosedView.setVisibility(View.VISIBLE);
            if (locType == 3) {
                ImageLoader.loadImage(this, photo.getPath(), choosePhotoView);
            } else {
                ImageLoader.loadImage(this, photo.getPath(), choosePhotoView);
            }
        }
    }

    /**
     * Null-safe on both the photo and the views that exist only in picture-in-picture mode.
     */
    @Override
    public void removePhoto(Photo photo) {
        if (photo != null) {
            photo.setChecked(false);
        }
        selectedPhoto = null;
        if (choosePhotoView != null)
            choosePhotoView.setVisibility(View.GONE);
        if (deleteChoosedView != null)
            deleteChoosedView.setVisibility(View.GONE);
    }

    /**
     * Slides down from one own height above into place over 300 ms; a 200 px tall popup starts at
     * y = -200 and ends at 0.
     */
    private TranslateAnimation createSlideInAnimation() {
        TranslateAnimation slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(300);
        return slideInAnimation;
    }


    /**
     * The reverse of the slide-in: from its place up by its own height over 300 ms.
     */
    private TranslateAnimation createSlideOutAnimation() {
        TranslateAnimation slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnimation.setDuration(300);
        return slideOutAnimation;
    }


    /**
     * The view is set GONE right after the slide-out starts, and the arrow goes back to the black
     * down arrow.
     */
    public void hideFolderList() {
        popLayout.startAnimation(createSlideOutAnimation());
        popLayout.setVisibility(View.GONE);

        Drawable img = getResources().getDrawable(R.mipmap.om_pick_down_black);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        rbtnLocVideo.setCompoundDrawables(null, null, img, null);
    }

    /**
     * Shows the popup with the slide-in and swaps the arrow to point up.
     */
    public void showFolderList() {
        popLayout.startAnimation(createSlideInAnimation());
        popLayout.setVisibility(View.VISIBLE);

        Drawable img = getResources().getDrawable(R.mipmap.om_pick_up_black);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        rbtnLocVideo.setCompoundDrawables(null, null, img, null);
    }

    /**
     * Choosing a folder closes the list, makes it the presenter's current folder, and labels the
     * local tab with the folder's name.
     */
    private OnItemClickListener folderItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            PhotoFolder photoFolder = folderAdapter.getFolder(position);
            hideFolderList();
            presenter.setCurrentFolder(photoFolder);
            rbtnLocVideo.setText(photoFolder.getName());
            Log.i("SelectFolder", "photoFolder:" + photoFolder.getName() + " dir:" + photoFolder.getDirPath());
        }
    };


    /**
     * Path of the working copy handed to the editor; set in editPhoto, then read and deleted in
     * onActivityResult.
     */
    private String tempPath = "";

    /**
     * Copies the original into DCIM under a random integer prefix so the editor changes a copy,
     * not the source. Example: nextInt 12345 and name a.jpg give ".../DCIM/12345a.jpg". Request
     * code 1021 is matched in onActivityResult.
     */
    private void editPhoto(Photo photo) {
        File oldImageFile = new File(photo.getPath());
        tempPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + File.separator
                + "DCIM" + File.separator + new Random().nextInt() + oldImageFile.getName();
        FileUtils.copyFile(oldImageFile, new File(tempPath));
        Intent intent = new Intent(this, ImgEditActivity.class);
        intent.putExtra("img_path", tempPath);
        startActivityForResult(intent, 1021);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, the edited copy is saved under FilePathManager.sPngPath with the original
        // file name and submitted. The temporary copy is deleted for any result of request 1021,
        // and other request codes are ignored.
        if (1021 == requestCode && resultCode == RESULT_OK) {
            File oldImageFile = new File(selectedPhoto.getPath());
            File newImageFile = new File(FilePathManager.sPngPath + File.separator + oldImageFile.getName());
            FileUtils.copyFile(new File(tempPath), newImageFile);
            Photo photo = new Photo(newImageFile.getPath());
            submitPhoto(photo);
            FileUtils.deleteFile(new File(tempPath));
        } else if (1021 == requestCode) {
            FileUtils.deleteFile(new File(tempPath));
        }
    }

    /**
     * With crop enabled, the flow continues in onActivityResult after the editor returns;
     * otherwise it submits straight away.
     */
    private void confirmSelection() {
        if (selectedPhoto == null) {
            accept("请选择照片");
            return;
        }
        if (cropAble) {
            editPhoto(selectedPhoto);
        } else {
            submitPhoto(selectedPhoto);
        }
    }

    /**
     * Shows the loading dialog, then checks for damage and copies on a worker thread; each UI
     * change is posted back with runOnUiThread.
     */
    private void submitPhoto(final Photo photo) {
        showMessage("数据处理中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Photo> photos = new ArrayList<>();
                photos.add(photo);
                // A damaged photo dismisses the dialog and shows a toast; the activity stays open
                // with no result set.
                if (presenter.hasDamagedPhoto(photos)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                            ToastUtils.showShortToast(PhotoPickNormalActivity.this, "文件有损坏");
                        }
                    });
                    return;
                }
                // The copy into the project finishes on this thread before the result is built.
                presenter.copyPhotosToProject(photos, movieId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result always carries the photo and movie_id; pos_type is added only
                        // in picture-in-picture mode.
                        Intent i = new Intent();
                        i.putExtra("data", photo);
                        i.putExtra("movie_id", movieId);
                        if (pipChoose) {
                            i.putExtra("pos_type", posType);
                        }
                        setResult(RESULT_OK, i);
                        refresh();
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * On a background thread, asks for garbage collection and has PhotoManager reload its photos,
     * so teardown does not wait for either.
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
