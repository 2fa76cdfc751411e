/*
 * Lets the user submit one file opened from another app to a chosen station column, first choosing
 * a work name and a cover. initView reads the file path from the launching intent, classifies it
 * with FileType, may offer to leave for editing instead, and builds a two-column grid of preset
 * covers. onSubmit validates the form, fixes thumbnailPath and shows the station list that
 * onResume loads on a background thread. Picking a station goes through LoginActivity (request 0)
 * and/or ColumnListActivity (request 1); onActivityResult chains these, and dispatchUpload then
 * runs one uploader per file type behind a ProgressDialog. Closing, cancelling and a successful
 * upload all end in returnToHome.
 */
package com.solmedex.rrcc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.common.utils.UriUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.interfaces.OnProgressListener;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.SoundDraftModel;
import com.solmedex.omsdk.modules.audiobooks.adapter.CoverAdapter;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.utils.FastBlur;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.ABExportTypeDialog;
import com.solmedex.omsdk.views.dialog.ProgressDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.bean.FileType;
import com.solmedex.rrcc.listener.IntValueListener;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.ColumnListActivity;
import com.solmedex.rrcc.utils.AudioChunkUploader;
import com.solmedex.rrcc.utils.FileChunkUploader;
import com.solmedex.rrcc.utils.PosterUploader;
import com.solmedex.rrcc.utils.VideoUploader;
import com.solmedex.rrcc.views.dialog.RadioListDialog;
import com.solmedex.rrcc.views.dialog.RadioNullDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Holds the submission form state in plain fields shared by the click handlers, the dialog
 * callbacks and the activity-result chain, so the order in which they run matters.
 */
public class OuterSubmitActivity extends BaseActivity {

    @BindView(R.id.tv_done)
    TextView tvDone;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.rlv_cover)
    RecyclerView rlvCover;

    @BindView(R.id.et_name)
    EditText etName;

    @BindView(R.id.tv_poster_title)
    TextView tvTitle;
    @BindView(R.id.sdv_custom)
    ImageView sdvCustom;
    @BindView(R.id.tv_path)
    TextView tvPath;
    @BindView(R.id.fl_custom_pic)
    FrameLayout flCustomPic;

    /**
     * Created only in initView's share path; both the delete handler and the cover clicks rely on
     * it.
     */
    private CoverAdapter coverAdapter;
    /**
     * File path of the blurred custom cover; whenever a preset is picked or the custom cover is
     * deleted it is reset to null, so normally only one of this and selectedCoverUrl is set.
     */
    private String customCoverPath;
    /**
     * Asset path of the chosen preset cover, copied out to a real file in onSubmit; defaults to
     * the first preset and is cleared when a custom cover is processed.
     */
    private String selectedCoverUrl;
    /**
     * Generated once per share launch; it also sets FilePathManager's movie folder and is handed
     * to the photo picker.
     */
    private String movieId;
    private GridLayoutManager gridLayoutManager;


    /**
     * 作品名字
     */
    private String movieName;

    /**
     * 文件地址
     */
    private String filePath;
    /**
     * 封面缩略图地址
     */
    private String thumbnailPath;

    /**
     * Derived from filePath; it decides which choice dialog initView shows and which uploader
     * dispatchUpload runs.
     */
    private FileType fileType;

    private Dialog radioListDialog;
    /**
     * Written by the background query in loadRadioStations, so it stays null until that finishes
     * and a submit tapped earlier is handled as if there were no stations.
     */
    private List<RadioStationModel> radioStations = null;

    /**
     * When either flag is set, returnToHome passes filePath to HomeActivity as the intent data.
     */
    private boolean reopenVideoOnExit = false;
    private boolean reopenAudioOnExit = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_outer_submit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialized with the "rrcc" folder on external storage before super.onCreate,
        // so it is ready before any base-class setup runs.
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        String path = sdPath + "/rrcc";
        OneMoviSDK.newInstance().initialize(getApplicationContext(), path, true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick(R.id.iv_close)
    void onClose(View view) {
        returnToHome();
    }

    /**
     * Checks run in order: non-blank name, then a cover, then at least one station; the first
     * failure shows a toast or dialog and stops.
     */
    @OnClick(2131296373)
    void onSubmit(View view) {
        movieName = etName.getText().toString().trim();
        if (TextUtils.isEmpty(movieName)) {
            ToastUtils.showShortToast(this, "作品名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(customCoverPath) && TextUtils.isEmpty(selectedCoverUrl)) {
            ToastUtils.showShortToast(this, "请选择封面");
            return;
        }

        // A preset cover lives in the app's assets, so it is copied into the movie folder under a
        // fresh .jpg name to give the uploaders a file path; a custom cover is already a file.
        if (!TextUtils.isEmpty(selectedCoverUrl)) {
            thumbnailPath = (FilePathManager.sMoviePath + File.separator + FileNameUtil.generateName() + ".jpg");
            FileUtils.copyAssetToFile(this, selectedCoverUrl, thumbnailPath);
        } else {
            thumbnailPath = customCoverPath;
        }

        // Covers both the not-yet-loaded (null) and the empty query result.
        if (radioStations == null || radioStations.size() == 0) {

            // Created once and reused on later submits.
            if (noRadioDialog == null) {
                noRadioDialog = new RadioNullDialog(this);
            }
            noRadioDialog.show();
            return;
        }
        // A new list dialog is built on every submit, so it always reflects the latest
        // radioStations.
        radioListDialog = new RadioListDialog(this, radioStations, new IntValueListener() {
            @Override
            public void onSelected(int index) {
                RadioStationModel radioStation = radioStations.get(index);
                // Points the network base URL at this station; on failure the method returns
                // before dismiss, so the list stays open for another choice.
                boolean flag = BaseUrlManager.resetRadioStationBaseUrl(radioStation.getId());

                if (!flag) {
                    ToastUtils.showShortToast(OuterSubmitActivity.this, "数据错误，请联系管理员");
                    return;
                }

                // Stored login data keyed by station id; a non-empty map is taken as already
                // logged in, which skips the login screen.
                Map loginData = SpUtils.readData(OuterSubmitActivity.this, radioStation.getId());

                // A station is rejected if Is_sj or Status is "0", then if Can_upload is not "1";
                // these rejections also leave the list dialog open.
                if ("0".equalsIgnoreCase(radioStation.getIs_sj())
                        || "0".equalsIgnoreCase(radioStation.getStatus())) {
                    ToastUtils.showShortToast(OuterSubmitActivity.this, "抱歉，出彩号已失效");
                    return;
                } else if (!"1".equalsIgnoreCase(radioStation.getCan_upload())) {
                    ToastUtils.showShortToast(OuterSubmitActivity.this, "该出彩号不能投稿");
                    return;
                } else if (loginData != null && loginData.size() > 0) {
                    openColumnList(radioStation.getId()
                            , radioStation.getName()
                            , radioStation.getLocalUrl());
                } else {
                    openLogin(radioStation.getId(), radioStation.getName(), radioStation.getLocalUrl());
                }

                radioListDialog.dismiss();
            }
        });
        radioListDialog.show();
    }

    private Dialog noRadioDialog;

    /**
     * Passes the station and the submission data (name, thumbnail, file path) with the
     * fromOuterSubmit flag; the result comes back as request code 1 and normally triggers
     * dispatchUpload.
     */
    public void openColumnList(String radioId, String radioName, String localUrl) {

        Intent intent = new Intent(this, ColumnListActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", localUrl);
        intent.putExtra("fromOuterSubmit", true);
        intent.putExtra("movie_name", movieName);
        intent.putExtra("thumbnail_path", thumbnailPath);
        intent.putExtra("file_path", filePath);

        startActivityForResult(intent, 1);
    }

    /**
     * Request code 0; a RESULT_OK answer makes onActivityResult continue straight on to the column
     * list with the station data it returns.
     */
    public void openLogin(final String radioId, String radioName, String localUrl) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", localUrl);
        intent.putExtra("fromOuterSubmit", true);
        intent.putExtra("movie_name", movieName);
        intent.putExtra("thumbnail_path", thumbnailPath);
        intent.putExtra("file_path", filePath);

        startActivityForResult(intent, 0);
    }

    /**
     * Reverts to the first preset cover and reselects it in the grid; also called with a null view
     * when cover processing fails.
     */
    @OnClick(R.id.iv_del)
    void onDelCustomPic(View view) {
        customCoverPath = null;
        selectedCoverUrl = SoundDraftModel.getAllCovers().get(0).coverUrl;
        setCustomCoverVisible(false);
        coverAdapter.setSelectedPosition(0);
        coverAdapter.notifyDataSetChanged();
    }

    /**
     * The custom preview and the preset grid are shown one at a time.
     */
    private void setCustomCoverVisible(boolean isVisible) {
        if (isVisible) {
            flCustomPic.setVisibility(View.VISIBLE);
            rlvCover.setVisibility(View.GONE);
        } else {
            flCustomPic.setVisibility(View.GONE);
            rlvCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirm leaves for video editing with the reopen flag set; cancel just goes home without
     * passing the file on.
     */
    private void showVideoTipsDialog() {
        new TipsDialog(this, "温馨提示", "去制作影片会放弃当前制作的电影", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                exitForVideoEdit();
            }

            @Override
            public void onCancel() {
                returnToHome();
            }
        }).show();
    }

    private void showAudioTipsDialog() {
        new TipsDialog(this, "温馨提示", "去制作有声读物会放弃当前制作的有声读物", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                // Posted on the EventBus before leaving for audio editing; the video path posts
                // nothing.
                EventBus.getDefault().post(new ItemWrapper(105, ""));
                exitForAudioEdit();
            }

            @Override
            public void onCancel() {
                returnToHome();
            }
        }).show();
    }

    /**
     * The flag must be set before returnToHome, which reads it to decide whether to attach the
     * file.
     */
    private void exitForVideoEdit() {
        reopenVideoOnExit = true;
        returnToHome();
    }

    private void exitForAudioEdit() {
        reopenAudioOnExit = true;
        returnToHome();
    }

    /**
     * Two launch paths: a relaunch from ColumnListActivity that uploads at once, or a share/open
     * intent that fills the form. Only the share path reaches the view setup at the end.
     */
    @Override
    public void initView() {
        Intent intent = getIntent();
        LogUtil.d("gettype:" + intent.getType());

        if (intent != null) {
            // Relaunch path carrying upload parameters. Only ColumnListActivity's own relaunch has
            // its token, so extras passed on from another app fall through to the share path. The
            // upload is dispatched at once, and the return skips all view setup below, so the
            // cover adapter is never created on this path.
            String relaunchToken = getIntent().getStringExtra("relaunch_token");
            if (getIntent().getBooleanExtra("fromColumListActivity", false)
                    && relaunchToken != null && relaunchToken.equals(ColumnListActivity.relaunchToken)) {
                movieName = getIntent().getStringExtra("movie_name");
                thumbnailPath = getIntent().getStringExtra("thumbnail_path");
                filePath = getIntent().getStringExtra("file_path");
                fileType = FileType.toFileType(filePath);
                dispatchUpload(getIntent().getStringExtra("radioId"),
                        getIntent().getStringExtra("columnId"),
                        getIntent().getStringExtra("url"));
                return;
            }

            // A data URI wins; otherwise only the first ClipData item is used, so a multi-file
            // share submits just one file.
            if (intent.getData() != null) {
                filePath = UriUtils.getPath(this, intent.getData());
            } else if (intent.getClipData() != null
                    && intent.getClipData().getItemAt(0) != null
                    && intent.getClipData().getItemAt(0).getUri() != null) {
                filePath = UriUtils.getPath(this, intent.getClipData().getItemAt(0).getUri());
            }
            LogUtil.d("doThirdPartOpen path:" + filePath);

            // Also catches a URI that UriUtils could not resolve to a path.
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showShortToast(this, "打开的路径为空");
                returnToHome();
                return;
            }
            tvPath.setText("路径：" + filePath);
            fileType = FileType.toFileType(filePath);
            // OTHER is rejected here; the types that get through are then checked again in
            // dispatchUpload.
            if (fileType == FileType.OTHER) {
                ToastUtils.showShortToast(this, "不支持该格式文件投稿");
                returnToHome();
                return;
            }

            // Video and PDF/TXT files get a non-cancelable choice dialog, so only a button ends
            // it. onMp3 does nothing, which leaves the submit form on screen; onMp4 leaves to edit
            // and first asks for confirmation when an editor of that kind is already on the
            // activity stack.
            if (fileType == FileType.VIDEO) {
                ABExportTypeDialog dialog = new ABExportTypeDialog(this, new ABExportTypeDialog.OnCallBack() {
                    @Override
                    public void onMp3() {

                    }

                    @Override
                    public void onMp4() {
                        if (ActivityStack.getInstance()
                                .hasActivity(VideoClipActivity.class)) {
                            showVideoTipsDialog();
                        } else {
                            exitForVideoEdit();
                        }
                    }

                    @Override
                    public void onCancel() {
                        returnToHome();
                    }
                });
                dialog.setText("请选择要操作的类型", "投稿", "制作影片");
                dialog.setCancelable(false);
                dialog.show();
            } else if (fileType == FileType.PDF || fileType == FileType.TXT) {
                ABExportTypeDialog dialog = new ABExportTypeDialog(this, new ABExportTypeDialog.OnCallBack() {
                    @Override
                    public void onMp3() {

                    }

                    @Override
                    public void onMp4() {
                        if (ActivityStack.getInstance()
                                .hasActivity(AudioReadingActivity.class)) {
                            showAudioTipsDialog();
                        } else {
                            exitForAudioEdit();
                        }
                    }

                    @Override
                    public void onCancel() {
                        returnToHome();
                    }
                });
                dialog.setText("请选择要操作的类型", "投稿", "有声读物");
                dialog.setCancelable(false);
                dialog.show();
            }

            // Pictures need no separate cover. Validation in onSubmit still passes because
            // selectedCoverUrl defaults to the first preset below, and uploadPicture never
            // receives thumbnailPath.
            if (fileType == FileType.PIC) {
                findViewById(R.id.tv_cover_hint).setVisibility(View.GONE);
                findViewById(R.id.fl_cover_chose).setVisibility(View.GONE);
            }

            // Fixes the folder used in onSubmit for the copied preset cover.
            movieId = FileNameUtil.generateName();
            FilePathManager.setMoviePath(movieId);
        } else {
            ToastUtils.showShortToast(this, "打开文件错误");
            returnToHome();
            return;
        }

        findViewById(R.id.rly_title).setBackgroundColor(Color.parseColor("#ffffff"));
        tvDone.setVisibility(View.INVISIBLE);
        tvTitle.setText("投稿");
        tvTitle.setTextColor(Color.parseColor("#000000"));
        ivClose.setImageResource(R.mipmap.btn_home_back);

        // Two columns; CoverItemDecoration centres each cover within its half of the screen.
        gridLayoutManager = new GridLayoutManager(this, 2);
        rlvCover.setHasFixedSize(true);
        rlvCover.setLayoutManager(gridLayoutManager);

        // Default selection is preset 0, matching setSelectedPosition(0) on the adapter.
        selectedCoverUrl = SoundDraftModel.getAllCovers().get(0).coverUrl;
        coverAdapter = new CoverAdapter(SoundDraftModel.getAllCovers());
        coverAdapter.setAddMode(true);
        coverAdapter.setSelectedPosition(0);
        coverAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In add mode position -1 is the add tile: it opens the picker with cropping, and
                // the result arrives as request 273.
                if (position == -1) {
                    Intent intent = new Intent(OuterSubmitActivity.this, PhotoPickNormalActivity.class);
                    intent.putExtra("movie_id", movieId);
                    intent.putExtra("crop_able", true);
                    startActivityForResult(intent, 273);
                } else {//点的是预置封面
                    SoundDraftModel soundDraftModel = (SoundDraftModel) coverAdapter.getItem(position);
                    selectedCoverUrl = soundDraftModel.coverUrl;
                    customCoverPath = null;
                }
            }
        });

        rlvCover.addItemDecoration(new CoverItemDecoration());
        rlvCover.setAdapter(coverAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so stations added while another screen was open, such as after
        // logging in, are offered on the next submit.
        loadRadioStations();
    }

    private void loadRadioStations() {
        // The query runs off the main thread and assigns the field directly; onSubmit reads
        // whatever value is there at tap time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
                radioStations = radioStationDao.queryAllCanUpload();
            }
        }).start();
    }

    /**
     * After the default back handling, the stack is cleared and home is reopened like any other
     * exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnToHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("onActivityResult=============================");
        // Request 273 is the custom cover picker; it is checked apart from the switch below, which
        // has no matching case.
        if (requestCode == 273 && resultCode == RESULT_OK) {//添加自定义封面
            // The preview is switched on at once; the image fills in after the blur finishes.
            setCustomCoverVisible(true);

            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                @Override
                public Object run() {
                    Photo tempPhoto = (Photo) data.getSerializableExtra("data");
                    customCoverPath = tempPhoto.getPath();

                    // The blurred copy is written next to the picked photo under a generated name,
                    // leaving the original untouched.
                    String blurCoverPath = new File(tempPhoto.getPath()).getParent() + File.separator + FileNameUtil.generateName() + ".jpg";
                    Bitmap bitmap = PictureUtil.loadBigPictureFromPath(customCoverPath);
                    // The picked photo is blurred to a poster with 1280 and 720 passed as its
                    // target size; a large photo is loaded through PictureUtil's big-picture
                    // loader first.
                    bitmap = FastBlur.blurPoster(bitmap, 1280, 720);
                    PictureUtil.saveBitmap(blurCoverPath, bitmap);

                    // customCoverPath briefly held the original path; it ends as the blurred file,
                    // and clearing selectedCoverUrl makes onSubmit use it as the thumbnail.
                    customCoverPath = blurCoverPath;
                    selectedCoverUrl = null;
                    return customCoverPath;
                }
            }, new RxAndroidUtils.AsyncTaskCallBack() {

                @Override
                public void onPreRun() {
                    LoadingDialogManager.getInstance().show(OuterSubmitActivity.this, "处理中");
                }

                @Override
                public void onDone(Object result) {
                    LoadingDialogManager.getInstance().dismiss();
                    // Runs after the background task, so customCoverPath already points at the
                    // blurred file.
                    ImageLoader.loadImage(OuterSubmitActivity.this, customCoverPath, sdvCustom);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showShortToast(OuterSubmitActivity.this, "处理失败：" + e.getMessage());
                    LoadingDialogManager.getInstance().dismiss();
                    // Any failure in loading, blurring or saving falls back to the first preset so
                    // the form stays valid.
                    onDelCustomPic(null);
                }
            });
        }

        // 0 is the login result and 1 the column list result; other codes, including 273, fall
        // through.
        switch (requestCode) {
            case 0:
                if (RESULT_OK == resultCode) {
                    LogUtil.w("====radioId " + data.getStringExtra("radioId"));
                    openColumnList(data.getStringExtra("radioId"),
                            data.getStringExtra("radioName"),
                            data.getStringExtra("localUrl"));
                }
                break;
            case 1:
                // The returned station and column data are enough to start the upload; the file
                // data are still in this activity's fields.
                if (RESULT_OK == resultCode) {
                    dispatchUpload(data.getStringExtra("radioId"),
                            data.getStringExtra("columnId"),
                            data.getStringExtra("url"));
                } else if (resultCode == 11) {//投稿页面返回登陆页面
                    openLogin(data.getStringExtra("radioId")
                            , data.getStringExtra("radioName")
                            , data.getStringExtra("localUrl"));
                }
                break;
        }
    }


    /**
     * Chooses the uploader from fileType. On the relaunch path fileType is recomputed from the
     * passed file path, since initView returns before the share path sets it.
     */
    public void dispatchUpload(String radioId, String columnId, String url) {
        if (fileType == FileType.VIDEO) {
            uploadVideo(radioId, columnId, url);
        } else if (fileType == FileType.PIC) {
            uploadPicture(radioId, columnId, url);
        } else if (fileType == FileType.AUDIO) {
            uploadAudio(radioId, columnId, url);
        } else if (fileType == FileType.PDF
                || fileType == FileType.WORD
                || fileType == FileType.EXCEL
                || fileType == FileType.PPT
                || fileType == FileType.TXT) {
            uploadDocument(radioId, columnId, url);
        } else {
            ToastUtils.showShortToast(this, "不支持的文件类型投稿");
        }
    }

    private FileChunkUploader documentUploadTask;
    private ProgressDialog progressDialog;

    /**
     * Each upload method follows one pattern: the progress callback is moved to the UI thread to
     * update the dialog; success goes home; failure leaves the dialog up. The listener given to
     * the uploader closes the dialog and its tips dialog, while the one set on the dialog stops
     * the task.
     */
    public void uploadDocument(String radioId, String columnId, String url) {

        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        documentUploadTask = new FileChunkUploader(movieName, thumbnailPath, filePath, this, radioId, columnId, url
                , new OnProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progressDialog is read when the runnable runs, so it is whichever dialog
                        // the last upload call created.
                        progressDialog.setProgress(current, total);
                    }
                });
            }

            @Override
            public void onDone(boolean success) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnToHome();
                        }
                    });
                }
            }
        }, new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }
            }
        });

        // Set after the uploader is built, so documentUploadTask is assigned by the time the user
        // can dismiss the dialog; dismissing stops the task through setRunning(false).
        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                documentUploadTask.setRunning(false);
                progressDialog.dismiss();
            }
        });
    }


    private PosterUploader pictureUploadTask;

    /**
     * Same pattern as uploadDocument, but the picture itself is the upload, so no thumbnailPath is
     * passed.
     */
    public void uploadPicture(String radioId, String columnId, String url) {

        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        pictureUploadTask = new PosterUploader(movieName, filePath, this, radioId, columnId, url
                , new OnProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(current, total);
                    }
                });
            }

            @Override
            public void onDone(boolean success) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnToHome();
                        }
                    });
                }
            }
        }, new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }
            }
        });

        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                // Unlike the document task, this uploader is stopped with setEnabled(false).
                pictureUploadTask.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    private AudioChunkUploader audioUploadTask;

    /**
     * Same pattern as uploadDocument, with the cover passed as thumbnailPath alongside the audio
     * file.
     */
    public void uploadAudio(String radioId, String columnId, String url) {

        progressDialog = new ProgressDialog(this);
        progressDialog.show();


        audioUploadTask = new AudioChunkUploader(movieName, thumbnailPath, filePath, this, radioId, columnId, url
                , new OnProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(current, total);
                    }
                });
            }

            @Override
            public void onDone(boolean success) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnToHome();
                        }
                    });
                }
            }
        }, new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }
            }
        });


        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                audioUploadTask.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    private VideoUploader videoUploadTask;

    /**
     * Same pattern as uploadAudio, for video files, again with thumbnailPath as the cover.
     */
    public void uploadVideo(String radioId, String columnId, String url) {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        videoUploadTask = new VideoUploader(movieName, thumbnailPath, filePath, this, radioId, columnId, url
                , new OnProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(current, total);
                    }
                });
            }

            @Override
            public void onDone(boolean success) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnToHome();
                        }
                    });
                }
            }
        }, new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }
            }
        });


        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                videoUploadTask.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }


    @Override
    public void onDestroy() {
        LogUtil.e("onDestroy=============================");
        super.onDestroy();
    }

    /**
     * Centres the covers in the two-column grid by left padding and adds a 15 dp top gap. Example:
     * screen 1080 px wide and a 130 dp item at density 3 gives itemSize 390 and padding (540 -
     * 390) / 2 = 75.
     */
    public class CoverItemDecoration extends RecyclerView.ItemDecoration {

        private int screenWidth = 0;
        private int itemSize = 0;//cover item width
        //holder always align center
        private int padding = 0;

        public CoverItemDecoration() {
            itemSize = ScreenUtils.dpToPx(OuterSubmitActivity.this, 130.0F);
            screenWidth = ScreenUtils.getScreenSize(OuterSubmitActivity.this)[0];

            // Half the screen is one column; the spare width is split evenly so the item sits in
            // the middle. It goes negative if 130 dp is wider than half the screen.
            padding = (screenWidth / 2 - itemSize) / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            LogUtil.d("outer_submit  mScreenWidth width:" + screenWidth + "  mPadding:" + padding
                    + " getItemOffsets (" + outRect.left + "," + outRect.top + ")"
                    + "  (" + outRect.right + "," + outRect.bottom + ")");

            super.getItemOffsets(outRect, itemPosition, parent);
            // findViewByPosition returns null for a view not yet laid out, so the padding is
            // applied only when the view is found.
            View view = gridLayoutManager.findViewByPosition(itemPosition);

            if (view != null) {
                view.setPadding(padding, 0, 0, 0);
            }
            outRect.top = ScreenUtils.dpToPx(OuterSubmitActivity.this, 15.0F);
        }
    }

    /**
     * Closes the activity stack, keeping this one alive only long enough to start HomeActivity as
     * a new task; when a reopen flag is set filePath is passed as a file URI, and filePath is
     * non-null then because both flags are set only after the empty-path check.
     */
    private void returnToHome() {
        ActivityStack.getInstance().finishAllActivities();
        ActivityStack.getInstance().finishAllExcept(OuterSubmitActivity.class);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (reopenVideoOnExit || reopenAudioOnExit) {
            intent.setData(Uri.fromFile(new File(filePath)));
        }
        startActivity(intent);
        // This activity finishes last, after the home intent is sent.
        finish();
    }

}
