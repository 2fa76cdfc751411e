/*
 * Turns a web page link into a locally saved h5 movie record, in two stages that share one layout:
 * link entry (llCopyLink) and editing (llSave). A parsed page fills in the title and a horizontal
 * list of its images. Any of those images, or a picked local photo, can become the cover, tracked
 * by coverPath together with coverRemote. Saving downloads or copies the cover to the movie's icon
 * path, then inserts or updates the MovieModel on a background task. Opening with a movie_id extra
 * skips straight to editing that stored record.
 */
package com.solmedex.rrcc.h5reprint;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.poster.PosterPhotoPickActivity;
import com.solmedex.omsdk.net.FileDownloader;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.bean.H5DataBean;
import com.solmedex.rrcc.utils.H5ReprintUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class H5ReprintActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_h5_url)
    EditText etH5Url;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.riv_img)
    RoundedImageView rivImg;
    @BindView(R.id.rlv_pic)
    RecyclerView rlvPic;

    /**
     * Read from the intent, or generated in initView for a new record; used both as the database
     * key and to build the icon file path.
     */
    private String movieId;
    private String coverPath;
    /**
     * Paired with coverPath: true means coverPath is a remote URL that saving must download, false
     * means it is a local file that saving copies. Each cover choice sets both together.
     */
    private boolean coverRemote = true;
    /**
     * The same list instance is handed to picAdapter, so page results are copied into it in place
     * instead of assigning a new list.
     */
    private List<String> imgList;
    private H5PicAdapter picAdapter;
    private int imgMargin;
    /**
     * Shared by every cover load; with memory and disk caching turned off, each load reads its
     * source again.
     */
    private RequestOptions imageOptions;

    @BindView(R.id.ll_copy_link)
    LinearLayout llCopyLink;
    @BindView(R.id.ll_save)
    LinearLayout llSave;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * A record opened for editing has no link-entry stage, so back closes it at once. For a new
     * record, back from the editing stage returns to link entry and keeps the activity open.
     */
    private void handleBack() {
        if (getIntent().getStringExtra("movie_id") != null) {
            finish();
            return;
        }
        if (llSave.getVisibility() == View.VISIBLE) {
            llCopyLink.setVisibility(View.VISIBLE);
            llSave.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @OnClick({R.id.iv_menu, R.id.btn_next, R.id.ll_add_view, R.id.btn_save, R.id.iv_del, R.id.iv_add})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                handleBack();
                break;
            case R.id.btn_next:
                final String url = etH5Url.getText().toString().trim();
                if (!H5ReprintUtils.isUrl(url)) {
                    ToastUtils.showShortToast(this, "请输入正确的链接");
                    return;
                }

                // Non-cancelable while the page is parsed; the callback dismisses it on both
                // success and error.
                LoadingDialogManager.getInstance().setCancelable(false);
                LoadingDialogManager.getInstance().show(H5ReprintActivity.this, "解析链接中");
                H5ReprintUtils.fetchPage(this, url, new H5ReprintUtils.ParseCallback() {
                    @Override
                    public void onResult(H5DataBean data, Throwable error) {
                        LoadingDialogManager.getInstance().dismiss();
                        if (null != error) {
                            ToastUtils.showShortToast(H5ReprintActivity.this, "解析出错：" + error.getMessage());
                            return;
                        }

                        // On success, switch to the editing stage and size the cover now that it
                        // is shown.
                        llCopyLink.setVisibility(View.GONE);
                        llSave.setVisibility(View.VISIBLE);
                        adjustCoverHeight();

                        etTitle.setText(data.getTitle());
                        // The first page image becomes the default cover; for example, images [a,
                        // b] pick a. With no images, cover stays empty and coverPath keeps its
                        // earlier value.
                        String cover = "";
                        if (data.getImgList().size() > 0) {
                            cover = data.getImgList().get(0);
                        }
                        if (!TextUtils.isEmpty(cover)) {
                            coverRemote = true;
                            coverPath = cover;
                            ImageLoader.loadImage(H5ReprintActivity.this, cover, rivImg, imageOptions);
                        } else {
                            ImageLoader.loadImage(H5ReprintActivity.this, "", rivImg, imageOptions);
                        }
                        // clear plus addAll keeps the list object the adapter holds;
                        // notifyDataSetChanged then redraws the thumbnails.
                        imgList.clear();
                        imgList.addAll(data.getImgList());
                        picAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.btn_save:
                String title = etTitle.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShortToast(this, "标题不能为空");
                    return;
                }

                // The delete button clears coverPath to null, which this check also catches, so a
                // new cover must be chosen before saving.
                if (TextUtils.isEmpty(coverPath)) {
                    ToastUtils.showShortToast(this, "请选择封面");
                    return;
                }

                // A remote cover is downloaded to the icon path first, and the record is saved
                // only if that succeeds. saveMovie(false) is used there because onPre already
                // shows the dialog; a local cover skips the download, and saveMovie shows the
                // dialog itself.
                if (coverRemote) {
                    final String path = FilePathManager.getMoviIconPath(movieId);
                    FileDownloader.getInstance().download(coverPath, path, new NetTaskCallBack() {

                        @Override
                        public void onPre() {
                            LoadingDialogManager.getInstance().setCancelable(false);
                            LoadingDialogManager.getInstance().show(H5ReprintActivity.this, "保存中");
                        }

                        @Override
                        public void onDone(Object obj, Throwable error) {
                            // The dialog is dismissed here because saveMovie, whose error path
                            // would dismiss it, is never reached.
                            if (null != error) {
                                LoadingDialogManager.getInstance().dismiss();
                                ToastUtils.showShortToast(H5ReprintActivity.this, "保存失败:" + error.getMessage());
                                return;
                            }
                            saveMovie(false);
                        }
                    });
                } else {
                    saveMovie(true);
                }
                break;
            case R.id.iv_add:
            case R.id.ll_add_view: {
                // Request code 1001 routes the chosen photo back to onActivityResult.
                Intent intent = new Intent(this, PosterPhotoPickActivity.class);
                intent.putExtra("pick_type", 1);
                startActivityForResult(intent, 1001);
                break;
            }

            case R.id.iv_del:
                // Only the path is cleared; the cover view keeps its image until another cover is
                // chosen.
                coverPath = null;
                break;
        }
    }

    /**
     * Writes the record on a background task and, on success, posts an ItemWrapper event with code
     * 35 and closes the screen. The title is read before the task starts. The dialog is dismissed
     * only on error, since success finishes the activity.
     */
    private void saveMovie(final boolean showLoading) {
        final String title = etTitle.getText().toString().trim();

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                String iconPath = FilePathManager.getMoviIconPath(movieId);
                // 封面来自本地
                if (!coverRemote) {
                    // Skips the copy when the cover already is the icon file, as when an existing
                    // record keeps its stored cover.
                    if (!coverPath.equalsIgnoreCase(iconPath)) {
                        FileUtils.copyFile(coverPath, iconPath);
                    }
                }

                MovieModel movieModel = new MovieModel();
                movieModel.setMovieId(movieId);
                movieModel.setMovieName(title);
                // The creation time is reset to now on every save, updates included, and the
                // upload count starts at zero.
                movieModel.setCreateTime(DateTimeUtils.getUserDate("yyyy-MM-dd HH:mm:ss"));
                movieModel.setUploadCount(0);
                movieModel.setType("h5");
                movieModel.setShareUrl(etH5Url.getText().toString().trim());
                if (imgList.size() >= 0) {
                    // The image URL list goes into label through Gson, and initView parses it back
                    // from there.
                    movieModel.setLabel(new Gson().toJson(imgList));
                }
                // Inserts or updates keyed by movie_id: an existing row with this id is updated,
                // otherwise one is inserted, so re-saving an edited record does not duplicate it.
                MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
                Map<String, Object> map = new HashMap<>();
                map.put("movie_id", movieId);
                if (movieDao.hasRecord(map)) {
                    LocalDataManager.getInstance().getMovieDao().update(movieModel, map);
                } else {
                    LocalDataManager.getInstance().getMovieDao().insert(movieModel);
                }

                TalkingDataConstants.onEvent(context, "美文转载", "保存");
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {

            @Override
            public void onPreRun() {
                if (showLoading) {
                    LoadingDialogManager.getInstance().setCancelable(false);
                    LoadingDialogManager.getInstance().show(H5ReprintActivity.this, "保存中");
                }
            }

            @Override
            public void onDone(Object obj) {
                EventBus.getDefault().post(new ItemWrapper(35, null));
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.e("onError====" + throwable.getMessage());
                ToastUtils.showShortToast(H5ReprintActivity.this, "保存失败:" + throwable.getMessage());
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Photo photo = (Photo) intent.getSerializableExtra("photo");
            coverRemote = false;
            coverPath = photo.getPath();
            ImageLoader.loadImage(this, "file:///" + photo.getPath(), rivImg, imageOptions);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5reprint;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void initView() {
        imgMargin = ScreenUtils.dpToPx(this, 6.0F);
        imageOptions = new RequestOptions().centerCrop().dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.om_ic_default_rectangle)
                .error(R.mipmap.om_ic_default_rectangle);
        movieId = getIntent().getStringExtra("movie_id");

        tvTitle.setText(R.string.h5_reprint);
        imgList = new ArrayList<>();
        // No id means a new record: a fresh id and its movie folder are created, and the screen
        // stays in link entry.
        if (TextUtils.isEmpty(movieId)) {
            movieId = FileNameUtil.generateId();
            FilePathManager.creatOneMoviFile(movieId);
        } else {
            // An existing record opens straight in the editing stage. Its URL and title are
            // restored with the cursor at the title's end, and the saved icon file is used as a
            // local cover.
            MovieModel movieModel = LocalDataManager.getInstance().getMovieDao().query(movieId);
            llCopyLink.setVisibility(View.GONE);
            llSave.setVisibility(View.VISIBLE);
            adjustCoverHeight();

            etH5Url.setText(movieModel.getShareUrl());
            etTitle.setText(movieModel.getMovieName());
            etTitle.setSelection(movieModel.getMovieName().length());
            FilePathManager.setMoviePath(movieId);
            String path = FilePathManager.getMoviIconPath(movieId);
            coverRemote = false;
            coverPath = path;
            ImageLoader.loadImage(this, path, rivImg, imageOptions);

            String imgListStr = movieModel.getLabel();
            if (!TextUtils.isEmpty(imgListStr)) {
                // Replaces imgList before the adapter is built below, so the adapter still
                // receives the list that later code mutates.
                imgList = new Gson().fromJson(imgListStr, List.class);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvPic.setLayoutManager(layoutManager);
        picAdapter = new H5PicAdapter(R.layout.item_h5reprint_pic, imgList);
        rlvPic.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // 6dp on both horizontal sides of every item, giving 12dp between neighbours.
                outRect.set(imgMargin, 0, imgMargin, 0);
            }
        });
        picAdapter.bindToRecyclerView(rlvPic);
        // Tapping a page thumbnail makes that URL the cover, marked remote so saving downloads it.
        picAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.riv_pic) {
                    coverRemote = true;
                    coverPath = imgList.get(position);
                    ImageLoader.loadImage(H5ReprintActivity.this, coverPath, rivImg, imageOptions);
                }
            }
        });
        picAdapter.notifyDataSetChanged();
    }

    /**
     * A message with what == 1 triggers adjustCoverHeight; other codes go only to the base
     * handler.
     */
    com.solmedex.common.base.BaseActivity.ActivityHandler messageHandler = new com.solmedex.common.base.BaseActivity.ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                adjustCoverHeight();
            }
        }
    };

    /**
     * Fits the cover to the screen width minus a 12dp margin on each side, at about 16:9. For
     * example, a 1080 px screen where 12dp is 36 px gives width 1008 and height (int)(1008 /
     * 1.77778) = 566.
     */
    private void adjustCoverHeight() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int width = screenWidth - ScreenUtils.dpToPx(this, 12.0F) * 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rivImg.getLayoutParams();
        params.height = (int) (width / 1.77778F);
        LogUtil.d("init:" + "=====w:" + width + ";h:" + params.height);
        rivImg.setLayoutParams(params);
    }
}
