/*
 * Final step for an audio courseware draft: the user edits its name and picks a cover from the
 * draft's pictures, then saving writes both into the draft and into the local movie table.
 * initView builds FilmVideoBiz from the movie_id extra, fills in the name and defaults the cover
 * to the first picture. Clicking the cover opens a CropDialog, whose result replaces coverPath and
 * selectedCoverIndex. saveCourseware does its writes on an IO thread behind a loading dialog. On
 * the main thread it then either posts two ItemWrapper events and finishes, or shows the error.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.dialog.CropDialog;
import com.solmedex.omsdk.views.dialog.EditTextDiloag;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AudioCourseSaveActivity extends BaseActivity {

    @BindView(R.id.et_ac_name)
    EditText etAcName;
    @BindView(R.id.tv_remain)
    TextView tvRemain;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.sdv_cover)
    ImageView sdvCover;
    private FilmVideoBiz filmVideo;
    private String movieId;
    /**
     * Kept so the anonymous listener and CropDialog receive this activity.
     */
    private Activity activity;
    /**
     * Index into picModels of the chosen cover, handed back to CropDialog each time it opens.
     */
    private int selectedCoverIndex = 0;
    /**
     * Starts as the first picture's path in initView and is replaced by each crop result.
     */
    private String coverPath;

    @OnClick({R.id.iv_menu, R.id.btn_done, R.id.sdv_cover})
    void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_menu) {
            finish();
        } else if (id == R.id.btn_done) {
            saveCourseware();
        } else if (id == R.id.sdv_cover) {
            CoursewareDidianDraftModel coursewareDidianDraftModel = filmVideo.getCoursewareDidianDraftModel();
            // CropDialog receives the draft's pictures and the last chosen index. onDone stores
            // the new index and path and shows that picture in sdvCover.
            CropDialog dialog = new CropDialog(activity);
            dialog.setActivity(activity);
            dialog.setSelectedImgIndex(selectedCoverIndex);
            dialog.setData(coursewareDidianDraftModel.picModels);
            dialog.setOnCropDialogListener(new CropDialog.OnCropDialogListener() {
                @Override
                public void onDone(Bitmap bitmap, String path, int index) {
                    selectedCoverIndex = index;
                    ImageLoader.loadImage(activity, path, sdvCover, 5);
                    coverPath = path;
                }
            });
            dialog.show();
        }
    }

    private void saveCourseware() {
        final String name = etAcName.getText().toString();
        // An empty name stops the save with a toast. A name of only spaces passes, since
        // TextUtils.isEmpty does not trim.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(this, getString(R.string.courseware_name_not_null));
            return;
        }
        // call runs on an IO thread. An exception thrown here is delivered to onError by RxJava,
        // so a failed copy or write skips onNext and the analytics event.
        Observable<Object> observable = Observable.create(
                new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        filmVideo.getMetadataDraftModel().movieName = name;
                        String moviIconPath = FilePathManager.getMoviIconPath(movieId);
                        // The cover is copied to the icon path built from movieId. The draft is
                        // stored only after the thumbnail points at that copy, so the saved draft
                        // carries both the name and the thumbnail.
                        FileUtils.copyFile(coverPath, moviIconPath);
                        filmVideo.getMetadataDraftModel().thumbnail = moviIconPath;
                        filmVideo.storeDraftDataToSdCard();
                        MovieModel model = new MovieModel();
                        model.setMovieId(movieId);
                        model.setMovieName(filmVideo.getMetadataDraftModel().movieName);
                        model.setCreateTime(filmVideo.getMetadataDraftModel().createTime);
                        // The upload count 0 and the type "courseware" are written on both insert
                        // and update, and createTime comes from the draft metadata.
                        model.setUploadCount(0);
                        model.setType("courseware");
                        MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
                        Map<String, Object> condition = new HashMap<>();
                        condition.put("movie_id", movieId);
                        // Upsert keyed on the movie_id column: an existing row is updated,
                        // otherwise one is inserted.
                        if (movieDao.hasRecord(condition)) {
                            LocalDataManager.getInstance().getMovieDao().update(model, condition);
                        } else {
                            LocalDataManager.getInstance().getMovieDao().insert(model);
                        }
                        TalkingDataConstants.onEvent(context, "课件制作", "音频课件完成按钮");
                        subscriber.onNext(true);
                    }
                });
        Subscriber<Object> observer = new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Dismisses the loading dialog and shows the exception message, and the activity
                // stays open.
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(AudioCourseSaveActivity.this, "作品保存异常：" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // Posts events with codes 34 and then 31, then dismisses the dialog and closes.
                EventBus.getDefault().post(new ItemWrapper(34, ""));
                EventBus.getDefault().post(new ItemWrapper(31, ""));
                LoadingDialogManager.getInstance().dismiss();
                finish();
            }
        };
        // The dialog is up before the IO work starts, and both onNext and onError dismiss it.
        LoadingDialogManager.getInstance().show(this, "课件保存中");
        // observeOn puts onNext and onError on the UI thread for the dialog, toast and finish,
        // while subscribeOn moves call onto the IO scheduler wherever it sits in the chain.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Observer<Object>) observer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_course_save;
    }

    @Override
    public void initView() {
        activity = this;
        movieId = getIntent().getStringExtra("movie_id");
        // Name input is limited by LengthInputFilter with a limit of 50, reporting to tvRemain.
        etAcName.setFilters(new InputFilter[]{new LengthInputFilter(50, tvRemain)});
        // filmVideo is built only for a non-empty movie_id; the name field is prefilled from the
        // draft metadata.
        if (!TextUtils.isEmpty(movieId)) {
            filmVideo = new FilmVideoBiz(movieId);
        }
        if (filmVideo != null) {
            String movieName = filmVideo.getMetadataDraftModel().movieName;
            etAcName.setText(movieName);
        }

        tvTitle.setText(R.string.save);

        // The default cover is the first picture, so picModels must hold at least one entry here.
        CoursewarePicModel model = filmVideo.getCoursewareDidianDraftModel().picModels.get(0);
        ImageLoader.loadImage(this, model.path, sdvCover, 5);
        coverPath = model.path;

        setupNameInput();
    }

    private void setupNameInput() {
        etAcName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Index of the character just before the cursor, i.e. the one just typed. Example:
                // "ab" with the cursor at 2 checks index 1 ('b'); with the cursor at 0 nothing is
                // checked.
                int curosrPosition = etAcName.getSelectionStart() - 1;
                if (curosrPosition >= 0) {
                    //去掉edittext中的emoji字符
                    if (EditTextDiloag.isEmojiCharacter(s.charAt(curosrPosition))) {
                        // Deleting the emoji edits the text, which runs this watcher once more.
                        etAcName.getText().delete(curosrPosition, curosrPosition + 1);
                    } else if (EditTextDiloag.hasInValidCharacter(s.toString())) {
                        // The first invalid character itself is deleted; the delete runs this
                        // watcher again for any further one.
                        int invalid = 0;
                        while (!EditTextDiloag.hasInValidCharacter(String.valueOf(s.charAt(invalid)))) invalid++;
                        etAcName.getText().delete(invalid, invalid + 1);
                    }
                }
            }
        });
        // Puts the cursor at the trimmed length. For "name " that is 4, before the trailing space.
        etAcName.setSelection(etAcName.getText().toString().trim().length());
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
