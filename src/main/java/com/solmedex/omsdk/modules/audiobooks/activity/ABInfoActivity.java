/*
 * Lets the user finish an audiobook draft by giving it a name, a cover and an optional label, then
 * saves the draft and its database record. initView reads the movie id and any draft from the
 * intent and builds the FilmVideoBiz that holds the draft. It then fills the name field, the cover
 * grid and the label from that draft and from the movie table. A picked photo or label comes back
 * through onActivityResult, and a picked photo is blurred on a background task. Whether
 * customCoverLayout is visible decides which cover source saveMovie uses, and saveMovie writes the
 * draft to storage before it inserts or updates the MovieModel row keyed by movie_id.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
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

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.SoundDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.modules.activity.LabelActivity;
import com.solmedex.omsdk.modules.audiobooks.adapter.CoverAdapter;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.utils.FastBlur;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.EditTextDiloag;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ABInfoActivity extends BaseActivity {
    private ImageView clearNameView;
    private EditText movieNameEdit;
    private ImageView addLabelView;
    private TextView labelView;
    private RecyclerView coverListView;
    private FrameLayout customCoverLayout;
    ImageView customCoverView;

    /**
     * Starts as the intent's "movie_id" extra but is replaced by the id FilmVideoBiz reports, and
     * that id keys the picker, the output file name and the database row.
     */
    private String movieId;
    private CoverAdapter coverAdapter;
    /**
     * Path of the image shown in the custom cover view, read by saveMovie when the custom cover is
     * visible; after a photo pick it points at the blurred copy, not the picked file.
     */
    private String coverPath;
    /**
     * Wraps the draft being edited; cover, thumbnail, name and output path are written into its
     * draft models and persisted by storeDraftDataToSdCard.
     */
    private FilmVideoBiz filmVideoBiz;
    /**
     * Null means no label; it is stored as the MovieModel label on save.
     */
    private String labelName;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_fm_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 comes from the add-label button and 273 from the photo picker; any
        // result that is not RESULT_OK leaves the screen unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            addLabelView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);

            labelName = data.getStringExtra("label_name");
            labelView.setText(labelName);
        } else if (requestCode == 273 && resultCode == RESULT_OK) {
            setCustomCoverVisible(true);
            RxAndroidUtils.Task task = new RxAndroidUtils.Task() {
                @Override
                public Object run() {
                    // data is final so this background task can read the picked Photo after
                    // onActivityResult has returned.
                    Photo photo = (Photo) data.getSerializableExtra("data");
                    coverPath = photo.getPath();
                    File f = new File(photo.getPath());
                    String p = f.getParent();
                    // The blurred copy is written next to the original under a generated name, so
                    // the picked file itself is not overwritten.
                    String fileName = p + File.separator + FileNameUtil.generateName() + ".jpg";

                    // Loads the full picture, passes it to FastBlur.blurPoster with 1280 and 720,
                    // and saves the result to the new file.
                    PictureUtil.saveBitmap(fileName, FastBlur.blurPoster(PictureUtil.loadBigPictureFromPath(coverPath), 1280, 720));
                    coverPath = fileName;
                    // The draft keeps the original photo path as coverUrl, while coverPath now
                    // holds the blurred file that is displayed and later saved as the thumbnail.
                    filmVideoBiz.getABDidianDraftModel().coverUrl = photo.getPath();

                    return coverPath;
                }
            };
            RxAndroidUtils.AsyncTaskCallBack callBack = new RxAndroidUtils.AsyncTaskCallBack() {
                @Override
                public void onPreRun() {
                    LoadingDialogManager.getInstance().show(ABInfoActivity.this, "处理中");
                }

                @Override
                public void onDone(Object result) {
                    LoadingDialogManager.getInstance().dismiss();
                    // coverPath was set inside the task, so by the time onDone runs it names the
                    // blurred file.
                    ImageLoader.loadImage(ABInfoActivity.this, coverPath, customCoverView);
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtils.showShortToast(ABInfoActivity.this, "处理失败：" + throwable.getMessage());
                    LoadingDialogManager.getInstance().dismiss();
                }
            };
            RxAndroidUtils.asyncRun(task, callBack);
        }
    }

    /**
     * Exactly one of the custom cover frame and the preset grid is visible; saveMovie relies on
     * this to choose its cover source.
     */
    private void setCustomCoverVisible(boolean b) {
        if (b) {
            customCoverLayout.setVisibility(View.VISIBLE);
            coverListView.setVisibility(View.GONE);
        } else {
            customCoverLayout.setVisibility(View.GONE);
            coverListView.setVisibility(View.VISIBLE);
        }
    }

    private OnItemClickListener photoPickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // A position of -1 opens the photo picker with cropping enabled; its result arrives in
            // onActivityResult under request code 273.
            if (position == -1) {
                Intent intent = new Intent(ABInfoActivity.this, PhotoPickNormalActivity.class);
                intent.putExtra("movie_id", movieId);
                intent.putExtra("crop_able", true);
                startActivityForResult(intent, 273);
            } else {
                // Any other position is cast to SoundDraftModel, so every item in the adapter's
                // list must be one.
                SoundDraftModel soundDraftModel = (SoundDraftModel) coverAdapter.getItem(position);
                //保存封面到草稿
                filmVideoBiz.getABDidianDraftModel().coverUrl = soundDraftModel.coverUrl;
            }

        }
    };

    @Override
    public void initView() {
        // Views must be bound before anything below reads or fills them.
        bindViews();
        bindClickListeners();
        movieId = (String) getIntent().getSerializableExtra("movie_id");
        filmVideoBiz = new FilmVideoBiz(movieId);
        // FilmVideoBiz is built from the intent value, and from here on its own movie id is used.
        movieId = filmVideoBiz.getMovieId();
        ABDidianDraftModel model = (ABDidianDraftModel) getIntent().getSerializableExtra("soundDraftModel");
        // A passed-in draft with a non-empty coverUrl restores the custom cover view; otherwise
        // the preset grid stays visible.
        if (model != null && !TextUtils.isEmpty(model.coverUrl)) {
            coverPath = model.coverUrl;
            setCustomCoverVisible(true);
            ImageLoader.loadImage(this, coverPath, customCoverView);
        }

        movieNameEdit.setText(filmVideoBiz.getMetadataDraftModel().movieName);
        movieNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks only at the character just before the cursor, which is the one most
                // recently typed. Deleting it changes the Editable and runs this watcher again.
                // Example: typing an emoji after "ab" puts the cursor at 3, so index 2 is checked
                // and removed.
                int selectedIndex = movieNameEdit.getSelectionStart() - 1;
                if (selectedIndex >= 0) {
                    if (EditTextDiloag.isEmojiCharacter(s.charAt(selectedIndex))) {
                        movieNameEdit.getText().delete(selectedIndex, selectedIndex + 1);
                    } else if (StringUtils.containsEmoji(s.subSequence(selectedIndex, selectedIndex + 1).toString())) {
                        movieNameEdit.getText().delete(selectedIndex, selectedIndex + 1);
                    }
                }
                // The clear button is hidden when the trimmed text is empty, so a name of only
                // spaces also hides it.
                if (StringUtils.isEmpty(movieNameEdit.getText().toString().trim())) {
                    clearNameView.setVisibility(View.INVISIBLE);
                } else {
                    clearNameView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Puts the cursor at the end of the trimmed name; trimmed length never exceeds the text
        // length, so the index is in range.
        movieNameEdit.setSelection(movieNameEdit.getText().toString().trim().length());

        // Three columns, matching the position % 3 and position > 2 checks in
        // CoverSpaceDecoration.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        coverListView.setLayoutManager(mLayoutManager);
        coverAdapter = new CoverAdapter(SoundDraftModel.getAllCovers());
        coverAdapter.setOnItemClickListener(photoPickListener);
        coverListView.addItemDecoration(new CoverSpaceDecoration());
        coverListView.setAdapter(coverAdapter);

        // A stored label from an earlier save is shown in place of the add-label button; without
        // one, labelName is cleared.
        MovieModel movie = LocalDataManager.getInstance().getMovieDao().query(movieId);
        if (movie != null && !StringUtils.isEmpty(movie.getLabel())) {
            addLabelView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(movie.getLabel());
            labelName = movie.getLabel();
        } else {
            labelView.setVisibility(View.GONE);
            addLabelView.setVisibility(View.VISIBLE);
            labelName = null;
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_back) {
                finish();
            } else if (viewId == R.id.tv_done) {
                saveMovie();
            } else if (viewId == R.id.iv_clear_movie_name) {
                movieNameEdit.setText("");
            } else if (viewId == R.id.iv_add_label) {
                Intent intent;
                intent = new Intent(ABInfoActivity.this, LabelActivity.class);
                startActivityForResult(intent, 101);
            } else if (viewId == R.id.tv_label) {
                labelView.setVisibility(View.GONE);
                addLabelView.setVisibility(View.VISIBLE);
                labelName = null;
            } else if (viewId == R.id.iv_del_custom) {
                // Switches back to the preset grid and selects the first preset; coverPath is left
                // as is but is no longer used because save checks visibility.
                setCustomCoverVisible(false);
                coverAdapter.setSelectedPosition(0);
                coverAdapter.notifyDataSetChanged();
            }
        }
    };

    private void saveMovie() {
        final String movieName = movieNameEdit.getText().toString().trim();
        // Name and cover are validated on the main thread before any background work starts.
        if (movieName.equalsIgnoreCase("")) {
            ToastUtils.showShortToast(this, "请输入影片名称");
            return;
        }
        // A cover counts as chosen if a preset is selected (position 0 or higher) or the custom
        // cover is showing.
        if (coverAdapter.getSelectedPosition() < 0 && customCoverLayout.getVisibility() != View.VISIBLE) {
            ToastUtils.showShortToast(this, "请选择封面");
            return;
        }


        RxAndroidUtils.AsyncTaskCallBack asyncTaskCallBack = new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(ABInfoActivity.this, "保存中");
            }

            @Override
            public void onDone(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                // On success, open ABClipActivity instances are finished too, and an ItemWrapper
                // event is posted before this screen closes.
                ActivityStack.getInstance().finishActivitiesOf(ABClipActivity.class);
                EventBus.getDefault().post(new ItemWrapper(30, 1));
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showShortToast(ABInfoActivity.this, "保存失败");
                LogUtil.d("ABInfo do save on error:" + throwable.getMessage());
                LoadingDialogManager.getInstance().dismiss();
            }
        };
        RxAndroidUtils.Task task = new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                // Assumes didianList has at least one entry and marks its video as not exported.
                filmVideoBiz.getMetadataDraftModel().didianList.get(0).hasExportVideo = false;
                String movieFileIcon = FilePathManager.getMoviIconPath(filmVideoBiz.getMovieId());

                Bitmap coverBitmap;
                // Custom cover: the blurred file is loaded. Preset cover: the asset is decoded,
                // copied into the draft folder under a generated name, and that copy becomes the
                // draft's coverUrl.
                if (customCoverLayout.getVisibility() == View.VISIBLE) {
                    coverBitmap = PictureUtil.loadBigPictureFromPath(coverPath);
                } else {
                    String coverAssetUrl = coverAdapter.getSelectedCoverUrl();
                    if (TextUtils.isEmpty(coverAssetUrl)) {
                        LogUtil.e("ABInfo:assetUrl is null!");
                        coverBitmap = null;
                    } else {
                        coverBitmap = FileUtils.decodeAssetBitmap(ABInfoActivity.this, coverAssetUrl);
                        final String filePath = FilePathManager.getFmDraftPath() + File.separator + FileNameUtil.generateName() + ".jpg";
                        PictureUtil.saveBitmap(filePath, coverBitmap);
                        filmVideoBiz.getABDidianDraftModel().coverUrl = filePath;
                    }
                }
                // The chosen bitmap is saved as the movie icon, and that path is stored as the
                // draft thumbnail.
                PictureUtil.saveBitmap(movieFileIcon, coverBitmap);
                filmVideoBiz.getMetadataDraftModel().thumbnail = movieFileIcon;
                filmVideoBiz.getMetadataDraftModel().movieName = movieName;
                // The output file name comes from the movie name (at most 50 by the input filter)
                // and the movie id. An existing file at that path is deleted first. Renaming the
                // movie changes this path.
                String outputAudioPath = FilePathManager.sVoicePath + File.separator + movieName + "_" + movieId + ".mp3";
                if (new File(outputAudioPath).exists()) {
                    new File(outputAudioPath).delete();
                }
                filmVideoBiz.getABDidianDraftModel().outputAudioUrl = outputAudioPath;
                // The draft is written before the database row, so the row is only touched once
                // the draft holds the new name, cover and output path.
                filmVideoBiz.storeDraftDataToSdCard();
                MovieModel model = new MovieModel();
                model.setMovieId(movieId);
                model.setMovieName(filmVideoBiz.getMetadataDraftModel().movieName);
                model.setCreateTime(filmVideoBiz.getMetadataDraftModel().createTime);
                // The saved row always has upload count 0 and type "audiobooks".
                model.setUploadCount(0);
                model.setType("audiobooks");
                model.setLabel(labelName);

                MovieDao dao = LocalDataManager.getInstance().getMovieDao();
                Map<String, Object> where = new HashMap<>();
                where.put("movie_id", movieId);
                // The row is updated if one with this movie_id exists and inserted otherwise, so
                // saving twice does not create duplicates.
                if (dao.hasRecord(where)) {
                    LocalDataManager.getInstance().getMovieDao().update(model, where);
                } else {
                    LocalDataManager.getInstance().getMovieDao().insert(model);
                }
                return null;
            }
        };
        RxAndroidUtils.asyncRun(task, asyncTaskCallBack);
    }

    private void bindViews() {
        clearNameView = (ImageView) findViewById(R.id.iv_clear_movie_name);
        movieNameEdit = (EditText) findViewById(R.id.et_movie_name);
        addLabelView = (ImageView) findViewById(R.id.iv_add_label);
        labelView = (TextView) findViewById(R.id.tv_label);

        coverListView = (RecyclerView) findViewById(R.id.rlv_photo);
        customCoverLayout = (FrameLayout) findViewById(R.id.fl_custom_pic);
        customCoverView = (ImageView) findViewById(R.id.sdv_custom);

        // Names are limited to 50 by LengthInputFilter.
        movieNameEdit.setFilters(new InputFilter[]{new LengthInputFilter(Constants.MAX_LENGTH_TITLE)});
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.iv_clear_movie_name).setOnClickListener(clickListener);
        findViewById(R.id.iv_add_label).setOnClickListener(clickListener);
        findViewById(R.id.tv_label).setOnClickListener(clickListener);
        findViewById(R.id.iv_del_custom).setOnClickListener(clickListener);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Spaces the three-column cover grid. Items in the first column get no left gap and the others
     * get 15dp. Items in the first row (positions 0 to 2) get no top gap and later rows get 15dp.
     * Example: position 4 has 4 % 3 = 1, so left is 15dp, and because 4 > 2, top is 15dp.
     */
    public class CoverSpaceDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
            super.getItemOffsets(outRect, position, parent);
            if (position % 3 == 0) {
                outRect.left = 0;
            } else {
                outRect.left = ScreenUtils.dpToPx(ABInfoActivity.this, 15.0F);
            }

            if (position > 2) {
                outRect.top = ScreenUtils.dpToPx(ABInfoActivity.this, 15.0F);
            } else {
                outRect.top = 0;
            }
        }
    }
}
