/*
 * Screen for choosing background music from tabs: a local tab first, then one tab per scene type
 * that MusicScPresenter loads. It implements the MusicScView callbacks the presenter is built
 * with, routing each loaded result to the page whose category matches. A selection stores path, id
 * and name and starts a MediaPlayer preview. Tapping the right-hand text copies the chosen file
 * into sVoicePath on a background task, builds a MusicDraftModel and returns it as the "data"
 * extra with RESULT_OK. The preview is paused on onPause and at playback completion, and the
 * player is released in onDestroy.
 */
package com.solmedex.omsdk.modules.music;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.models.ViewpageModel;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.enumerate.EMusicFrom;
import com.solmedex.omsdk.modules.adapter.ViewPageAdapter;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPortraitActivity extends BaseFragmentActivity implements MusicScView {
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tabLayout)
    TabLayout tablayout;
    @BindView(R.id.viewPage)
    ViewPager viewPager;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private ViewPageAdapter pagerAdapter;
    private List<ViewpageModel> pageModels;
    private MusicScPresenter presenter;
    private MediaPlayer mediaPlayer;
    /**
     * The selection starts from the intent extras; an empty string means nothing is selected.
     */
    private String selectedPath;
    private String selectedId;
    private String selectedName;
    private String localPath;
    /**
     * Set when a preview is requested, right after prepareAsync and before audio actually starts;
     * cleared only by pausePreview.
     */
    private boolean playing = false;

    @OnClick({R.id.iv_menu, R.id.tv_right})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                finish();
                break;
            case R.id.tv_right:
                // Saving needs a selected path; without one an error toast is shown and nothing
                // happens.
                if (TextUtils.isEmpty(selectedPath)) {
                    showError("请选择配乐");
                    return;
                }
                // Stops the preview before the file is copied and the screen closes.
                pausePreview();
                RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                    @Override
                    public Object run() {
                        // Each save writes a new file named by FileNameUtil.generateName() under
                        // sVoicePath. Parent directories are created first because the copy needs
                        // them to exist.
                        localPath = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                        if (!(new File(localPath).getParentFile().exists())) {
                            (new File(localPath).getParentFile()).mkdirs();
                        }
                        FileUtils.copyFile(selectedPath, localPath);
                        MusicDraftModel mm = new MusicDraftModel();
                        mm.projectPath = localPath;
                        mm.from = EMusicFrom.local;
                        mm.name = selectedName;
                        // Duration is read from the source file, not from the copy, and is
                        // truncated to int.
                        mm.duration = (int) VideoUtils.getMp3Duration(selectedPath);
                        mm.id = selectedId;
                        mm.originalPath = selectedPath;
                        return mm;
                    }
                }, new RxAndroidUtils.AsyncTaskCallBack() {
                    @Override
                    public void onPreRun() {
                        showLoading("处理中");
                    }

                    @Override
                    public void onDone(Object o) {
                        hideLoading();
                        // A null result leaves the screen open without setting a result.
                        if (o == null) return;
                        Intent intent = new Intent();
                        // The caller receives the draft under the "data" key.
                        intent.putExtra("data", (MusicDraftModel) o);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError("保存错误：" + e.getMessage());
                    }
                });
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_portrait;
    }

    @Override
    public void initData() {
        selectedId = getIntent().getStringExtra("selected_id");
        selectedName = getIntent().getStringExtra("selected_name");
        selectedPath = getIntent().getStringExtra("selected_path");
        // The done text is shown here only when a preselected id arrived; otherwise it keeps its
        // layout state until selectMusic runs.
        if (!TextUtils.isEmpty(selectedId)) tvRight.setVisibility(View.VISIBLE);
        pageModels = new ArrayList<>();
        tvTitle.setText("配乐");
        tvRight.setText("完成");
        presenter = new MusicScPresenter(this);
        // Tabs are not built here; they appear when the presenter calls onSceneTypesLoaded.
        presenter.loadSceneTypes();
        TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tablayout);
        viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Tab positions line up with pageModels because both come from that list in the
                // same order.
                currentFragment = pageModels.get(tab.getPosition()).fragment;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showLoading(String tips) {
        // The dialog is non-cancelable, so the user cannot dismiss it while the copy runs.
        LoadingDialogManager.getInstance().setCancelable(false);
        LoadingDialogManager.getInstance().show(activity, tips);
    }

    @Override
    public void hideLoading() {
        LoadingDialogManager.getInstance().dismiss();
    }

    @Override
    public void showError(String error) {
        ToastUtils.showShortToast(activity, error);
    }

    @Override
    public void onSceneTypesLoaded(List<SearchScTypeBean.DataBean> data) {
        // The local page is always added first; each loaded type follows in order, except the one
        // whose id matches "SFL012001" ignoring case, which is skipped.
        tablayout.removeAllTabs();
        MusicPortraitFragment sf = MusicPortraitFragment.newInstance("local");
        sf.setPresenter(presenter);
        pageModels.add(new ViewpageModel("本地", sf));
        for (SearchScTypeBean.DataBean bean : data) {
            if ("SFL012001".equalsIgnoreCase(bean.type_id))
                continue;
            MusicPortraitFragment sFragment = MusicPortraitFragment.newInstance(bean.type_id);
            sFragment.setCategory(bean.type_id);
            sFragment.setPresenter(presenter);
            pageModels.add(new ViewpageModel(bean.type_name, sFragment));
        }

        tablayout.setupWithViewPager(viewPager);
        // More than three pages switch the tabs to scrolling; for example, local plus three types
        // gives 4 pages and a scrollable bar, while local plus two gives 3 pages and fixed tabs.
        if (pageModels.size() > 3)
            tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        else tablayout.setTabMode(TabLayout.MODE_FIXED);
        pagerAdapter = new ViewPageAdapter(getSupportFragmentManager(), pageModels);
        tablayout.setTabsFromPagerAdapter(pagerAdapter);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showLoadFailed() {
    }

    @Override
    public void onLocalMusicLoaded(List<LoaderLocalMusic.MusicInfo> musicList) {
        // Only the first page with category "local" receives the list.
        for (ViewpageModel model : pageModels) {
            MusicPortraitFragment f = (MusicPortraitFragment) model.fragment;
            if ("local".equalsIgnoreCase(f.getCategory())) {
                f.onLocalMusicLoaded(musicList);
                break;
            }
        }
    }

    @Override
    public void onSearchResult(String code, SearchScBean.DataBean data) {
        LogUtil.d("onLoadMusicItemSuccessed===code:" + code);
        for (ViewpageModel model : pageModels) {
            MusicPortraitFragment f = (MusicPortraitFragment) model.fragment;
            // The local page gets its category from arguments in its own onCreate, so getCategory
            // can still be null on a page not yet created; the null checks skip such pages.
            if (f != null && f.getCategory() != null && f.getCategory().equalsIgnoreCase(code)) {
                f.onMusicLoaded(data);
                break;
            }
        }
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    /**
     * Records the path even when it then returns early. One player is created once, then reset and
     * given the new source each time. prepareAsync leads to onPrepared, which seeks to 0;
     * onSeekComplete starts playback only if playing is still true, so a pause that comes before
     * preparation ends keeps the player silent. On an exception the trace is printed and playing
     * keeps its old value.
     */
    private void playPreview(String path) {
        selectedPath = path;
        if (playing || TextUtils.isEmpty(selectedPath)) return;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, Uri.parse(selectedPath));
            }

            mediaPlayer.reset();
            mediaPlayer.setDataSource(selectedPath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.seekTo(0);
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (playing) mp.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    pausePreview();
                }
            });

            mediaPlayer.prepareAsync();
            // The seek-complete listener checks this flag later, before it starts playback.
            playing = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses the player only if it is actually playing, but always clears the flag when it was
     * set, which also covers a preview that is still preparing.
     */
    public void pausePreview() {
        if (!playing) return;
        if (mediaPlayer != null && playing) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
        playing = false;
    }


    @Override
    public String getSelectedId() {
        return selectedId;
    }

    @Override
    public void selectMusic(String path, String id, String name) {
        // Pausing first clears playing, so playPreview below is not blocked by the old preview.
        if (playing) pausePreview();
        // selecting the current item again clears the selection
        if (!TextUtils.isEmpty(selectedPath) && selectedPath.equalsIgnoreCase(path)) {
            // Matching ignores case, so after "a.mp3" is selected, selecting "A.MP3" clears the
            // selection.
            selectedPath = "";
            selectedId = "";
            selectedName = "";
            tvRight.setVisibility(View.INVISIBLE);
            return;
        }
        selectedId = id;
        selectedPath = path;
        selectedName = name;
        // Path, id and name are assigned before the preview, so save uses the new choice even if
        // the preview fails.
        playPreview(path);
        tvRight.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isChecking() {
        // Fragments read this to tell whether a preview is active.
        return playing;
    }

    @Override
    public void closeView() {
        // Drops the selection entirely and hides the done text, unlike pausePreview, which keeps
        // it.
        if (playing) pausePreview();
        selectedPath = "";
        selectedId = "";
        selectedName = "";
        tvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        pausePreview();
        // Every registered music page refreshes its adapters when it receives type 2003.
        EventBus.getDefault().post(new ItemWrapper(2003, null));
        super.onPause();
    }

}
