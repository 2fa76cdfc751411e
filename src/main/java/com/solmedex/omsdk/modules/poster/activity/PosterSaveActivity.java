/*
 * Shows a poster's exported image from the current movie's production folder, lets the user edit
 * its name and one optional label, and saves the result. onCreate sets the layout and then calls
 * initViews, which reads the movie id from the intent, points FilePathManager at it, builds the
 * Poster from poster.json and sizes the preview by sketch pad type. bindClickListeners must run
 * after initViews because it uses saveButton, which is found there. The label is kept in two
 * places that stay in step: labelView's text and the labelText field. Both are set from the
 * poster, set from LabelPortraitActivity's result, or cleared by tapping the label. Saving stores
 * the poster model, upserts a database row and renders an icon, then closes this screen and any
 * PosterStencilActivity.
 */
package com.solmedex.omsdk.modules.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.FastBlur;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.ImgDialog;
import com.jallefen.mediameta.MediaDecoder;
import com.jallefen.poster.model.ESketchPadType;
import com.jallefen.poster.model.Poster;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PosterSaveActivity extends Activity {

    ImageView backgroundImage;
    EditText labelEditText;
    ImageView addLabelButton;
    TextView labelView;
    TextView saveButton;

    /**
     * Loaded once in initViews, then changed and stored by savePoster; every handler assumes it is
     * set.
     */
    private Poster poster;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_poster_save);
        initViews();

        bindClickListeners();
    }

    private void initViews() {
        View view = findViewById(R.id.tv_poster_title);
        view.setVisibility(View.INVISIBLE);
        saveButton = (TextView) findViewById(R.id.tv_done);
        saveButton.setText("保存");
        backgroundImage = (ImageView) findViewById(R.id.sdv_bg);
        labelEditText = (EditText) findViewById(R.id.edt_custom_label);
        addLabelButton = (ImageView) findViewById(R.id.iv_add_label);
        labelView = (TextView) findViewById(R.id.tv_label);
        // The name field uses a LengthInputFilter built with 50, so typed or pasted text is held
        // to that bound as the filter defines it.
        InputFilter[] filters = new InputFilter[]{new LengthInputFilter(50)};
        labelEditText.setFilters(filters);
        Intent intent = getIntent();
        final String movieId = intent.getStringExtra("id");
        // This must run before sProductionPath is read, because the poster path below and the
        // image paths in savePoster are built from the folder set here for this movie id.
        FilePathManager.setMoviePath(movieId);
        String posterPath = FilePathManager.sProductionPath + "/poster.json";
        poster = new Poster(posterPath);
        if (poster == null) {
            LogUtil.d("Poster model is null!");
        }
        // This sizes the preview for the poster's aspect type and also records the type in
        // sketchPadType for the icon step in savePoster.
        applySketchPadType(poster.getSketchPadType());
        Runtime.getRuntime().gc();
        // Both Glide caches are bypassed, so the export is read from disk each time rather than
        // from a cached copy of an earlier file at the same path.
        ImageLoader.loadImage(this, poster.exportPath, backgroundImage, new RequestOptions()
                .centerCrop().dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
        labelEditText.setText(poster.name);
        // This places the cursor after the loaded name, so poster.name must be non-null here.
        labelEditText.setSelection(poster.name.length());

        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImgDialog dialog = new ImgDialog(PosterSaveActivity.this, poster.exportPath);
                dialog.setFullScreen(true);
                dialog.setId(movieId);
                dialog.show();
            }
        });
        // Only the first label entry is used. A null or empty list, or an empty first entry, keeps
        // the layout's default state and leaves labelText null.
        if (poster.label != null && poster.label.size() != 0 && !TextUtils.isEmpty(poster.label.get(0))) {
            addLabelButton.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            labelText = poster.label.get(0);
            labelView.setText(labelText);
        }
    }

    private String labelText;

    private ESketchPadType sketchPadType;

    /**
     * Sizes the preview in dp. 9:16 gives 111 wide by 197 tall with a top margin of 58. 16:9 swaps
     * this to 197 by 111 and lowers the margin to 100. 1:1 gives a 197 square at 58. Any other
     * type keeps the 9:16 defaults set before the switch. The view's existing FrameLayout params
     * are edited in place, so the view must sit in a FrameLayout.
     */
    public void applySketchPadType(ESketchPadType type) {
        sketchPadType = type;
        int width = ScreenUtils.dpToPx(this, 111.0F);
        int height = ScreenUtils.dpToPx(this, 197.0F);
        int topMargin = ScreenUtils.dpToPx(this, 58.0F);
        switch (type) {
            case TYPE_9_16:
                width = ScreenUtils.dpToPx(this, 111.0F);
                height = ScreenUtils.dpToPx(this, 197.0F);
                topMargin = ScreenUtils.dpToPx(this, 58.0F);
                break;
            case TYPE_16_9:
                width = ScreenUtils.dpToPx(this, 197.0F);
                height = ScreenUtils.dpToPx(this, 111.0F);
                topMargin = ScreenUtils.dpToPx(this, 100.0F);
                break;
            case TYPE_1_1:
                width = ScreenUtils.dpToPx(this, 197.0F);
                height = width;
                topMargin = ScreenUtils.dpToPx(this, 58.0F);
            default:
                break;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = topMargin;
        LogUtil.d("PosterSaveActivity init sketch pad width:" + width + ";height:" + height);
        backgroundImage.setLayoutParams(layoutParams);
    }

    /**
     * Checks the trimmed name, then hands the disk and database work to RxAndroidUtils.asyncRun.
     * The callbacks show a cancelable loading dialog before the work and dismiss it on either
     * outcome.
     */
    private void savePoster() {
        final String posterName = labelEditText.getText().toString().trim();
        // A name of only spaces trims to empty, so it is rejected with a toast before any work
        // starts.
        if (TextUtils.isEmpty(posterName)) {
            ToastUtils.showShortToast(this, "海报名称不能为空");
            return;
        }

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                poster.name = posterName;
                // The label list is replaced with exactly one entry taken from labelView, and that
                // entry is an empty string when the label was removed.
                poster.label.clear();
                poster.label.add(labelView.getText().toString().trim());
                // The poster is written to sPosterModelPath, not to the poster.json path it was
                // read from; both paths come from FilePathManager after setMoviePath.
                poster.store(FilePathManager.sPosterModelPath);

                // 保存到数据库
                MovieModel movieModel = new MovieModel();
                movieModel.setMovieId(poster.id);
                movieModel.setMovieName(poster.name);
                movieModel.setCreateTime(poster.createTime);
                movieModel.setUploadCount(0);
                movieModel.setType("poster");
                // This uses labelText, which is null after the label is removed, while the
                // poster's label list holds an empty string in that case.
                movieModel.setLabel(labelText);

                MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
                Map<String, Object> cons = new HashMap<>();
                cons.put("movie_id", poster.id);
                // The lookup is by movie_id, so repeat saves of the same poster update one row
                // instead of inserting another.
                if (movieDao.hasRecord(cons)) {
                    LocalDataManager.getInstance().getMovieDao().update(movieModel, cons);
                } else {
                    LocalDataManager.getInstance().getMovieDao().insert(movieModel);
                }

                // The icon is derived from poster.jpg. 9:16 goes through MediaDecoder.processImage
                // with a default FrameParam, and 1:1 goes through FastBlur.blurPoster with 1280
                // and 720. 16:9 or any other type is saved unchanged as icon.jpg.
                String iconPath = FilePathManager.sProductionPath + "/icon.jpg";
                Bitmap bitmap = PictureUtil.loadBigPictureFromPath(FilePathManager.sProductionPath + "/poster.jpg");
                if (sketchPadType == ESketchPadType.TYPE_9_16) {
                    bitmap = MediaDecoder.processImage(bitmap, new MediaDecoder.FrameParam());
                } else if (sketchPadType == ESketchPadType.TYPE_1_1) {
                    bitmap = FastBlur.blurPoster(bitmap, 1280, 720);
                }
                PictureUtil.saveBitmap(iconPath, bitmap);

                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().setCancelable(true);
                LoadingDialogManager.getInstance().show(PosterSaveActivity.this, "海报保存中");
            }

            @Override
            public void onDone(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                // This also closes the template list, so after a save the user returns past both
                // screens.
                ActivityStack.getInstance().finishActivitiesOf(PosterStencilActivity.class);
                setResult(RESULT_OK);
                finish();
                // Notifies EventBus subscribers of an ItemWrapper carrying 30 and 2 once the save
                // has completed.
                EventBus.getDefault().post(new ItemWrapper(30, Integer.valueOf(2)));
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure nothing is finished, so the screen stays open with the edited fields
                // still showing.
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(PosterSaveActivity.this, "海报保存失败：" + throwable.getMessage());
                throwable.printStackTrace();
            }
        });
    }

    private void bindClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePoster();
            }
        });
        findViewById(R.id.iv_add_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PosterSaveActivity.this, LabelPortraitActivity.class);
                // Request code 101 must match the check in onActivityResult.
                startActivityForResult(intent, 101);
            }
        });
        findViewById(R.id.tv_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the shown label clears it from both the view and labelText and brings
                // back the add button.
                labelView.setVisibility(View.GONE);
                addLabelButton.setVisibility(View.VISIBLE);
                labelView.setText("");
                labelText = null;
            }
        });
        findViewById(R.id.iv_slbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.iv_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.iv_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.iv_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the label picker is applied, and a cancel keeps the current
        // label. The picked text is read from the label_name extra.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            addLabelButton.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            labelText = data.getStringExtra("label_name");
            labelView.setText(labelText);
        }
    }
}
