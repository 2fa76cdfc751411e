/*
 * Lets the user pick photos, browsing either by folder or by time, and keeps the chosen ones in a
 * horizontal strip along the bottom. The "from" extra decides how the screen is confirmed and
 * where the selection goes: it may return as a result, go to a crop screen, or open a photo-manage
 * screen. initData must run first, because it creates the presenter and the strip's adapter that
 * every other method uses. The presenter loads folders and pages, and it updates the selection
 * through the AudioCourseView callbacks such as addSelectedPhoto and removeSelectedPhoto. Camera
 * shots and crops come back through onActivityResult.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.activity.TakePhotoBeautyActivity;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.albummovie.adapter.FolderAdapter;
import com.solmedex.omsdk.modules.audiocourse.adapter.BottomPhotoAdapter;
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenter;
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenterImpl;
import com.solmedex.omsdk.modules.audiocourse.view.AudioCourseView;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingSaveActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.poster.activity.CropPortraitActivity;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoPickActivity extends BaseFragmentActivity implements AudioCourseView {

    @BindView(R2.id.tv_hasChooseText) TextView tvHasChooseText;
    @BindView(R2.id.om_content_with_header) RelativeLayout rlMain;
    @BindView(R2.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R2.id.rlv_albums)
    RecyclerView rlvAlbums;
    @BindView(R2.id.rlv_photo_pick)
    RecyclerView rlvPhotoPick;
    @BindView(R2.id.rlv_photo_pick_bottom)
    RecyclerView rlvPhotoPickBottom;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.tv_top_right)
    TextView tvTopRight;
    @BindView(R2.id.ll_popup)
    LinearLayout llPop;
    @BindView(R2.id.rl_title_bar)
    RelativeLayout rlTitle;

    @BindView(R2.id.rbtn_all)
    RadioButton rbtnAll;
    @BindView(R2.id.iv_menu)
    ImageView ivMenu;
    @BindView(R2.id.rbtn_time)
    RadioButton rbtnTime;
    @BindView(R2.id.rg_video)
    RadioGroup rgVideo;
    @BindView(R2.id.fly_video)
    FrameLayout flyVideo;

    @BindView(R2.id.iv_delete_choosed)
    ImageView ivDeleteChoosed;
    @BindView(R2.id.iv_choose_photo)
    ImageView ivChoosePhoto;
    /**
     * Holds the current selection; counts, confirmation and getSelectedPhotos all read from it.
     */
    private BottomPhotoAdapter selectedAdapter;
    private PhotoPickPresenter presenter;

    /**
     * Replaced by the "movie_id" extra in initData; it names the project directory that is copied
     * into on confirm and deleted on exit from CreateActivity.
     */
    private String movieId = "-1";
    // 1: 按目录浏览, 2: 按时间浏览
    private int pickMode = 1;
    /**
     * Stays "" when the extra is absent, so the equals call in confirmSelection does not hit null.
     */
    private String picUser = "";

    private Context context;
    private FolderAdapter albumAdapter;

    @BindView(R2.id.ll_choosePipType)
    LinearLayout llChoosePipType;
    @BindView(R2.id.iv_pip_lt)
    ImageView ivPipLt;
    @BindView(R2.id.iv_pip_rt)
    ImageView ivPipRt;
    @BindView(R2.id.iv_pip_lb)
    ImageView ivPipLb;
    @BindView(R2.id.iv_pip_rb)
    ImageView ivPipRb;
    @BindView(R2.id.iv_pip_full)
    ImageView ivPipFull;
    @BindView(R2.id.iv_pip_center)
    ImageView ivPipCenter;
    @BindView(R2.id.iv_guide)
    ImageView ivGuide;
    /**
     * Decides the header mode, the completion text and where confirmSelection sends the photos.
     */
    private String fromSource = "";
    private boolean needCamera = true;
    private int maxCount = 1000;
    /**
     * False for HeadPhoto and audio_course_save, which show plain "完成" without a count.
     */
    private boolean showCountText = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_pick;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ItemWrapper wrapper) {
        // Only events of type 34 close this picker; all other types are ignored.
        if (wrapper.getType() == 34) {
            this.finish();
        }
    }

    /**
     * When the header text was never made visible (no matching source), the text is left alone.
     */
    protected void updateTopRightText(String text) {
        if (tvTopRight.getVisibility() == View.VISIBLE) {
            tvTopRight.setText(text);
        }
    }

    /**
     * Makes the top-right text the confirm control instead of tv_next.
     */
    private void setupChooseHeader() {
        tvTopRight.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_next).setVisibility(View.GONE);
        TextView tvHint = (TextView) findViewById(R.id.tv_choose_hint);
        tvHint.setText("已选择：");
    }

    @Override
    public void initData() {
        // Registered here, so onDestroy must unregister to avoid leaking the activity.
        EventBus.getDefault().register(this);
        movieId = getIntent().getStringExtra("movie_id");
        if (getIntent().getStringExtra("pic_user") != null) {
            picUser = getIntent().getStringExtra("pic_user");
        }
        fromSource = getIntent().getStringExtra("from");
        // Only these three sources get the top-right confirm; HeadPhoto and audio_course_save also
        // hide the bottom strip.
        if (fromSource != null && (fromSource.equals("ReleaseDStateActivity") || fromSource.equals("HeadPhoto") || fromSource.equals("audio_course_save"))) {
            if (fromSource.equals("ReleaseDStateActivity")) {
                showCountText = true;
            }
            if (fromSource.equals("HeadPhoto") || fromSource.equals("audio_course_save")) {
                rlBottom.setVisibility(View.GONE);
                showCountText =false;
            }
            setupChooseHeader();
            tvTopRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }
        // Defaults are true and 1000 when the caller passes no extras.
        needCamera = getIntent().getBooleanExtra("isNeedCamera",true);
        maxCount = getIntent().getIntExtra("count",1000);
        // selectedAdapter is still null here, so the count is 0; for ReleaseDStateActivity with no
        // "count" extra this gives "完成(0/1000)".
        updateTopRightText(getCompleteText());
        context = this;
        tvTitle.setText(R.string.choose_picture);
        ivMenu.setImageResource(R.mipmap.om_ic_wrong);
        ivChoosePhoto = (ImageView) findViewById(R.id.iv_choose_photo);
        Resources res = getResources();
        final int space = res.getDimensionPixelSize(R.dimen.space);
        presenter = new PhotoPickPresenterImpl(this);
        // The camera flag is passed through as the multi-select setting.
        presenter.setMultiSelect(needCamera);
        presenter.setMaxSelectCount(maxCount);

        // 底部已选择图片
        selectedAdapter = new BottomPhotoAdapter(this);
        selectedAdapter.setCallback(presenter);
        final LinearLayoutManager lmBottom = new LinearLayoutManager(this);
        lmBottom.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvPhotoPickBottom.setLayoutManager(lmBottom);
        rlvPhotoPickBottom.addItemDecoration(new SpacingItemDecoration(space));
        rlvPhotoPickBottom.setAdapter(selectedAdapter);
        // Consumes every touch on the bottom bar so it does not reach views underneath.
        rlBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 相册列表
        LinearLayoutManager lm2 = new LinearLayoutManager(this);
        lm2.setOrientation(LinearLayoutManager.VERTICAL);
        rlvAlbums.setLayoutManager(lm2);
        albumAdapter = new FolderAdapter(this, folderClickListener);
        rlvAlbums.setAdapter(albumAdapter);
        // The album list stays empty until the presenter delivers folders through this callback.
        presenter.loadFolders(this, new ListCallback() {
            @Override
            public void onList(List data) {
                albumAdapter.setFolders(data);
            }
        });
        // Photos passed in as "data" replace the strip's contents, so reopening the picker keeps
        // the earlier selection.
        List<Photo> photos = (List<Photo>) getIntent().getSerializableExtra("data");
        if (photos != null) {
            selectedAdapter.clearItems();
            selectedAdapter.addPhotos(photos);
        }

        // In folder mode a tap toggles the folder popup; in time mode it switches to the "all"
        // page and restores the black arrow.
        rbtnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickMode == 1) {
                    if (llPop.getVisibility() == View.VISIBLE) {
                        hidePopup();
                    } else {
                        showPopup();
                    }
                } else {
                    presenter.showPhotoPage("all");
                    pickMode = 1;
                    Drawable drawable=getResources().getDrawable(R.mipmap.om_ic_arrow_down_black);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    rbtnAll.setCompoundDrawables(null, null, drawable, null);
                }

            }
        });

        rbtnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides an open popup first, then greys the folder arrow to show that folder mode
                // is inactive.
                if (llPop.getVisibility() == View.VISIBLE) {
                    hidePopup();
                }
                Drawable drawable=getResources().getDrawable(R.mipmap.om_ic_arrow_down_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rbtnAll.setCompoundDrawables(null, null, drawable, null);
                presenter.showPhotoPage("time");
                pickMode = 2;
            }
        });

        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAndCleanup();
            }
        });

        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        // Started last, after the adapters and listeners it may call back into exist.
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the newest selection visible once the strip holds more than two items.
        if (selectedAdapter.getItemCount() > 2)
            rlvPhotoPickBottom.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
    }

    @Override
    public void showFragment(Fragment to, Fragment from) {
        // Removes the previous fragment, then shows the target if it is already added or adds it
        // into fly_video tagged with its simple class name; commitAllowingStateLoss avoids an
        // exception if this runs after state is saved.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (from != null) {
            ft.remove(from);
        }
        if (to.isAdded()) {
            ft.show(to);
        } else {
            ft.add(R.id.fly_video, to, to.getClass().getSimpleName());
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void accept(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void showLoading(final String msg) {
        LogUtil.d("showLoadingDialog=======================");
        // Posted to the UI thread so the presenter may call it from a worker thread; context is
        // this activity.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialogManager.getInstance().setCancelable(false);
                LoadingDialogManager.getInstance().show((Activity)context, msg);
            }
        });
    }

    @Override
    public void hideLoading() {
        LogUtil.d("dismissLoadingDialog=======================");
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    public List<Photo> getSelectedPhotos() {
        return selectedAdapter.getPhotos();
    }

    @Override
    public void addSelectedPhoto(Photo photo) {
        // Wraps the single photo in a list because the adapter only accepts lists, then scrolls
        // and refreshes the count.
        List<Photo> list = new ArrayList<>();
        list.add(photo);
        selectedAdapter.addPhotos(list);
        if (selectedAdapter.getItemCount() > 2)
            rlvPhotoPickBottom.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
        updateTopRightText(getCompleteText());
    }

    @Override
    public void removeSelectedPhoto(Photo photo) {
        // Matches by path, ignoring case; if several entries match, index ends at the last one,
        // and only that entry is removed.
        List<Photo> photos = selectedAdapter.getPhotos();
        int index = -1;
        for (int i = 0; i < photos.size(); i++) {
            Photo element = photos.get(i);
            if (photo.getPath().equalsIgnoreCase(element.getPath())) {
                index = i;
            }
        }

        if (index != -1)
            photos.remove(index);

        // Rebuilds the adapter from the shortened list so the strip and the count reflect the
        // removal.
        selectedAdapter.clearItems();
        selectedAdapter.addPhotos(photos);
        if (selectedAdapter.getItemCount() > 2)
            rlvPhotoPickBottom.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
        updateTopRightText(getCompleteText());
    }

    @Override
    public void closePage() {
        // Only refreshes the completion text; the page stays open.
        updateTopRightText(getCompleteText());
    }


    /**
     * Picking a folder closes the popup, switches the presenter to it and shows its name on the
     * folder button.
     */
    private OnItemClickListener folderClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int index) {
            PhotoFolder data = albumAdapter.getFolder(index);
            hidePopup();
            presenter.switchFolder(data);
            //切换目录
            rbtnAll.setText(data.getName());
        }
    };

    /**
     * Returns "" when no source was given; with a source and counting on, 3 photos and maxCount 9
     * give "完成(3/9)".
     */
    private String getCompleteText() {
        if (!TextUtils.isEmpty(fromSource)) {
            if (showCountText) {
                return "完成(" + (selectedAdapter != null ? selectedAdapter.getItemCount() : 0) + "/" + maxCount + ")";
            } else {
                return "完成";
            }
        }else {
            return "";
        }
    }

    /**
     * Adds spacing pixels above each item in the bottom strip; the other sides keep their
     * defaults.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result needs request 1001 and result code 10111 together plus an "imgPath";
        // anything else is ignored.
        if (requestCode == 1001 && resultCode == 10111) {
            if (data == null){
                return;
            }
            String imgPath = data.getStringExtra("imgPath");
            if (imgPath == null){
                return;
            }
            List<Photo> list = new ArrayList<>();
            Photo photo = new Photo(imgPath);
            list.add(photo);
            selectedAdapter.addPhotos(list);
            selectedAdapter.notifyDataSetChanged();
            updateTopRightText(getCompleteText());
            // Single-photo sources confirm right after the shot, with no extra tap.
            if(!TextUtils.isEmpty(fromSource) && (fromSource.equals("HeadPhoto") || fromSource.equals("audio_course_save"))) {
                confirmSelection();
            }
        }else if(requestCode == 2036 && data != null){
            returnSavedPath(data.getStringExtra("savePath"));
        }
    }

    private void returnSavedPath(String savedPath) {
        Photo photo = new Photo(savedPath);
        // The intent only carries the result back to the caller; the class it names is not
        // started.
        Intent intent=new Intent(context, AudioReadingSaveActivity.class);
        intent.putExtra("data",photo);
        setResult(RESULT_OK,intent);
        finish();
    }

    // 定义动画
    private TranslateAnimation createSlideInAnimation() {
        // Slides from one full own height above the resting position down to it, over 300 ms.
        TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0,Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        slideUp.setDuration(300); // 设置动画持续时间
        return slideUp;
    }

    private TranslateAnimation createSlideOutAnimation() {
        // The reverse: from the resting position up by one own height.
        TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        slideDown.setDuration(300); // 设置动画持续时间
        return slideDown;
    }

    // 隐藏弹出层
    public void hidePopup() {
        // The animation starts before the view is set to GONE so the slide-out is still drawn.
        llPop.startAnimation(createSlideOutAnimation());
        llPop.setVisibility(View.GONE);
        Drawable drawable=getResources().getDrawable(R.mipmap.om_ic_arrow_down_black);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rbtnAll.setCompoundDrawables(null, null, drawable, null);

    }
    // 显示弹出层
    public void showPopup() {
        llPop.startAnimation(createSlideInAnimation());
        llPop.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.om_ic_arrow_up_black);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rbtnAll.setCompoundDrawables(null, null, drawable, null);

    }

    private void exitAndCleanup() {
        // Only a launch from CreateActivity (any case) deletes the project directory, on a
        // background thread; every path ends in finish.
        if (getIntent() != null && getIntent().getStringExtra("from") != null
                && getIntent().getStringExtra("from").equalsIgnoreCase("CreateActivity")) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String movieDir = FilePathManager.sMoviePath + File.separator + movieId;
                    File file = new File(movieDir);
                    if (file.exists()) {
                        FileUtils.deleteFile(file);
                    }
                }
            }).start();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cleanup runs, and the key is still passed on to the default handling.
            exitAndCleanup();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmSelection(){
        // An empty selection stops here with a toast; no dialog and no thread.
        if (selectedAdapter.getPhotos().size() < 1) {
            ToastUtils.showShortToast(this,"至少选择一张照片");
            return;
        }
        LoadingDialogManager.getInstance().setCancelable(false);
        LoadingDialogManager.getInstance().show((Activity) context, "数据处理中");
        // Taken before the thread starts; the worker checks, copies and routes this same list.
        final List<Photo> photos = selectedAdapter.getPhotos();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any damaged photo stops the whole confirm, and nothing is copied.
                if(presenter.hasDamagedPhoto(photos)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogManager.getInstance().dismiss();
                            ToastUtils.showShortToast(context, "文件有损坏");
                        }
                    });
                    return;
                }
                presenter.copyPhotosToProject(photos,movieId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogManager.getInstance().dismiss();
                        // Reads the extra again rather than the field; both hold the same value.
                        String fromSource = getIntent().getStringExtra("from");

                        // These sources get the photos and picUser back as the result, and the
                        // picker closes.
                        if (fromSource != null && (fromSource.equals("PhotoManageActivity") || fromSource.equals("ReleaseDStateActivity") || fromSource.equals("HeadPhoto"))) {
                            Intent intent = new Intent(context, com.solmedex.omsdk.modules.albummovie.activity.PhotoManageActivity.class);
                            intent.putExtra("data", (Serializable) photos);
                            intent.putExtra("pic_user", picUser);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if (fromSource != null && fromSource.equals("audio_course_save")) {
                                 // audio_course_save copies only the first photo to a new png
                                 // file, then crops it at 16_9; the crop result comes back as
                                 // request 2036.
                                 if (photos.size() > 0) {
                                     Photo photo = photos.get(0);
                                     String imgPath = FilePathManager.sPngPath + File.separator + FileNameUtil.generateName() + ".png";
                                     if (!new File(imgPath).getParentFile().exists()) {
                                         new File(imgPath).getParentFile().mkdirs();
                                     }
                                     FileUtils.copyFile(photo.getPath(), imgPath);
                                     Intent intent=new Intent(context, CropPortraitActivity.class);
                                     intent.putExtra("img_path",imgPath);
                                     intent.putExtra("crop_ratio", "16_9");
                                     intent.putExtra("style",1);
                                     startActivityForResult(intent,2036);
                                     return;
                                 }
                             }

                            // Other sources open this package's PhotoManageActivity with the movie
                            // id; the picker stays open underneath.
                            if (picUser.equals("audio_course")) {
                                FilmVideoBiz.createAudioCourseware(movieId, photos);
                            }
                            Intent intent = new Intent(context, PhotoManageActivity.class);
                            intent.putExtra("data", (Serializable) selectedAdapter.getPhotos());
                            intent.putExtra("pic_user", picUser);
                            intent.putExtra("movie_id", movieId);
                            startActivity(intent);
                        }
                    }
                });
            }
        }).start();
    }
    @Override
    public void onSelectionFinished() {
        // Refuses a new shot once the selection reaches maxCount, and also when the camera cannot
        // be used.
        if (selectedAdapter.getPhotos().size() >= maxCount) {
            ToastUtils.showShortToast(this,"最多"+maxCount+"张");
            return;
        }
        if (!MPermissionsManager.isCameraCanUse()) {
            ToastUtils.showShortToast(this, "摄像头权限被禁用");
            return;
        }
        Intent intent = new Intent(this, TakePhotoBeautyActivity.class);
        // The file name is the current date string with dashes, colons and spaces removed, and the
        // shot is saved under sTakePhotoPath.
        String dateStr = DateTimeUtils.getStringDate().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
        intent.putExtra("imgPath", FilePathManager.sTakePhotoPath + "/" + dateStr + ".jpg");
        startActivityForResult(intent, 1001);
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }
}
