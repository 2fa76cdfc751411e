/*
 * Lets the user pick one sticker and returns it to the caller as the serializable "data" extra
 * with RESULT_OK. Stickers come from tabbed VideoStickerFragment pages, from a download screen
 * (request 4097) or from the photo picker with cropping (request 4098). Stickers from the last two
 * sources are flagged isFromSDcard and submitted at once. Submitting releases the pager and, for
 * flagged stickers, copies the file into the draft folder on a background task, shrinking non-GIF
 * images, before the screen finishes.
 */
package com.solmedex.omsdk.modules.videomovie.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.ViewpageModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.adapter.ViewPageAdapter;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.modules.sourcematerial.scene.SceneDownLandscapeActivity;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoStickerChoseAdapter;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;

import java.io.File;
import java.util.List;

/**
 * 文件描述：贴纸选择页面
 * <p>
 */
public class VideoStickerChoseActivity extends FragmentActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set by a page tap or by a returned result; saveSelectedSticker will not finish while it is
     * null.
     */
    private VideoStickerDraftModel selectedSticker;
    private ViewPageAdapter pagerAdapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.lly_exit == v.getId()) {
                VideoStickerChoseActivity.this.finish();
            } else if (R.id.tv_done == v.getId()) {
                saveSelectedSticker();
            } else if (R.id.tv_sc_landscape == v.getId()) {
                // Opens the download screen with type "SFL003"; its result arrives under request
                // 4097.
                startActivityForResult(new Intent(VideoStickerChoseActivity.this, SceneDownLandscapeActivity.class).putExtra("down_type", "SFL003"), 4097);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (4097 == requestCode && resultCode == Activity.RESULT_OK) {
            // The returned id is looked up in the prop table and converted into a sticker; the
            // lookup result is used without a null check, so the id must exist there.
            String sourceID = data.getStringExtra("id");
            VideoStickerDraftModel result = LocalDataManager.getInstance().getPropDao().querById(sourceID)
                    .toVideoStickerDraftModel();
            result.isFromSDcard = true;

            selectedSticker = result;
            // Submits at once through the same branch as pressing done.
            clickListener.onClick(findViewById(R.id.tv_done));
        } else if (4098 == requestCode && resultCode == Activity.RESULT_OK) {
            Photo photo = (Photo) data.getSerializableExtra("data");
            // The picked photo is stored as a custom sticker before being converted for this
            // selection.
            VideoStickerDraftModel.saveCustomSticker(photo);

            selectedSticker = VideoStickerDraftModel.photo2VideoStickerDraftModel(photo);
            selectedSticker.isFromSDcard = true;
            clickListener.onClick(findViewById(R.id.tv_done));
        }
    }

    /**
     * Given to every VideoStickerFragment page: an item tap only records the selection, and the
     * add tile opens the photo picker with cropping under request 4098.
     */
    VideoStickerChoseAdapter.StickerChoseListener stickerListener = new VideoStickerChoseAdapter.StickerChoseListener() {
        @Override
        public void onItemClick(View view, int position, VideoStickerDraftModel sticker) {
            VideoStickerChoseActivity.this.selectedSticker = sticker;
        }

        @Override
        public void onAddClick() {
            Intent intent = new Intent(VideoStickerChoseActivity.this, PhotoPickNormalActivity.class);
            intent.putExtra("movie_id", getIntent().getStringExtra("movie_id"));
            intent.putExtra("crop_able", true);
            startActivityForResult(intent, 4098);
        }
    };

    /**
     * Checks that a sticker is selected, frees the pager, then runs the file work off the main
     * thread behind a loading dialog and returns the sticker when that work is done.
     */
    private void saveSelectedSticker() {
        if (null == selectedSticker) {
            ToastUtils.showShortToast(this, "请选择贴纸");
            return;
        }

        // The pager and its fragments are released before the background work; viewPager becomes
        // null, so initViews must run again before the pages are used.
        viewPager.removeAllViews();
        pagerAdapter.clearFragments();
        viewPager = null;
        System.gc();
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                if (selectedSticker.isFromSDcard) {
                    // The copy gets a generated name in the draft video folder, ending in ".gif"
                    // when sc_type is gif in any letter case and in ".png" otherwise, and the
                    // sticker's url then points to the copy.
                    String file = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName();
                    if (selectedSticker.sc_type.equalsIgnoreCase("gif")) {
                        file += ".gif";
                    } else {
                        file += ".png";
                    }
                    FileUtils.copyFile(selectedSticker.url, file);
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    selectedSticker.url = file;

                    // Non-GIF copies are reloaded, scaled with 400 by 400 as the limit and written
                    // back over the same path as PNG; GIFs are kept as copied.
                    if (!selectedSticker.sc_type.equalsIgnoreCase("gif")) {
                        // 对贴图尺寸大小缩放
                        Bitmap bitmap = PictureUtil.loadBigPictureFromPath(selectedSticker.url);
                        bitmap = PictureUtil.scaleBitmapMax(bitmap, 400, 400);
                        PictureUtil.savePNGBitmap(selectedSticker.url, bitmap);
                    }
                }
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(VideoStickerChoseActivity.this, "数据处理中");
            }

            @Override
            public void onDone(Object o) {
                LoadingDialogManager.getInstance().dismiss();

                Intent result = new Intent();
                result.putExtra("data", selectedSticker);
                setResult(Activity.RESULT_OK, result);
                VideoStickerChoseActivity.this.finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the loading dialog is closed and the screen stays open with no result
                // set; the pager released before the copy is built again so the user can choose anew.
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(VideoStickerChoseActivity.this, "我们遇到了点小问题");
                initViews();
            }
        });
    }

    /**
     * Called from initViews, so running initViews again after an error binds the same listener
     * again.
     */
    private void bindClickListeners() {
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.tv_sc_landscape).setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_chose_sticker);
        initViews();
    }

    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tly_type);
        viewPager = (ViewPager) findViewById(R.id.vp_data);

        // Pager swipes update the tab strip and tab taps move the pager, which keeps the two in
        // step.
        TabLayout.TabLayoutOnPageChangeListener viewListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(viewListener);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Every VideoStickerFragment page gets the listener before the pager adapter is built,
        // because each fragment hands it to its own adapter when its view is created.
        List<ViewpageModel> data = Constants.getVideoStickerList();

        for (int i = 0; i < data.size(); i++) {
            ViewpageModel model = data.get(i);
            if (model.fragment instanceof VideoStickerFragment) {
                ((VideoStickerFragment) model.fragment).setItemListener(stickerListener);
            }
        }

        pagerAdapter = new ViewPageAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // The first page is loaded directly, and its entry must be a VideoStickerFragment for this
        // cast to succeed.
        viewPager.setCurrentItem(0);
        ((VideoStickerFragment) data.get(0).fragment).loadData();

        bindClickListeners();
    }
}
