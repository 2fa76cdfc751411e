/*
 * Lets the user finish an FM draft by naming it, choosing a cover and optionally a label, then
 * writes the draft files, a thumbnail and a movie database row. initView loads the draft through
 * FilmVideoBiz. It prefills the name from the draft, a custom cover from the intent's
 * SoundDraftModel and the label from the MovieDao record. The cover is either a grid item from
 * CoverAdapter or a custom photo shown in customPicLayout, and that layout's visibility decides
 * which one is used at save time. Label and custom-photo choices come back through
 * onActivityResult with request codes 101 and 273. saveMovie validates the input, runs the writes
 * through RxAndroidUtils.asyncRun, and finishes the activity once that reports done.
 */
package com.solmedex.omsdk.modules.campusfm;

import android.app.Activity;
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
import com.solmedex.omsdk.OneMoviSDK;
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
import com.solmedex.omsdk.modules.activity.LabelActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.EditTextDiloag;
import com.jallefen.mediameta.MediaDecoder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FMInfoActivity extends BaseActivity {
    private EditText movieNameEdit;
    private ImageView clearNameButton;
    private ImageView addLabelButton;
    private TextView labelText;
    private RecyclerView photoList;
    private CoverAdapter coverAdapter;

    private FilmVideoBiz draftBiz;
    private String movieId;

    private FrameLayout customPicLayout;
    ImageView coverImage;

    /**
     * Path of the custom cover image, set from the intent's draft or from a picked and processed
     * photo; saveMovie reads it only when customPicLayout is visible.
     */
    private String coverPath;

    /**
     * Label written into the movie row on save; null means no label, and tapping the shown label
     * resets it to null.
     */
    private String labelName;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_fm_info;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * The custom preview and the cover grid are shown as alternatives, and customPicLayout's
     * visibility is the flag saveMovie checks to pick the cover source.
     */
    private void showCustomPicture(boolean show) {
        if (show) {
            customPicLayout.setVisibility(View.VISIBLE);
            photoList.setVisibility(View.GONE);
        } else {
            customPicLayout.setVisibility(View.GONE);
            photoList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the LabelActivity request started from the add-label button; data is read without
        // a null check, so a RESULT_OK reply must carry an intent.
        if (requestCode == 101 && (resultCode == Activity.RESULT_OK)) {
            addLabelButton.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            labelName = data.getStringExtra("label_name");
            labelText.setText(labelName);
        } else if (requestCode == 273
                && (resultCode == Activity.RESULT_OK)) {

            showCustomPicture(true);

            Photo photo = (Photo) data.getSerializableExtra("data");
            this.coverPath = photo.getPath();

            // The processed copy is written beside the picked file under a generated .jpg name, so
            // the picked file itself is not overwritten.
            String fileName = new File(photo.getPath()).getParent() + File.separator + FileNameUtil.generateName() + ".jpg";
            Bitmap bitmap = PictureUtil.loadBigPictureFromPath(coverPath);
            bitmap = MediaDecoder.processImage(bitmap,
                    new MediaDecoder.FrameParam());
            PictureUtil.saveBitmap(fileName, bitmap);

            // From here coverPath names the processed copy, which the preview shows and saveMovie
            // loads, while the draft's coverUrl keeps the path of the picked photo.
            this.coverPath = fileName;
            ImageLoader.loadImage(this, this.coverPath, coverImage);
            draftBiz.getSoundDraftModel().coverUrl = photo.getPath();
        }
    }

    @Override
    public void initView() {
        bindViews();
        bindClickListeners();
        // The draft is opened from the id in the intent, and movieId is then taken back from
        // FilmVideoBiz so later queries and saves use the id the draft reports.
        movieId = (String) getIntent().getSerializableExtra("movie_id");

        draftBiz = new FilmVideoBiz(movieId);
        movieId = draftBiz.getMovieId();

        SoundDraftModel soundDraftModel = (SoundDraftModel) getIntent().getSerializableExtra("soundDraftModel");
        // A cover URL in the SoundDraftModel extra switches straight to the custom preview;
        // otherwise the grid stays visible.
        if (soundDraftModel!=null && !TextUtils.isEmpty(soundDraftModel.coverUrl)) {
            this.coverPath = soundDraftModel.coverUrl;
            showCustomPicture(true);
            ImageLoader.loadImage(this, this.coverPath, coverImage);
        }

        movieNameEdit.setText(draftBiz.getMetadataDraftModel().movieName);

        movieNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drop the character just typed if it is an emoji
                int cursorPos = movieNameEdit.getSelectionStart();
                // cursorPos becomes the index of the character just before the cursor; with the
                // cursor at 0 there is none and no check runs.
                cursorPos--;
                if (cursorPos >= 0) {
                    String movieName = s.toString();
                    // Two checks run on that one character, isEmojiCharacter on the char and
                    // containsEmoji on the one-character substring, and either one deletes it; the
                    // delete edits the Editable, so this watcher runs again on the new text.
                    if (EditTextDiloag.isEmojiCharacter(s
                            .charAt(cursorPos))) {

                        movieNameEdit.getText().delete(cursorPos, cursorPos + 1);
                    } else if (StringUtils.containsEmoji(movieName.substring(cursorPos, cursorPos + 1))) {
                        movieNameEdit.getText().delete(cursorPos, cursorPos + 1);
                    }
                }
                // The clear button is only made invisible, keeping its space, when the trimmed
                // name is empty; a name of three spaces also hides it.
                String name = movieNameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    clearNameButton.setVisibility(View.INVISIBLE);
                } else {
                    clearNameButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Puts the cursor at the length of the trimmed prefilled name, so with trailing spaces it
        // lands before them.
        movieNameEdit.setSelection(movieNameEdit.getText().toString().trim().length());
        // Three columns, matching the modulo-3 checks in GridSpacingDecoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoList.setLayoutManager(layoutManager);
        coverAdapter = new CoverAdapter(SoundDraftModel.getAllCovers());
        coverAdapter.setOnItemClickListener(onCoverClickListener);
        photoList.addItemDecoration(new GridSpacingDecoration());
        photoList.setAdapter(coverAdapter);

        // The label shown on entry comes from the stored movie row, not from the draft; with no
        // row or an empty label the add button shows and labelName is cleared.
        MovieModel moviModel = LocalDataManager.getInstance()
                .getMovieDao().query(movieId);
        if (moviModel != null && !StringUtils.isEmpty(moviModel.getLabel())) {
            addLabelButton.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(moviModel.getLabel());
            labelName = moviModel.getLabel();
        } else {
            labelText.setVisibility(View.GONE);
            addLabelButton.setVisibility(View.VISIBLE);
            labelName = null;
        }
    }

    /**
     * Adds 15dp gaps between cells of the three-column grid: the first column gets no left offset
     * and the first row no top offset. Example: position 4 is column 1 of row 1 and gets 15dp left
     * and top; position 3 starts row 1 and gets only the top gap.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition,
                                   RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);

            if (itemPosition % 3 == 0) {
                outRect.left = 0;
            } else {
                outRect.left = ScreenUtils.dpToPx(FMInfoActivity.this, 15.0F);
            }
            if (itemPosition > 2) {
                outRect.top = ScreenUtils.dpToPx(FMInfoActivity.this, 15.0F);
            } else {
                outRect.top = 0;
            }

        }
    }

    /**
     * An empty trimmed name, or no grid selection while the custom preview is hidden, shows a
     * toast and returns before anything is written.
     */
    private void saveMovie() {
        final String movieName = movieNameEdit.getText().toString().trim();
        if (movieName.equalsIgnoreCase("")) {
            ToastUtils.showShortToast(this, "请输入影片名称");
            return;
        }
        if (coverAdapter.getSelectedPosition() < 0 && customPicLayout.getVisibility() != View.VISIBLE) {
            ToastUtils.showShortToast(this, "请选择封面");
            return;
        }

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task(){
            @Override
            public Object run() {
                // The first didianList entry must exist; its export flag is cleared and the draft
                // stored once before the cover is made.
                draftBiz.getMetadataDraftModel().didianList
                        .get(0).hasExportVideo = false;
                draftBiz.storeDraftDataToSdCard();

                Bitmap bitmap = null;
                // desPath is this movie's icon file; whichever cover bitmap is chosen is saved
                // there and recorded as the draft thumbnail.
                String desPath = FilePathManager.getMoviIconPath(draftBiz
                        .getMovieId());
                // The cover source is chosen by the custom preview's visibility, not by whether
                // coverPath is set.
                if (customPicLayout.getVisibility() == View.VISIBLE) {
                    bitmap = PictureUtil
                            .loadBigPictureFromPath(coverPath);
                } else {
                    // For a grid cover the asset is decoded, copied to a new .jpg in the FM draft
                    // folder, and that copy becomes the draft's coverUrl; with an empty URL only a
                    // log line is written and bitmap stays null.
                    String assetUrl = coverAdapter.getSelectedCoverUrl();
                    if (TextUtils.isEmpty(assetUrl)) {
                        LogUtil.e("FMInfoActivity:assetUrl is null!");
                    } else {

                        bitmap = FileUtils.decodeAssetBitmap(FMInfoActivity.this, assetUrl);
                        String path = FilePathManager.getFmDraftPath() + File.separator + FileNameUtil.generateName() + ".jpg";
                        PictureUtil.saveBitmap(path, bitmap);
                        FMInfoActivity.this.draftBiz.getSoundDraftModel().coverUrl = path;
                    }
                }

                PictureUtil.saveBitmap(desPath, bitmap);

                draftBiz.getMetadataDraftModel().thumbnail = desPath;
                draftBiz.getMetadataDraftModel().movieName = movieName;
                // The second store writes the thumbnail path and the trimmed name into the draft
                // files.
                draftBiz.storeDraftDataToSdCard();
                // The row always gets upload count 0 and type "fm"; labelName may be null here.
                MovieModel moviModel = new MovieModel();
                moviModel.setMovieId(movieId);
                moviModel.setMovieName(draftBiz.getMetadataDraftModel().movieName);
                moviModel.setCreateTime(draftBiz.getMetadataDraftModel().createTime);
                moviModel.setUploadCount(0);
                moviModel.setType("fm");
                moviModel.setLabel(labelName);

                MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
                Map<String, Object> conditions = new HashMap<>();
                conditions.put("movie_id", movieId);
                // Upsert keyed on movie_id: an existing row is updated, otherwise one is inserted,
                // so saving twice leaves one row.
                if (movieDao.hasRecord(conditions)) {
                    LocalDataManager.getInstance().getMovieDao().update(moviModel, conditions);
                } else {
                    LocalDataManager.getInstance().getMovieDao().insert(moviModel);
                }
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(FMInfoActivity.this, "保存中");

            }

            // After the writes, open VideoClipActivity instances are finished through
            // ActivityStack, the SDK's save listener is called if one is set, and this activity
            // closes.
            @Override
            public void onDone(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                ActivityStack.getInstance().finishActivitiesOf(VideoClipActivity.class);

                if (OneMoviSDK.newInstance().setting.getOnFinishMoviSaveListener()!=null) {
                    OneMoviSDK.newInstance().setting.getOnFinishMoviSaveListener().onFinishMoviSave(FMInfoActivity.this);
                }
                finish();
            }

            // On failure the activity stays open with its inputs, so the user can tap done again.
            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(FMInfoActivity.this, "保存失败");
                LogUtil.d("FMInfoActivity do save on error:"+e.getMessage());
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    private void bindViews() {
        clearNameButton = (ImageView) findViewById(R.id.iv_clear_movie_name);
        movieNameEdit = (EditText) findViewById(R.id.et_movie_name);
        addLabelButton = (ImageView) findViewById(R.id.iv_add_label);
        labelText = (TextView) findViewById(R.id.tv_label);
        photoList = (RecyclerView) findViewById(R.id.rlv_photo);
        customPicLayout = (FrameLayout) findViewById(R.id.fl_custom_pic);
        coverImage = (ImageView) findViewById(R.id.sdv_custom);
        // The name is limited to 50, as counted by LengthInputFilter.
        movieNameEdit.setFilters(new InputFilter[]{new LengthInputFilter(Constants.MAX_LENGTH_TITLE)});
    }

    /**
     * Position -1 opens PhotoPickNormalActivity with cropping enabled and the movie id, and its
     * result returns as request 273; any other position copies that cover's coverUrl into the
     * draft at once, before any save.
     */
    private OnItemClickListener onCoverClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (position == -1) {
                Intent intent = new Intent(FMInfoActivity.this, PhotoPickNormalActivity.class);
                intent.putExtra("movie_id", FMInfoActivity.this.movieId);
                intent.putExtra("crop_able", true);
                startActivityForResult(intent, 273);
            } else {
                SoundDraftModel draftModel = (SoundDraftModel) coverAdapter.getItem(position);
                FMInfoActivity.this.draftBiz.getSoundDraftModel().coverUrl = draftModel.coverUrl;
            }
        }
    };

    /**
     * All six views share buttonClickListener, which branches on view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.iv_back).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_done).setOnClickListener(buttonClickListener);
        findViewById(R.id.iv_clear_movie_name).setOnClickListener(buttonClickListener);
        findViewById(R.id.iv_add_label).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_label).setOnClickListener(buttonClickListener);
        findViewById(R.id.iv_del_custom).setOnClickListener(buttonClickListener);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_done) {
                saveMovie();
            } else if (id == R.id.iv_clear_movie_name) {
                // Clearing the text fires the watcher, which hides the clear button.
                movieNameEdit.setText("");
            } else if (id == R.id.iv_add_label) {
                Intent labelIntent = new Intent(FMInfoActivity.this, LabelActivity.class);
                FMInfoActivity.this.startActivityForResult(labelIntent,
                        101);

            } else if (id == R.id.tv_label) {
                // Tapping the shown label removes it, so the next save stores no label unless a
                // new one is picked.
                labelText.setVisibility(View.GONE);
                addLabelButton.setVisibility(View.VISIBLE);
                labelName = null;

            } else if (id == R.id.iv_del_custom) {
                // Removing the custom cover returns to the grid with no selection, so saveMovie
                // asks for a cover until a grid item is tapped or a photo is picked again.
                showCustomPicture(false);
                coverAdapter.setSelectedPosition(-1);
                coverAdapter.notifyDataSetChanged();

            }
        }
    };
}
