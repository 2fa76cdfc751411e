/*
 * Final save step for an audio-reading draft: the user sets a title and picks either a preset
 * cover or a custom photo, and the result is written to disk and to the local movie table. A
 * custom photo comes from PhotoPickActivity under request 0x111, and a blurred copy is made in the
 * background. Whether the custom-cover frame or the preset grid is visible decides which cover
 * saveMovie uses. Saving runs off the main thread under a loading dialog. It writes the icon,
 * copies the voice file, stores the draft, and inserts or updates the movie row. On success it
 * closes the earlier reading screens and posts an ItemWrapper event.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.SoundDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.audioreading.adapter.CoverSelectAdapter;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.utils.FastBlur;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.EditTextDiloag;
import com.solmedex.rrcc.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AudioReadingSaveActivity extends BaseActivity {

    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.tv_title_second)
    TextView tvTitleSecond;

    @BindView(R.id.tv_num_text)
    TextView tvNumText;
    @BindView(R.id.et_audio_title)
    EditText etAudioTitle;
    @BindView(R.id.rlv_photo)
    RecyclerView rlvPhoto;
    @BindView(R.id.view_picture)
    FrameLayout viewPicture;
    @BindView(R.id.sdv_custom)
    ImageView sdvCustom;
    @BindView(R.id.iv_del_custom)
    ImageView ivDelCustom;
    @BindView(R.id.fl_custom_pic)
    FrameLayout flCustomPic;
    /**
     * Path of the custom cover: the draft's stored cover URL at start, then the blurred copy once
     * a picked photo has been processed.
     */
    private String coverPath;
    private Context context;
    private CoverSelectAdapter coverAdapter;
    /**
     * Ends up holding the id reported by movieBiz, not necessarily the raw intent extra; it names
     * the voice file and keys the database row.
     */
    private String movieId;
    /**
     * Draft handle for this movie; every read and write of title, cover and audio data goes
     * through it.
     */
    private FilmVideoBiz movieBiz;

    @Override
    public int getLayoutId() {
        return com.solmedex.omsdk.R.layout.activity_audio_reading_save;
    }

    @Override
    public void initView() {
        context = this;
        tvTitle.setText(com.solmedex.omsdk.R.string.save);
        // Caps the title at 50 by LengthInputFilter's measure, with tvNumText passed in alongside.
        etAudioTitle.setFilters(new InputFilter[]{new LengthInputFilter(50, tvNumText)});
        movieId = (String) getIntent().getSerializableExtra("movie_id");
        this.movieBiz = new FilmVideoBiz(movieId);
        // Later code uses the id the FilmVideoBiz reports, overwriting the one read from the
        // intent.
        this.movieId = this.movieBiz.getMovieId();
        ABDidianDraftModel soundDraftModel = (ABDidianDraftModel) getIntent().getSerializableExtra("soundDraftModel");
        // When opened from OneMoviActivity, the draft stored with the movie replaces any draft
        // passed in the intent.
        if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("OneMoviActivity")) {
            soundDraftModel = this.movieBiz.getABDidianDraftModel();
        }
        // An existing cover URL starts the screen in custom-cover mode, so saveMovie loads that
        // file unless the user removes it.
        if (soundDraftModel != null && !TextUtils.isEmpty(soundDraftModel.coverUrl)) {
            coverPath = soundDraftModel.coverUrl;
            setCustomPicVisible(true);
            ImageLoader.loadImage(context, coverPath, sdvCustom);
        }
        etAudioTitle.setText(this.movieBiz.getMetadataDraftModel().movieName);
        etAudioTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Index of the character just typed before the cursor; for "ab" with the cursor at
                // 2 it is 1, and at position 0 nothing is checked.
                int selectStart = etAudioTitle.getSelectionStart() - 1;

                if (selectStart >= 0) {
                    if (EditTextDiloag.isEmojiCharacter(s.charAt(selectStart))) {
                        etAudioTitle.getText().delete(selectStart, selectStart + 1);
                    }
                    // Otherwise the first invalid character itself is removed; the delete runs
                    // this watcher again for any further one.
                    else if (EditTextDiloag.hasInValidCharacter(s.toString())) {
                        int invalid = 0;
                        while (!EditTextDiloag.hasInValidCharacter(String.valueOf(s.charAt(invalid)))) invalid++;
                        etAudioTitle.getText().delete(invalid, invalid + 1);
                    }
                }
            }
        });
        // Puts the cursor after the trimmed text; for "abc  " it lands at 3, before the trailing
        // spaces.
        etAudioTitle.setSelection(etAudioTitle.getText().toString().trim().length());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rlvPhoto.setLayoutManager(layoutManager);
        // The grid lists the preset covers; its selected position and cover URL are read again at
        // save time.
        coverAdapter = new CoverSelectAdapter(context, SoundDraftModel.getAllCovers());
        coverAdapter.setItemClickListener(photoClickListener);
        rlvPhoto.addItemDecoration(new DividerGridItemDecoration(context, getResources().getDrawable(com.solmedex.omsdk.R.drawable.divider_bg_10_grid_no_color)));
        rlvPhoto.setAdapter(coverAdapter);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    private OnItemClickListener photoClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Position -1 opens the picker for one photo with no camera; the result comes back in
            // onActivityResult under 0x111.
            if (position == -1) {
                Intent intent = new Intent(context, PhotoPickActivity.class);
                intent.putExtra("from", "audio_course_save");
                intent.putExtra("isNeedCamera", false);
                intent.putExtra("count", 1);
                startActivityForResult(intent, 0x111);
            } else {
                SoundDraftModel selectedAllCover = (SoundDraftModel) coverAdapter.getItem(position);
                // A preset only updates the draft's cover URL here; the bitmap is decoded and
                // copied in saveMovie.
                movieBiz.getABDidianDraftModel().coverUrl = selectedAllCover.coverUrl;
            }
        }
    };

    @OnClick({R.id.iv_menu, R.id.tv_finish, R.id.iv_del_custom, R.id.iv_delete})
    public void onClick(View view) {
        if (view.getId() == com.solmedex.omsdk.R.id.iv_menu) finish();
        else if (view.getId() == com.solmedex.omsdk.R.id.tv_finish) saveMovie();
        else if (view.getId() == com.solmedex.omsdk.R.id.iv_del_custom) {
            // Dropping the custom cover falls back to preset 0, so the cover check in saveMovie
            // still passes.
            setCustomPicVisible(false);
            coverAdapter.setSelectedPosition(0);
            coverAdapter.notifyDataSetChanged();
        } else if (view.getId() == com.solmedex.omsdk.R.id.iv_delete) etAudioTitle.setText("");
    }

    private void setCustomPicVisible(boolean isVisible) {
        if (isVisible) {
            flCustomPic.setVisibility(View.VISIBLE);
            rlvPhoto.setVisibility(View.GONE);
        } else {
            flCustomPic.setVisibility(View.GONE);
            rlvPhoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful request 101 ends here and is not treated as a photo pick.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 0x111 && resultCode == Activity.RESULT_OK) {
            // The frame is shown before the async work, so saveMovie treats the cover as custom
            // even while processing runs or if it fails.
            setCustomPicVisible(true);
            // 异步处理图片得到模糊背景
            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                @Override
                public Object run() {
                    Photo photo = (Photo) data.getSerializableExtra("data");
                    coverPath = photo.getPath();

                    File file = new File(photo.getPath());
                    // The blurred copy sits next to the original under a generated name; for a
                    // photo in /x/p.jpg it goes to /x/<generated>.jpg.
                    String photoPath = file.getParent() + File.separator + FileNameUtil.generateName() + ".jpg";
                    PictureUtil.saveBitmap(photoPath, FastBlur.blurPoster(PictureUtil.loadBigPictureFromPath(coverPath), 1280, 720));
                    coverPath = photoPath;
                    // The draft keeps the original photo path, while coverPath, the preview and
                    // the saved icon use the blurred 1280 by 720 copy.
                    movieBiz.getABDidianDraftModel().coverUrl = photo.getPath();
                    return coverPath;
                }
            }, new RxAndroidUtils.AsyncTaskCallBack() {
                @Override
                public void onPreRun() {
                    LoadingDialogManager.getInstance().show((Activity) context, "处理中");
                }

                @Override
                public void onDone(Object o) {
                    LoadingDialogManager.getInstance().dismiss();
                    ImageLoader.loadImage(context, coverPath, sdvCustom);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the custom frame stays visible and coverPath may already point to
                    // the picked original.
                    ToastUtils.showShortToast(context, "处理失败：" + e.getMessage());
                    LoadingDialogManager.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Checks that the title is not empty after trimming and that some cover is chosen, then saves
     * everything on a background task; a failed check only shows a toast.
     */
    private void saveMovie() {
        final String audioTitle = etAudioTitle.getText().toString().trim();
        if (audioTitle.equalsIgnoreCase("")) {
            ToastUtils.showShortToast(this, "请输入影片名称");
            return;
        }
        // A cover counts as chosen if a preset is selected (index 0 or more) or the custom frame
        // is visible.
        if (coverAdapter.getSelectedPosition() < 0 && flCustomPic.getVisibility() != View.VISIBLE) {
            ToastUtils.showShortToast(this, "请选择封面");
            return;
        }
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                // Expects the draft to hold at least one didian entry; the first one is marked as
                // not yet exported before saving.
                movieBiz.getMetadataDraftModel().didianList.get(0).hasExportVideo = false;
                String movieIconPath = FilePathManager.getMoviIconPath(movieBiz.getMovieId());
                Bitmap bitmap = null;
                // The source of the cover follows the frame's visibility, not which of the two was
                // picked last.
                if (flCustomPic.getVisibility() == View.VISIBLE) {
                    // 使用自定义图片
                    bitmap = PictureUtil.loadBigPictureFromPath(coverPath);
                } else {
                    String assetUrl = coverAdapter.getSelectedCoverUrl();
                    // With no preset URL the bitmap stays null, the draft cover URL is not
                    // changed, and saving goes on.
                    if (TextUtils.isEmpty(assetUrl)) {
                        LogUtil.e("AudioReadingSaveActivity:assetUrl is null!");
                    } else {
                        // 加到自己的草稿文件夹里
                        bitmap = FileUtils.decodeAssetBitmap(context, assetUrl);
                        String itemPhotoPath = FilePathManager.getFmDraftPath() + File.separator + FileNameUtil.generateName() + ".jpg";
                        PictureUtil.saveBitmap(itemPhotoPath, bitmap);
                        movieBiz.getABDidianDraftModel().coverUrl = itemPhotoPath;
                    }
                }
                // Whichever bitmap was chosen becomes the movie icon at a path derived from the
                // movie id, recorded as the thumbnail.
                PictureUtil.saveBitmap(movieIconPath, bitmap);
                movieBiz.getMetadataDraftModel().thumbnail = movieIconPath;
                movieBiz.getMetadataDraftModel().movieName = audioTitle;
                // The voice file is named after the title and the movie id. An existing file with
                // that name, from an earlier save of this movie, is deleted first.
                String voicePath = FilePathManager.sVoicePath + File.separator + audioTitle + "_" + movieId + ".mp3";
                if (new File(voicePath).exists()) {
                    new File(voicePath).delete();
                }

                ABDidianDraftModel mABDidianDraftModel = movieBiz.getABDidianDraftModel();
                // Only record type 0 copies its first audio's project file into the voice path;
                // other types set outputAudioUrl without copying here.
                if (mABDidianDraftModel.recordType == 0) {
                    FileUtils.copyFile(mABDidianDraftModel.audios.get(0).projectPath, voicePath);
                }
                movieBiz.getABDidianDraftModel().outputAudioUrl = voicePath;
                // The draft is written to storage before the database row, so both refer to the
                // same title and files.
                movieBiz.storeDraftDataToSdCard();

                //保存影片数据
                MovieModel movieModel = new MovieModel();
                movieModel.setMovieId(movieId);
                movieModel.setMovieName(movieBiz.getMetadataDraftModel().movieName);
                movieModel.setCreateTime(movieBiz.getMetadataDraftModel().createTime);
                movieModel.setUploadCount(0);
                movieModel.setType("audioreading");
                movieModel.setLabel("");
                MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
                Map<String, Object> whereMap = new HashMap<>();
                whereMap.put("movie_id", movieId);
                // The row is keyed on movie_id: an existing one is updated, otherwise a new one is
                // inserted, each with upload count 0 and type "audioreading".
                if (movieDao.hasRecord(whereMap)) {
                    LocalDataManager.getInstance().getMovieDao().update(movieModel, whereMap);
                } else {
                    LocalDataManager.getInstance().getMovieDao().insert(movieModel);
                }
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show((Activity) context, "保存中");
            }

            @Override
            public void onDone(Object o) {
                LoadingDialogManager.getInstance().dismiss();
                // Closes the crop, try and reading screens that led here, then posts ItemWrapper
                // code 30 with value 1 before finishing this one.
                ActivityStack.getInstance().finishActivitiesOf(AudioReadingCropActivity.class);
                ActivityStack.getInstance().finishActivitiesOf(AudioReadingTryActivity.class);
                ActivityStack.getInstance().finishActivitiesOf(AudioReadingActivity.class);
                EventBus.getDefault().post(new ItemWrapper(30, 1));
                // 关闭自己
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // Steps already done before the exception, such as written files, are left in
                // place, and the screen stays open.
                ToastUtils.showShortToast(context, "保存失败");
                LogUtil.d("AudioReadingSaveActivity do save on error:" + e.getMessage());
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }
}
