/*
 * Lets the user attach subtitles to each photo of an album movie by paging through photo covers.
 * initView reads the photo parts, the existing subtitles and the per-photo duration from the
 * intent, and builds one cover per photo. On an IO thread it swaps each cover path for a blurred
 * copy before handing the list to the cover pager on the main thread. Paging tells the subtitle
 * editor which photo's time slot is active. Done links subtitles to photos by slot, posts them on
 * EventBus and closes with RESULT_OK.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.album.PhotoPartDraftModel;
import com.solmedex.omsdk.modules.SubtitleEditController;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumSectionContract;
import com.solmedex.omsdk.modules.albummovie.event.AlbumAddSubtitlesEvent;
import com.solmedex.omsdk.modules.albummovie.presenter.AlbumSectionPresenter;
import com.solmedex.omsdk.modules.albummovie.view.AlbumMovieContract;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowModel;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowViewPager;
import com.solmedex.omsdk.views.coverflowviewpager.PageSelectListener;
import com.solmedex.yytext.movable.MovableView;
import com.jallefen.JallefenManager;
import com.jallefen.mediameta.RatioUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumSubtitleActivity extends BaseActivity implements AlbumMovieContract {

    CoverFlowViewPager coverFlowPager;

    TextView doneButton;

    private List<CoverFlowModel> coverViews;
    private List<PhotoPartDraftModel> photoParts;

    private List<VideoSubtitleDraftModel> subtitles;

    private AlbumSectionContract presenter;

    /**
     * Kept so onDestroy can unsubscribe the blur work if the activity closes before it finishes.
     */
    private Subscription blurSubscription;

    /**
     * Length of each photo's time slot, 3000 when the extra is absent. Photo i owns
     * i*subtitleDuration up to the next slot's start minus 1.
     */
    private int subtitleDuration;

    SubtitleEditController subtitleEditor;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_album_subtitle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blurSubscription != null) {
            blurSubscription.unsubscribe();
        }
        subtitleEditor.release();
    }

    @Override
    public void initView() {
        bindViews();
        presenter = new AlbumSectionPresenter(this);
        photoParts = (List<PhotoPartDraftModel>) getIntent().getSerializableExtra("data");
        subtitles = (List<VideoSubtitleDraftModel>) getIntent().getSerializableExtra("models");
        subtitleDuration = getIntent().getIntExtra("durationSingle", 3000);
        // The editor works on the intent's subtitle list and is given the slot length. onDestroy
        // releases it.
        subtitleEditor = new SubtitleEditController(this, (FrameLayout) findViewById(R.id.ll_bottom), subtitles, (MovableView) findViewById(R.id.fl_subtitle), subtitleDuration);
        coverViews = new ArrayList<>();

        // builds a blurred background image next to every cover that has none yet
        Observable o = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            // Reads coverViews only when subscribed, so the list must be filled before the
            // subscribe call below. Each cover's path is rewritten to the blurred file, whether
            // that file was just made or already existed.
            public void subscribe(Subscriber<? super List<CoverFlowModel>> subscriber) {
                for (int x = 0; x<coverViews.size(); x++){
                    CoverFlowModel m = coverViews.get(x);
                    String path = m.coverPath + "_blur.jpeg";
                    File file = new File(path);
                    if (!file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(m.coverPath);
                        int originWidth = bitmap.getWidth(), originHeight = bitmap.getHeight();
                        float ratio = RatioUtil.getRatioValue(3);
                        float paddingVertical = 0, paddingHorizontal = 0;

                        // A cover wider than the target ratio is padded top and bottom; otherwise
                        // it is padded left and right.
                        if (((float)originWidth)/originHeight > ratio){
                            float targetWidth = originWidth;
                            float targetHeight = targetWidth / ratio;
                            // Padding is a fraction of the padded size per side. For example, a
                            // 1200x600 image with a ratio of 1.5 pads to height 800, so each side
                            // gets (800-600)/2/800 = 0.125.
                            paddingVertical = (targetHeight - originHeight) / 2f / targetHeight;
                        } else {
                            float targetHeight = originHeight;
                            float targetWidth = targetHeight * ratio;
                            paddingHorizontal = (targetWidth - originWidth) / 2f / targetWidth;
                        }
                        Bitmap res = JallefenManager.getsInstance().blurBitmap(bitmap, paddingHorizontal, paddingVertical, bitmap.getWidth(), bitmap.getHeight(),  0.0f);
                        FileUtils.saveBitmap(res, path, Bitmap.CompressFormat.JPEG, true);
                    }
                    m.coverPath = path;
                }

                // Only completion is signalled and onNext is never called. The subscriber shows
                // coverViews, whose paths were changed in place.
                subscriber.onCompleted();
            }
        });

        // Completion and error both dismiss the dialog and show the covers. If an exception stops
        // the loop, only the covers done before it have blurred paths.
        Subscriber subscriber = new Subscriber<List<CoverFlowModel>>() {
            @Override
            public void onCompleted() {
                LoadingDialogManager.getInstance().dismiss();
                coverFlowPager.setViewList(coverViews);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogManager.getInstance().dismiss();
                coverFlowPager.setViewList(coverViews);
            }

            @Override
            public void onNext(List<CoverFlowModel> coverFlowModels) {

            }
        };
        for (int x = 0; x < photoParts.size(); x++) {
            PhotoPartDraftModel m = photoParts.get(x);
            View coverView = LayoutInflater.from(this).inflate(R.layout.om_album_cover, null);
            // Each cover starts with the photo's own path, and the blur step then replaces it.
            CoverFlowModel model = new CoverFlowModel(coverView, m.photoUrl);
            model.setControlsVisible(false);
            coverViews.add(model);
        }
        // subscribeOn runs the blur loop on an IO thread, and observeOn delivers completion to the
        // main thread, where the pager can be touched. Because completion is posted there, the
        // dialog shown on the next line appears first.
        blurSubscription = o.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe((Observer) subscriber);
        LoadingDialogManager.getInstance().show(this, "正在加载...");
    }

    /**
     * Returns the first subtitle whose start and end both fall inside [start, end] inclusive, or
     * null. A subtitle that crosses a slot boundary matches no slot. Both fields must parse as
     * integers, or parseInt throws.
     */
    private VideoSubtitleDraftModel findSubtitleInRange(List<VideoSubtitleDraftModel> subtitles, int start, int end) {
        VideoSubtitleDraftModel res = null;
        for (VideoSubtitleDraftModel m : subtitles) {
            int s = Integer.parseInt(m.start);
            int e = Integer.parseInt(m.end);
            if (start <= s && end >= e) {
                res = m;
                break;
            }
        }
        return res;
    }

    private void bindViews() {
        doneButton = (TextView) findViewById(R.id.tv_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<VideoSubtitleDraftModel> subtitleModels = subtitleEditor.getSubtitleModels();
                for (int x = 0; x < photoParts.size(); x++) {
                    PhotoPartDraftModel m = photoParts.get(x);
                    // With a slot of 3000, photo 2 gets 6000 to 8999. Only the first subtitle
                    // inside that range is tied to the photo's id; others in the same slot stay
                    // untied.
                    int cursor = x * subtitleDuration;
                    int start = cursor, end = cursor + subtitleDuration - 1;
                    VideoSubtitleDraftModel subtitle = findSubtitleInRange(subtitleModels, start, end);
                    if (subtitle != null) {
                        subtitle.belongAlbum(m.photoId);
                    }
                }
                // Posts the editor's whole list, tied or not. The receiver gets it through
                // EventBus, not through the result intent.
                EventBus.getDefault().post(new AlbumAddSubtitlesEvent(subtitleModels));
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.lly_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coverFlowPager = (CoverFlowViewPager) findViewById(R.id.cp_photo);
        coverFlowPager.setAddButtonsVisible(false);
        coverFlowPager.setOnPageSelectListener(new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onScrollIdle(int position) {
                // Moves the editor to the settled page's slot, for example page 2 with 3000 gives
                // offset 6000, then shows that page's subtitle group.
                subtitleEditor.setStartOffset(position * subtitleDuration);
                subtitleEditor.setVisible(true);
                subtitleEditor.switchGroup(position);

            }

            @Override
            public void onScrollDragging(int position) {
                // The editor is hidden during a drag and shown again by onScrollIdle once a page
                // settles.
                subtitleEditor.setVisible(false);
                subtitleEditor.hideKeyboard();
            }

            @Override
            public void onPageScrolled() {

            }
        });

        findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the background only dismisses the keyboard and leaves the editor
                // visible.
                subtitleEditor.hideKeyboard();
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
