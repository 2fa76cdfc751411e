/*
 * Hosts the app's main screen: four tab fragments stacked in one frame, a bottom tab bar, an image
 * viewer and a portrait video player. Tab taps, IMainOpListener callbacks from fragments and
 * EventBus ItemWrapper events all switch fragments through hide/show transactions. These paths
 * share currentFragment, fragmentList and the four fragment fields. initData builds the fragments,
 * players and media observer. onResume then registers that observer and turns a file handed in
 * through the launching intent into a reading, crop or clip screen. onDestroy undoes the
 * registrations and releases the player.
 */
package com.solmedex.rrcc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.common.utils.UriUtils;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.models.MediaUrlsBean;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.CLoginActivity;
import com.solmedex.omsdk.modules.social.community.view.ImageShowView;
import com.solmedex.omsdk.modules.social.community.view.PortraitVideoView;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoCropActivity;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.ActivityHelper;
import com.solmedex.rrcc.MediaStoreObserver;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.bean.FileType;
import com.solmedex.rrcc.fragment.IndexFragment;
import com.solmedex.rrcc.fragment.MineFragment;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.radiostation.AddRadioStationActivity;
import com.solmedex.rrcc.radiostation.RadioStationSyncManager;
import com.solmedex.rrcc.radiostation.StationDetailActivity;
import com.solmedex.rrcc.radiostation.fragment.StationFragment;
import com.solmedex.rrcc.utils.AppUpdater;
import com.solmedex.rrcc.views.dialog.DownLoadingDialog;
import com.solmedex.rrcc.views.dialog.ShareUrlDialog;
import com.solmedex.yytext.util.FontManager;
import com.jallefen.filter.StickerManager;
import com.jallefen.mediameta.MediaDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IMainOpListener so hosted fragments can switch tabs, toggle the bottom bar, open the
 * add-station screen and share the web-loading flag with this activity.
 */
public class HomeActivity extends BaseFragmentActivity implements IMainOpListener {

    /**
     * Container that all four fragments are added to in initFragments; they stay attached and are
     * only hidden or shown.
     */
    @BindView(R.id.fly_main)
    FrameLayout flyMain;


    @BindView(R.id.tv_index)
    TextView tvIndex;
    @BindView(R.id.tv_mine)
    TextView tvMine;
    /**
     * The tv_create view is the station tab; setTabSelected treats it as tab number 1.
     */
    @BindView(R.id.tv_create)
    TextView tvStation;
    @BindView(R.id.tv_community)
    TextView tvCommunity;
    /**
     * Bottom tab bar, toggled only through hideShowBottom.
     */
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;


    /**
     * Last fragment shown. It is the one hidden by changeFragment and the only one that receives
     * forwarded activity results; clearAllFragment sets it to null.
     */
    private Fragment currentFragment;

    private Fragment indexFragment;
    private Fragment mineFragment;

    /**
     * Both station and community are StationFragment instances, told apart only by the argument
     * passed to newInstance (0 or 1).
     */
    private Fragment stationFragment;
    private Fragment communityFragment;

    /**
     * Rebuilt on each initFragments call; showFragment(int) reads it by position.
     */
    private List<Fragment> fragmentList;

    /**
     * Used as the request code for AddRadioStationActivity; onActivityResult has no branch for it,
     * so its result is forwarded only when the index fragment is current.
     */
    public final int addRadioStationRequestCode = 1011;
    /**
     * Only stored and returned for fragments through the listener; nothing in this class reads it.
     */
    private boolean loadingWeb = false;

    /**
     * Read from the "type" extra in initData, and 0 when that extra is absent.
     */
    private int startType = 0;

    private Context context;

    PortraitVideoView videoPlayer; //用于应用程序播放视频
    ImageShowView showView; //用于应用程序展示图片

    /**
     * Each tab passes one number to both setTabSelected, which numbers tabs home 0, station 1,
     * mine 2, community 3, and showFragment(int), which indexes fragmentList in its own order.
     */
    @OnClick({R.id.tv_index, R.id.tv_community, R.id.tv_create, R.id.tv_mine})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_index:
                setTabSelected(0);
                showFragment(0);
                break;

            case R.id.tv_create:
                showFragment(1);
                setTabSelected(1);
                break;
            case R.id.tv_mine:
                setTabSelected(2);
                showFragment(2);
                break;
            case R.id.tv_community:
                setTabSelected(3);
                showFragment(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void setIsLoadingWeb(boolean loadingWeb) {
        this.loadingWeb = loadingWeb;
    }

    @Override
    public boolean isLoadingWeb() {
        return loadingWeb;
    }


    /**
     * For the chosen index, the selected tab gets text color #d43c33 and its "_p" icon; the other
     * three get #666666 and their "_n" icons. Bounds are set by hand because setCompoundDrawables
     * draws a drawable at its current bounds and does not size it. An index outside 0..3 changes
     * nothing.
     */
    private void setTabSelected(int index) {
        if (index == 0) { //home
            tvStation.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable1 = getResources().getDrawable(R.mipmap.om_btn_create_n);
            topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
            tvStation.setCompoundDrawables(null, topDrawable1, null, null);

            tvIndex.setTextColor(Color.parseColor("#d43c33"));
            Drawable topDrawable2 = getResources().getDrawable(R.mipmap.om_btn_home_p);
            topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
            tvIndex.setCompoundDrawables(null, topDrawable2, null, null);

            tvMine.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable3 = getResources().getDrawable(R.mipmap.om_btn_mine_n);
            topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvMine.setCompoundDrawables(null, topDrawable3, null, null);

            tvCommunity.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable4 = getResources().getDrawable(R.mipmap.om_btn_community_n);
            topDrawable4.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvCommunity.setCompoundDrawables(null, topDrawable4, null, null);



        } else if (index == 1) { //station
            tvStation.setTextColor(Color.parseColor("#d43c33"));
            Drawable topDrawable1 = getResources().getDrawable(R.mipmap.om_btn_create_p);
            topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
            tvStation.setCompoundDrawables(null, topDrawable1, null, null);

            tvIndex.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable2 = getResources().getDrawable(R.mipmap.om_btn_home_n);
            topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
            tvIndex.setCompoundDrawables(null, topDrawable2, null, null);

            tvMine.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable3 = getResources().getDrawable(R.mipmap.om_btn_mine_n);
            topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvMine.setCompoundDrawables(null, topDrawable3, null, null);

            tvCommunity.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable4 = getResources().getDrawable(R.mipmap.om_btn_community_n);
            topDrawable4.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvCommunity.setCompoundDrawables(null, topDrawable4, null, null);


        } else if (index == 2) { //mine
            tvStation.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable1 = getResources().getDrawable(R.mipmap.om_btn_create_n);
            topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
            tvStation.setCompoundDrawables(null, topDrawable1, null, null);

            tvIndex.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable2 = getResources().getDrawable(R.mipmap.om_btn_home_n);
            topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
            tvIndex.setCompoundDrawables(null, topDrawable2, null, null);

            tvMine.setTextColor(Color.parseColor("#d43c33"));
            Drawable topDrawable3 = getResources().getDrawable(R.mipmap.om_btn_mine_p);
            topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvMine.setCompoundDrawables(null, topDrawable3, null, null);

            tvCommunity.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable4 = getResources().getDrawable(R.mipmap.om_btn_community_n);
            topDrawable4.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvCommunity.setCompoundDrawables(null, topDrawable4, null, null);

        }else if (index == 3) { //community
            tvStation.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable1 = getResources().getDrawable(R.mipmap.om_btn_create_n);
            topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
            tvStation.setCompoundDrawables(null, topDrawable1, null, null);

            tvIndex.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable2 = getResources().getDrawable(R.mipmap.om_btn_home_n);
            topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
            tvIndex.setCompoundDrawables(null, topDrawable2, null, null);

            tvMine.setTextColor(Color.parseColor("#666666"));
            Drawable topDrawable3 = getResources().getDrawable(R.mipmap.om_btn_mine_n);
            topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvMine.setCompoundDrawables(null, topDrawable3, null, null);

            tvCommunity.setTextColor(Color.parseColor("#d43c33"));
            Drawable topDrawable4 = getResources().getDrawable(R.mipmap.om_btn_community_p);
            topDrawable4.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
            tvCommunity.setCompoundDrawables(null, topDrawable4, null, null);


        }
    }

    /**
     * Called by fragments to show or collapse the tab bar; GONE lets the fragment frame take the
     * freed space.
     */
    @Override
    public void hideShowBottom(boolean isShow) {
        if (isShow) {
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Creates only the fragments still null, so a second call reuses existing instances but starts
     * a fresh fragmentList. All four are added in one transaction, with station shown and the rest
     * hidden.
     */
    private void initFragments() {
        fragmentList = new ArrayList<>();
        if (indexFragment == null) {
            // The index fragment gets this activity as its listener so it can call back into
            // changeFragment and the other listener methods.
            indexFragment = new IndexFragment();
            ((IndexFragment) indexFragment).setIMainOpListener(this);
        }
        if (mineFragment == null) {
            // startType must already be read from the intent when this runs, which initData ensures.
            mineFragment = MineFragment.newInstance(startType);
        }

        if (stationFragment == null) {
            stationFragment = StationFragment.newInstance(0);
        }
        
        if(communityFragment == null) {
            communityFragment = StationFragment.newInstance(1);
        }

        // fragmentList positions are station 0, index 1, mine 2 and community 3, and
        // showFragment(int) picks by these positions.
        fragmentList.add(stationFragment);
        fragmentList.add(indexFragment);
        fragmentList.add(mineFragment);
        fragmentList.add(communityFragment);
        // Matches the fragment left visible by the transaction below, so the first changeFragment
        // call hides the right one.
        currentFragment = stationFragment;
        Log.i("ChangeFragment", "initFragment mStationFragment:" + stationFragment);
        Log.i("ChangeFragment", "initFragment mIndexFragmet:" + indexFragment);
        Log.i("ChangeFragment", "initFragment mMyMovieFragment:" + mineFragment);

        // Fragments are tagged by simple class name, so station and community share one tag; code
        // here finds them through fields, not tags. commitAllowingStateLoss avoids the exception a
        // plain commit throws after state is saved, but the change can then be lost if the
        // activity is restored.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fly_main, indexFragment, indexFragment.getClass().getSimpleName());
        transaction.add(R.id.fly_main, stationFragment, stationFragment.getClass().getSimpleName());
        transaction.add(R.id.fly_main, mineFragment, mineFragment.getClass().getSimpleName());
        transaction.add(R.id.fly_main, communityFragment, communityFragment.getClass().getSimpleName());
        transaction.hide(mineFragment);
        transaction.hide(indexFragment);
        transaction.hide(communityFragment);
        transaction.show(stationFragment);
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void showFragment(Fragment show, Fragment hide) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(show instanceof IndexFragment){
            ((IndexFragment)show).setIMainOpListener(this);
        }
        // hide may be null, for example after clearAllFragment resets currentFragment.
        if (hide != null) transaction.hide(hide);
        transaction.show(show);


        transaction.commitAllowingStateLoss();

        currentFragment = show;
    }

    @Override
    public void showFragment(int index) {
        // Hiding all four first makes the result independent of currentFragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(stationFragment);
        transaction.hide(mineFragment);
        transaction.hide(indexFragment);
        transaction.hide(communityFragment);
        Log.i("ChangeFragment", "showFragment showFragment:" + fragmentList.get(index));
        transaction.show(fragmentList.get(index));
        transaction.commitAllowingStateLoss();
        currentFragment = fragmentList.get(index);
    }

    @Override
    public void clearAllFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (indexFragment.isAdded()) {
            transaction.remove(indexFragment);
        }
        transaction.commitAllowingStateLoss();
        indexFragment = null;
        currentFragment = null;
        // Only a request; the runtime may ignore it.
        System.gc();
    }

    /**
     * 提前权限
     */
    public void requestPermissions(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MPermissionsManager.isCameraCanUse();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                MPermissionsManager.hasAudioPermission(HomeActivity.this);
            }
        }).start();
    }

    /**系统相册观察**/
    private MediaStoreObserver mediaObserver ;

    /**
     * A no-argument Handler binds to the creating thread's Looper, which here is the main thread;
     * the observer's change callbacks are delivered through it.
     */
    private Handler handler = new Handler();
    @Override
    public void initData() {
        // onPhotoTaken reloads PhotoManager's photo list on a new thread so the media-store
        // callback on the main thread is not blocked by the reload.
        mediaObserver = new MediaStoreObserver(handler,activity){

            @Override
            protected void onPhotoTaken(String photoPath,String fileName) {
                LogUtil.d("onSysPhotoTake==path:"+photoPath+",fileName:"+fileName);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.gc();
                        PhotoManager.getInstance().loadPhotos();
                    }
                }).start();
            }
        };




        // context is set before EventBus registration, because the event handlers use it and may
        // run as soon as registration completes.
        context = this;
        EventBus.getDefault().register(this);
        // Read before initFragments, which passes it to MineFragment.newInstance.
        startType = getIntent().getIntExtra("type", 0);

        requestPermissions();

        StickerManager.getInstance().init(getApplicationContext());

        AppUpdater.getInstance().checkUpdate(this);

        initFragments();

        FontManager.getInstance().init(getApplicationContext());
        ActivityHelper.getInstance().handleActivity(this);

        // Must run after the layout is set, since both players wrap views looked up with
        // findViewById; onBackPressed uses both without null checks.
        initPlayers();

    }


    private void initPlayers(){
        showView = new ImageShowView((ViewGroup)findViewById(R.id.rl_show_view),this);
        videoPlayer = new PortraitVideoView((ViewGroup)findViewById(R.id.video_player_container),this);
    }
    /**
     * Any exception from unregistering the media observer is printed so the remaining teardown
     * (EventBus, LocalDataManager, MediaInfo, player) still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            getContentResolver().unregisterContentObserver(mediaObserver);
        }catch (Exception e){
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
        LocalDataManager.getInstance().destory();
        org.wysaid.view.MediaInfo.getInstance().release();

        if(videoPlayer != null){
            videoPlayer.release();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Watches external images including descendant URIs, so any new image in the system store
        // reaches onPhotoTaken. This runs on every resume, not only the first.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                mediaObserver);
        // Runs on every resume; once a file is opened successfully, the intent's data is cleared
        // so later resumes return early.
        handleViewIntent();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.e("ee===onNewIntent:");
    }

    /**
     * Returns early when there is no intent data. Otherwise it resolves the data to a file path on
     * a background task and builds the Intent for the matching screen; onDone starts it on the UI
     * side.
     */
    private void handleViewIntent(){
        final Intent dataIntent = getIntent();
        if(dataIntent == null || dataIntent.getData() == null){
            return;
        }

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                // Any exception while resolving, copying or decoding becomes a null result, which
                // onDone reports with an error toast.
                try {
                    String path = UriUtils.getPath(HomeActivity.this, dataIntent.getData());
                    FileType fileType = FileType.toFileType(path);
                    // PDF and TXT files open in AudioReadingActivity; third_open marks the file as
                    // coming from outside the app.
                    if (fileType == FileType.PDF || fileType == FileType.TXT) {
                        Intent intent = new Intent(HomeActivity.this, AudioReadingActivity.class);
                        intent.putExtra("file_path", path);
                        intent.putExtra("third_open", true);
                        return intent;
                    } else {
                        // Any other type is treated as a video: a new movie id and folder are
                        // created, and the file is copied into the draft video folder under a
                        // generated .mp4 name, leaving the source file in place.
                        String moviId = FileNameUtil.generateId();
                        FilePathManager.creatOneMoviFile(moviId);

                        String draftPath = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
                        FileUtils.copyFile(path, draftPath);

                        DidianDraftModel draftModel = new DidianDraftModel();
                        VideoPartDraftModel partDraftModel = new VideoPartDraftModel(draftPath);
                        File previewFile = new File(partDraftModel.videoUrl);

                        //解析视频第一帧作为缩略图
                        MediaDecoder mediaDecoder = new MediaDecoder(previewFile.getAbsolutePath());
                        Bitmap tagBitmap = mediaDecoder.decodeFrame(1L);
                        mediaDecoder.release();
                        File movieFolder = new File(FilePathManager.sDraftVideoPath);
                        if (!movieFolder.exists()) {
                            movieFolder.mkdirs();
                        }
                        // The thumbnail takes the copied file's name up to its first dot plus
                        // .png, in the same folder; for example, a copy named "abc.mp4" gives
                        // "abc.png".
                        String thumnailsFile = movieFolder + File.separator + previewFile.getName().split("\\.")[0] + ".png";
                        VideoUtils.saveBitmap(tagBitmap, new File(thumnailsFile));
                        partDraftModel.thumbnailUrl = thumnailsFile;
                        draftModel.videos.add(partDraftModel);

                        // Parts longer than 600000 go to the crop screen with selectIndex 0, the
                        // single part just added, and no draft is stored. Shorter parts are saved
                        // through FilmVideoBiz, with the new draft inserted first, before the clip
                        // screen opens.
                        if (partDraftModel.duration > 600000) {
                            //需要裁剪
                            Intent intent = new Intent(HomeActivity.this, VideoCropActivity.class);
                            intent.putExtra("from", "sysAlbum");
                            intent.putExtra("movie_id", moviId);
                            intent.putExtra("draftData", draftModel);
                            intent.putExtra("selectIndex", 0);
                            return intent;
                        } else {
                            FilmVideoBiz filmVideoBiz = new FilmVideoBiz(moviId);
                            filmVideoBiz.getMetadataDraftModel().didianList.add(0, draftModel);
                            filmVideoBiz.storeDraftDataToSdCard();

                            //可以直接进入缩略图页面
                            Intent intent = new Intent(HomeActivity.this, VideoClipActivity.class);
                            intent.putExtra("movie_id", moviId);
                            intent.putExtra("filmVideoBiz", filmVideoBiz);
                            intent.putExtra("draftData", draftModel);
                            // Only the clip intent gets FLAG_ACTIVITY_NEW_TASK; the reading and
                            // crop intents start in the current task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            return intent;
                        }
                    }
                }catch (Exception e){
                    return null;
                }
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(HomeActivity.this,"处理中");
            }

            // The intent's data is cleared only after a successful start; on a null result or an
            // error the data stays, so the next onResume tries the same file again.
            @Override
            public void onDone(Object o) {
                LoadingDialogManager.getInstance().dismiss();
                if(o == null){
                    ToastUtils.showShortToast(HomeActivity.this,"打开出错");
                }else{
                    startActivity((Intent)o);
                    getIntent().setData(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(HomeActivity.this,"打开出错："+e.getMessage());
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoPlayer != null){
            videoPlayer.pause();
        }
    }

    @Override
    public void changeFragment(FragementType type) {
        Log.i("ChangeFragment", "changeFragment type:" + type);
        switch (type) {
            case index:
                setTabSelected(0);
                showFragment(indexFragment, currentFragment);
                break;
            case myMovie:
                setTabSelected(2);
                showFragment(mineFragment, currentFragment);
                break;
            case station:
                setTabSelected(1);
                showFragment(stationFragment, currentFragment);
                break;
            case community:
                setTabSelected(3);
                showFragment(communityFragment, currentFragment);
                break;
        }
    }

    @Override
    public void togleMenu() {

    }


    /**
     * The null check covers the period after clearAllFragment.
     */
    private void refreshIndexFragment() {
        if (indexFragment != null) {
            ((IndexFragment) indexFragment).refresh();
        }
    }

    /**
     * Request code 199 refreshes the index fragment directly. Every other result is forwarded only
     * when the index fragment is the current one and is dropped otherwise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 199) {
            refreshIndexFragment();
        } else {
            if (currentFragment instanceof IndexFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void startAddRadioSationActivity() {
        startActivityForResult(new Intent(HomeActivity.this, AddRadioStationActivity.class), addRadioStationRequestCode);
    }


    /**
     * Runs on the main thread. Type 131 clears the "community_config" preferences before opening
     * the community login with from set to "other".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(ItemWrapper itemWrapper) {
        if(itemWrapper.getType() == 131){//社区登陆过期

            ToastUtils.showShortToast(context,"请先登录");
            SpUtils.destroyData(context,"community_config");
            Intent intent = new Intent(context, CLoginActivity.class);
            intent.putExtra("from","other");
            startActivity(intent);
        }
    }

    /**
     * With the default POSTING thread mode, this runs on the thread that posts the event. Starting
     * activities and showing dialogs here therefore assume events are posted from the main thread.
     * Priority only orders subscribers that share a thread mode, so it does not order this against
     * onEventMain, which also receives every ItemWrapper.
     */
    @Subscribe(priority = 2)
    public void onEvent(ItemWrapper itemWrapper) {
        switch (itemWrapper.getType()) {
            case 32:
                startActivity(new Intent(HomeActivity.this, ObtainPlanActivity.class));
                break;
            case 33:


                // A null response returns silently, with no toast.
                RadioApiClient.getInstance().getRadioStation("5aa21fc3e4b016487e0a21d900000000", new NetTaskCallBack() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onDone(Object data, Throwable error) {
                        if (data == null) {
                            return;
                        }
                        RadioStadionByIdBean bean = (RadioStadionByIdBean) data;
                        RadioStationModel model = bean.toRadioStation();
                        // Opening the detail screen requires an interface map with a non-empty
                        // getSiteInfo entry. The base URL is reset to the station's URL before
                        // StationDetailActivity starts.
                        if (model.getInterfaceMap() == null || TextUtils.isEmpty((CharSequence) model.getInterfaceMap().get("getSiteInfo"))) {
                            ToastUtils.showShortToast(HomeActivity.this, "出彩号信息未配置完整，请联系管理员");
                            return;
                        }
                        BaseUrlManager.resetRadioStationBaseUrl2(model.getUrl());

                        Intent intent = new Intent(HomeActivity.this, StationDetailActivity.class);
                        intent.putExtra("station_id", model.getId());
                        intent.putExtra("station_url", model.getInterfaceMap().get("getSiteInfo"));
                        intent.putExtra("model", model);
                        startActivity(intent);
                    }
                });
                break;
            // The mine fragment is told the source number, switched to, and MyMovieActivity opens
            // with the same number as its type; case 36 does the same with 2.
            case 35://我的出彩专辑
                ((MineFragment) mineFragment).setFrom(4);
                changeFragment(FragementType.myMovie);
                Intent intent = new Intent(context, MyMovieActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case 36:
                ((MineFragment) mineFragment).setFrom(2);
                changeFragment(FragementType.myMovie);
                intent = new Intent(context, MyMovieActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case 126:
            {
                String url = (String) itemWrapper.getData();
                // The download target is a generated .jpg under DCIM/Camera on external storage,
                // with the parent folder created first if missing.
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator +
                    "DCIM/Camera/rrcc_" + FileNameUtil.generateName() + ".jpg";
                if(!new File(path).getParentFile().exists()){
                    new File(path).getParentFile().mkdirs();
                }

                DownLoadingDialog dialog = new DownLoadingDialog(activity);
                dialog.setFullScreen(false);
                dialog.setDownloadSource(url, path);
                dialog.show();
                break;
            }
            case 125:
            {
                String code = (String) itemWrapper.getData();
                if (TextUtils.isEmpty(code)) {
                    // return rather than break; either way nothing else runs after the switch.
                    return;
                }
                RadioStationSyncManager.followByThirdCode(code);
                break;
            }
            // getData must be an Integer here; a null value throws NullPointerException on
            // unboxing.
            case 30:
                ((MineFragment) mineFragment).setFrom((int) itemWrapper.getData());
                changeFragment(FragementType.myMovie);
                Intent intent1 = new Intent(context, MyMovieActivity.class);
                intent1.putExtra("type", (Integer) itemWrapper.getData());
                startActivity(intent1);
                break;
            case 119://个人信息更新
                ((MineFragment) mineFragment).refreshUserInfo();
                break;
            case 118://展示
                // Type 1 replaces the viewer's images with all URLs and opens at the given
                // position. Type 2 plays only the first URL. Any other type does nothing.
                MediaUrlsBean urlsBean = (MediaUrlsBean)itemWrapper.getData();
                if (urlsBean.getType() == 1) {
                    if(showView != null){
                        showView.clearImages();
                        for (String url : urlsBean.getUrls()) {
                            showView.addImage(url);
                        }
                        showView.show2(urlsBean.getPosition());
                    }
                } else if (urlsBean.getType() == 2) {
                    if(videoPlayer != null){
                        videoPlayer.playVideo(urlsBean.getUrls().get(0));
                    }
                }
                break;
            case 122://应用程序内部分享
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.onemovi_logo);

                CircleMoment circle = (CircleMoment)itemWrapper.getData();
                // The share link is the social base URL plus the moment's share_url. An empty post
                // text is replaced by a default sentence, and the text is trimmed.
                String finalUrl = BaseUrlManager.getCCHSocialBaseUrl()+circle.getShare_url();
                String text= circle.getPost_text();
                if(TextUtils.isEmpty(text)) text = "我在人人出彩App发现了有趣的动态，邀请你一起看～";
                String finalText = text.trim();
                ShareUrlDialog dlg = new ShareUrlDialog(context,finalUrl,finalText,bitmap,"");
                dlg.setShareText("遇见知己，相伴成长！");
                dlg.setCopyLinkMode(true);
                dlg.setMoment(circle);
                dlg.setFullScreen(false);
                dlg.show();


                break;
            default:
                break;
        }

    }


    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    /**
     * super is never called, so back never finishes the activity this way. While the video player
     * is showing, nothing happens here. An open image viewer is closed first. Otherwise, presses
     * at t=0 and t=1500 ms exit the process (1500 ≤ 2000), while a second press at t=2500 shows
     * the toast again and resets the timer.
     */
    @Override
    public void onBackPressed() {
        if(!videoPlayer.isShowing()){

            if(showView.isShowing()){
                showView.hide();
            }else{
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }
        }

    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    /**
     * This layout must provide fly_main, ll_bottom, rl_show_view, video_player_container and the
     * four tab views used above.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

}
