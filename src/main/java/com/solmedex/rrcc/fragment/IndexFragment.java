/*
 * Builds the creation home screen: a set of tiles, each of which starts a different creation or
 * guide activity, plus a line showing a daily sentence that opens a dialog when tapped. Several
 * tiles create a fresh id with FileNameUtil.generateId() and pass it as "movie_id", so each launch
 * starts a new work. The quick-photo tile stores its id and photo path in fields, keeps them in
 * the saved instance state, and uses them again in onActivityResult (request code 275). That
 * result saves a MovieModel with a compressed, blurred cover icon and posts an EventBus event. The
 * station presenter's loadFollowed runs on view creation, in refresh() and on request codes 273
 * and 546.
 */
package com.solmedex.rrcc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.media.camera.SystemCameraCacheActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.models.DailySentence;
import com.solmedex.omsdk.modules.activity.GuideActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABClipActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.poster.activity.PosterStencilActivity;
import com.solmedex.omsdk.modules.videomovie.independent.videopick.VideoPickActivity;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVirtualStudioActivity;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FastBlur;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.DailySentenceDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.AppGuideActivity;
import com.solmedex.rrcc.h5reprint.H5ReprintActivity;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenter;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenterImpl;
import com.solmedex.rrcc.radiostation.mvp.StationSearchView;
import com.jallefen.JallefenManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * All StationSearchView callbacks below have empty bodies, so nothing the presenter reports back
 * through them changes this screen.
 */
public class IndexFragment extends Fragment implements IMenuFragment, StationSearchView {

    private View rootView;
    private StationListPresenter presenter;
    /**
     * Set to the hosting activity in onCreateView and later cast to Activity for the camera and
     * loading dialog, so it is only usable after the view has been created.
     */
    private Context context;


    @BindView(R.id.fl_album)
    FrameLayout flAlbum;
    @BindView(R.id.fl_poster)
    FrameLayout flPoster;
    @BindView(R.id.fl_vs)
    FrameLayout flVs;
    @BindView(R.id.fl_video_room)
    FrameLayout flVideoRoom;
    @BindView(R.id.fl_audiobooks)
    FrameLayout flAudiobooks;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_ds)
    LinearLayout llDailySentence;
    @BindView(R.id.tv_daily_sentence)
    TextView tvDailySentence;
    /**
     * Written on a quick-photo click and read in onActivityResult when the camera returns; both
     * are saved and restored so they survive if the activity is recreated while the camera is
     * open.
     */
    private String quickPhotoPath;
    private String movieId;
    /**
     * Null until the loading task in onCreateView fills it; showDailySentenceDialog does nothing
     * while it is null.
     */
    private DailySentence dailySentence;

    private DailySentenceDialog dailySentenceDialog;
    @BindView(R.id.om_head)
    View head;

    /**
     * One handler for every tile; each id in this list has a matching case in the switch.
     */
    @OnClick({R.id.fl_audiobooks, R.id.fl_album, R.id.fl_poster, R.id.tv_appsc_ppt_make
            , R.id.fl_courseware, R.id.tv_guide_video, R.id.tv_guide_vs, R.id.iv_ag_vs, R.id.iv_ag_poster, R.id.iv_ag_audiobooks, R.id.iv_ag_album, R.id.iv_ag_luke
            , R.id.tv_appsc_reporter, R.id.tv_appsc_class_cul, R.id.tv_appsc_sc_radio, R.id.fl_beauty,R.id.cv_video_room,R.id.cv_vs,R.id.cv_audio_reading,R.id.cv_quick_photo, R.id.iv_menu})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                startActivity(new Intent(context, AppGuideActivity.class));
                break;
            // The guide cases all open GuideActivity and differ only in the string passed as the
            // "type" extra.
            case R.id.iv_ag_vs:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "app_guide_vs"));
                break;
            case R.id.tv_guide_vs:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "fictitious"));
                break;
            case R.id.iv_ag_album:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "app_guide_album"));
                break;
            case R.id.iv_ag_luke:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "app_guide_courseware_01"));
                break;
            case R.id.iv_ag_audiobooks:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "app_guide_voice"));
                break;
            case R.id.iv_ag_poster:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "app_guide_endorsement"));
                break;
            // Opens the same activity as fl_courseware below; only this entry logs an analytics
            // event first.
            case R.id.tv_appsc_ppt_make:
                TalkingDataConstants.onEvent(context, "课件制作", "点击");
                startActivity(new Intent(getActivity(), CoursewareListActivity.class));
                break;
            case R.id.fl_courseware:
                startActivity(new Intent(getActivity(), CoursewareListActivity.class));
                break;
            case R.id.tv_appsc_reporter:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "app_guide_small_reporter"));
                break;
            case R.id.tv_appsc_class_cul:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "app_guide_class_culture"));
                break;
            // Opens the same activity as cv_audio_reading, but without logging the event.
            case R.id.tv_appsc_sc_radio:
                startActivity(new Intent(context, AudioReadingActivity.class));
                break;
            case R.id.fl_poster:
                startActivity(new Intent(getActivity(), PosterStencilActivity.class));
                break;
            case R.id.tv_guide_video:
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", "video"));
                break;
            // The braces scope a local movieId that shadows the field, so this flow leaves the
            // quick-photo state alone; the camera check returns before any id or file is created.
            case R.id.cv_vs: {
                if (!MPermissionsManager.isCameraCanUse()) {
                    ToastUtils.showShortToast(getActivity(), "摄像头权限被禁用");
                    return;
                }
                String movieId = FileNameUtil.generateId();
                // The work's file is created under the new id before the studio opens, and the
                // studio receives that same id.
                FilePathManager.creatOneMoviFile(movieId);
                Intent intent = new Intent(getActivity(), VideoVirtualStudioActivity.class);
                intent.putExtra("movie_id", movieId);
                intent.putExtra("from", "CreativeMoviActivity");
                startActivity(intent);
                break;
            }
            // A new id on every click means repeated taps never share a work; this case and
            // fl_audiobooks add FLAG_ACTIVITY_NEW_TASK, cv_video_room does not.
            case R.id.fl_album:
                Intent intentP = new Intent(getActivity(), PhotoPickActivity.class);
                intentP.putExtra("from", "CreateActivity");
                intentP.putExtra("movie_id", FileNameUtil.generateId());
                intentP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentP);
                break;
            case R.id.cv_video_room:
                Intent intentV = new Intent(getActivity(), VideoPickActivity.class);
                intentV.putExtra("from", "CreateActivity");
                intentV.putExtra("movie_id", FileNameUtil.generateId());
                // Passed as the String "0", so the receiver has to read it with getStringExtra;
                // getIntExtra would return its default.
                intentV.putExtra("hasPickVideoSize", "0");
                startActivity(intentV);
                break;
            case R.id.fl_audiobooks:
                Intent intentA = new Intent(getActivity(), ABClipActivity.class);
                intentA.putExtra("movie_id", FileNameUtil.generateId());
                intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentA);
                break;
            case R.id.fl_beauty:
                TalkingDataConstants.onEvent(context, "美文转载", "点击");
                startActivity(new Intent(context, H5ReprintActivity.class));
                break;
            case R.id.cv_audio_reading:
                TalkingDataConstants.onEvent(context, "有声读物", "点击");
                startActivity(new Intent(context, AudioReadingActivity.class));
                break;
            case R.id.cv_quick_photo:
                TalkingDataConstants.onEvent(context, "快速拍照", "点击");
                // Stored in fields rather than locals because the photo comes back later in
                // onActivityResult, which matches on the same 275 request code passed below.
                movieId = FileNameUtil.generateId();
                quickPhotoPath = FilePathManager.getQuickPhotoPath(movieId);
                SystemCameraCacheActivity.startForResult(((Activity) context), true, quickPhotoPath, 275);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the quick-photo id and path saved in onSaveInstanceState; without this, a
        // recreated fragment would build the work with null id and path.
        if (savedInstanceState != null) {
            movieId = savedInstanceState.getString("quick_photo_movie_id");
            quickPhotoPath = savedInstanceState.getString("quick_photo_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("quick_photo_movie_id", movieId);
        outState.putString("quick_photo_path", quickPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, before the layout is inflated.
        JallefenManager.getsInstance().init(getContext());
        LogUtil.e("indexFragment onCreateView");
        rootView = inflater.inflate(R.layout.fragment_index, container, false);
        // Binding has to come before any @BindView field is touched; ivMenu is first used on the
        // next lines.
        ButterKnife.bind(this, rootView);
        context = getActivity();
        ivMenu.setImageResource(R.mipmap.btn_c_guide);
        // A new presenter is made for each view; refresh() uses it, so refresh() must not be
        // called before onCreateView has run.
        presenter = new StationListPresenterImpl(this);
        // The task's run() only stores the sentence in the field and returns null, so onDone
        // ignores its argument and reads the field instead.
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                dailySentence = DailySentence.getOneMyMovi(getActivity());
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
            }
            @Override
            public void onDone(Object o) {
                // Formats content, then " —— " plus the author, or the source if there is no
                // author, then 40 spaces; for example content "A", empty author, source "B" gives
                // "A —— B" followed by the padding.
                if (tvDailySentence != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(dailySentence.ds_content);
                    if (!TextUtils.isEmpty(dailySentence.ds_author)) {
                        builder.append(" —— ");
                        builder.append(dailySentence.ds_author);
                    } else if (!TextUtils.isEmpty(dailySentence.ds_from)) {
                        builder.append(" —— ");
                        builder.append(dailySentence.ds_from);
                    }
                    for (int i = 0; i < 40; i++) {
                        builder.append(" ");
                    }
                    tvDailySentence.setText(builder.toString());
                    // A TextView marquee only scrolls while the view is selected or focused, so
                    // selecting it starts the scroll without taking focus.
                    tvDailySentence.setSelected(true);
                }
            }
            // A failed load is ignored: the text line keeps its layout text and dailySentence
            // stays null, so taps do nothing.
            @Override
            public void onError(Throwable throwable) {
            }
        });
        llDailySentence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDailySentenceDialog();
            }
        });
        // The same load is triggered again from refresh() and from onActivityResult.
        presenter.loadFollowed();
        tvTitle.setText("创作");
        return rootView;
    }

    /**
     * Does nothing until dailySentence is loaded. The dialog gets the content and the " —— "
     * attribution separately, without the marquee padding.
     */
    private void showDailySentenceDialog() {
        if (dailySentence == null) {
            return;
        }
        dailySentenceDialog = new DailySentenceDialog(
                getActivity(),
                new DailySentenceDialog.OnViewClickListner() {
                    @Override
                    public void onCancel() {
                        dailySentenceDialog.dismiss();
                    }
                });
        // Builds only the attribution: author "X" gives " —— X", a source alone gives " —— " plus
        // the source, and neither gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(dailySentence.ds_author)) {
            sb.append(" —— ");
            sb.append(dailySentence.ds_author);
        } else if (!TextUtils.isEmpty(dailySentence.ds_from)) {
            sb.append(" —— ");
            sb.append(dailySentence.ds_from);
        }
        dailySentenceDialog.setDailySentence(dailySentence.ds_content, sb.toString());
        dailySentenceDialog.show();
    }

    /**
     * The view callbacks from here to hideLoading are all empty.
     */
    @Override
    public void showStations(List<RadioStationModel> result) {

    }

    @Override
    public void showResults() {
    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void removeStation(RadioStationModel stationModel, int position) {

    }

    @Override
    public void showFollowSuccess() {
    }

    @Override
    public void hideEmptyState() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showStatus(String msg) {
    }

    /**
     * onResume, onPause and the destroy callbacks add only logging or nothing beyond calling
     * super.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.e("indexFragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        LogUtil.e("indexFragment onDestroy");
        super.onDestroy();
    }

    /**
     * The listener is ignored; this fragment keeps no reference to it.
     */
    @Override
    public void setIMainOpListener(IMainOpListener listener) {

    }

    /**
     * Reloads through the same presenter call used in onCreateView.
     */
    public void refresh() {
        presenter.loadFollowed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 273 and 546 reload the list and 274 only logs. 275 is handled only when the result
        // is RESULT_OK, so a cancelled camera saves no work and shows no message.
        if (requestCode == 273
                || 546 == requestCode) {
            presenter.loadFollowed();
        }else if (requestCode == 274) {
            LogUtil.d("onActivityResult REQUEST_CODE_RAD_DETAIL");
        } else if (requestCode == 275 && resultCode == Activity.RESULT_OK) {
            // Save the quick photo as a work with a blurred cover icon
            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                @Override
                public Object run() {
                    // The work's name is today's date string with spaces removed, its create time
                    // uses the "yyyy-MM-dd HH:mm:ss" pattern, and shareUrl holds the local photo
                    // path.
                    MovieModel movieModel = new MovieModel();
                    movieModel.setMovieId(movieId);
                    movieModel.setMovieName(DateTimeUtils.getStringToday().replace(" ", ""));
                    movieModel.setCreateTime(DateTimeUtils.getUserDate("yyyy-MM-dd HH:mm:ss"));
                    movieModel.setUploadCount(0);
                    movieModel.setType("quickphoto");
                    movieModel.setLabel("");
                    movieModel.setShareUrl(quickPhotoPath);

                    // Runs before sProductionPath is read on the next line, and the icon path is
                    // built from that static field.
                    FilePathManager.setMoviePath(movieId);

                    String iconPath = FilePathManager.sProductionPath + "/icon.jpg";
                    File iconFile = new File(iconPath);
                    // Creates the icon's folder so the compressor has somewhere to write.
                    if (!iconFile.getParentFile().exists()) {
                        iconFile.getParentFile().mkdirs();
                    }

                    // Compresses the photo into the icon file with a limit argument of 300. A
                    // false result returns null, which makes onDone show the failure toast, and no
                    // database row is written.
                    boolean result = PictureUtil.compressWithLuban(context, new File(quickPhotoPath), new File(iconPath), 300);//压缩
                    if (!result) {
                        return null;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                    // The icon is decoded, blurred with the 1280 and 720 arguments, and written
                    // back over the same path, so the stored file ends up as the blurred version.
                    Bitmap newBitmap = FastBlur.blurPoster(bitmap, 1280, 720);
                    PictureUtil.saveBitmap(iconPath, newBitmap);
                    // The row is inserted only after the icon is written, so a failed compression
                    // leaves no record in the database.
                    LocalDataManager.getInstance().getMovieDao().insert(movieModel);
                    // Logged only after the insert succeeds; returning the model tells onDone it
                    // worked.
                    TalkingDataConstants.onEvent(context, "快速拍照", "保存");
                    return movieModel;
                }
            }, new RxAndroidUtils.AsyncTaskCallBack() {
                @Override
                public void onPreRun() {
                    // A non-cancelable loading dialog is shown before the work starts and is
                    // dismissed in both onDone and onError, so it cannot be left open.
                    LoadingDialogManager.getInstance().setCancelable(false);
                    LoadingDialogManager.getInstance().show(((Activity) context), "处理中");
                }
                @Override
                public void onDone(Object obj) {
                    LoadingDialogManager.getInstance().dismiss();
                    // A non-null result is the saved MovieModel, so an ItemWrapper event goes to
                    // the default EventBus; null means compression failed.
                    if (obj != null) {
                        EventBus.getDefault().post(new ItemWrapper(36, null));
                    } else {
                        ToastUtils.showShortToast(context, "生成作品失败");
                    }
                }
                // An exception only closes the loading dialog; no toast is shown.
                @Override
                public void onError(Throwable throwable) {
                    LoadingDialogManager.getInstance().dismiss();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
