/*
 * Implements the app's movie operations (submit to a station, share, save to album, edit, play,
 * delete) on top of the OneMovi SDK's movi object. Submission runs as a chain: exportMovie
 * validates the model and stores it in the movie field. It then makes sure the needed video or
 * audiobook MP3 is exported, checks the network through a confirmation dialog, loads uploadable
 * stations off the main thread and shows a picker. Picking a station opens login (request 0) or
 * the column list (request 1); onActivityResult routes those results on, and a column choice
 * starts the poster, audiobook or video uploader for the stored movie. The type strings poster,
 * audiobooks and audioreading choose the branch in each operation, and any other type is handled
 * as video.
 */
package com.solmedex.rrcc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.IAppOperation;
import com.solmedex.omsdk.IOneMovi;
import com.solmedex.omsdk.OnVideoExportListener;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.OnProgressListener;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.ABExportTypeDialog;
import com.solmedex.omsdk.views.dialog.ImgDialog;
import com.solmedex.omsdk.views.dialog.ProgressDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.listener.IntValueListener;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.ColumnListActivity;
import com.solmedex.rrcc.utils.AudioChunkUploader;
import com.solmedex.rrcc.utils.PosterUploader;
import com.solmedex.rrcc.utils.VideoUploader;
import com.solmedex.rrcc.views.dialog.RadioListDialog;
import com.solmedex.rrcc.views.dialog.RadioNullDialog;
import com.solmedex.rrcc.views.dialog.ShareABDialog;
import com.solmedex.rrcc.views.dialog.ShareDialog;
import com.solmedex.rrcc.views.dialog.ShareJPGDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MovieShareHandler implements IAppOperation {

    /**
     * Created on the first empty station list and reused on later ones.
     */
    private Dialog radioNullDialog;
    /**
     * Replaced by each start*Task call; progress and dismiss callbacks read this field, so they
     * act on the most recently created dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only by exportMovie. The column-list result in onActivityResult uploads this movie, so a
     * submission must have started before that result arrives.
     */
    private MovieModel movie;
    /**
     * Replaced every time a station list is shown; the selection callback closes the picker
     * through this field.
     */
    private Dialog radioListDialog;

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // The request codes match the ones passed to startActivityForResult in openLogin (0) and
        // openColumnList (1).
        switch (requestCode) {
            case 0://登录
                // A successful login sends the station extras back, so the flow goes straight on
                // to the column list for the same station.
                if (Activity.RESULT_OK == resultCode) {
                    LogUtil.w("====radioId " + data.getStringExtra("radioId"));
                    openColumnList(activity, data.getStringExtra("radioId")
                            , data.getStringExtra("radioName")
                            , data.getStringExtra("localUrl"));
                }
                break;
            case 1://栏目列表选择
                if (Activity.RESULT_OK == resultCode) {
                    // A chosen column starts the upload of the movie stored by exportMovie, using
                    // the station id, column id and url from the result.
                    startSaveTask(activity, data.getStringExtra("radioId")
                            , data.getStringExtra("columnId")
                            , data.getStringExtra("url"));
                } else if (resultCode == 11) {
                    openLogin(activity, data.getStringExtra("radioId")
                            , data.getStringExtra("radioName")
                            , data.getStringExtra("localUrl"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void exportMovie(final Activity activity, final MovieModel model) {
        // isMovieValid already shows a toast for a null or damaged model; a null type ends the
        // call without any message.
        if (!isMovieValid(model) || model.getType() == null) {
            return;
        }
        // Stored before any export, so the column-list result that arrives later knows which movie
        // to upload.
        movie = model;
        // Points the SDK's path helper at this movie before any export or path lookup.
        FilePathManager.setMoviePath(model.getMovieId());
        // Audio works go through the MP3/MP4 choice dialog instead of the video export check
        // below.
        if (model.getType().equalsIgnoreCase("audiobooks") || model.getType().equalsIgnoreCase("audioreading")) {
            showExportTypeDialog(activity, model);
            return;
        }
        // An already exported video skips straight to the network check. Otherwise the export runs
        // first, and a failed export ends the flow.
        if (OneMoviSDK.newInstance().movi.isVideoMovieExported(model.getMovieId())) {
            checkNetworkBeforeUpload(activity, new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpLoad) {
                    if (!canUpLoad) {
                        return;
                    }
                    chooseRadioAndUpload(activity, model);
                }
            });
        } else {
            OneMoviSDK.newInstance().movi.exportVideoMovie(activity, model.getMovieId(), new OnVideoExportListener() {
                @Override
                public void onDone(boolean isSuccess) {
                    if (!isSuccess) {
                        return;
                    }
                    checkNetworkBeforeUpload(activity, new NetworkUtils.canUpLoadListener() {
                        @Override
                        public void onCanUpLoad(boolean canUpLoad) {
                            if (!canUpLoad) {
                                return;
                            }
                            chooseRadioAndUpload(activity, model);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void shareMovie(final Activity activity, final MovieModel model) {
        // Same validation as exportMovie, but the movie field is left alone because sharing never
        // reaches onActivityResult.
        if (!isMovieValid(model) || model.getType() == null) {
            return;
        }
        FilePathManager.setMoviePath(model.getMovieId());
        // Posters need no export; the share dialog gets the poster file path for this movie id.
        if (model.getType().equalsIgnoreCase("poster")) {
            checkNetworkBeforeUpload(activity, new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpLoad) {
                    if (!canUpLoad) {
                        return;
                    }
                    ShareJPGDialog shareJPGDialog = new ShareJPGDialog(activity, FilePathManager.getPosterPath(model.getMovieId()));
                    shareJPGDialog.show();
                }
            });
        } else if (model.getType().equalsIgnoreCase("audiobooks") || model.getType().equalsIgnoreCase("audioreading")) {
            // Audio works are shared without any export check, unlike the video branch below.
            checkNetworkBeforeUpload(activity, new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpLoad) {
                    if (!canUpLoad) {
                        return;
                    }
                    showShareDialog(activity, model);
                }
            });
        } else {
            // Video works follow the same export-then-network order as exportMovie, but end in the
            // share dialog instead of station selection.
            if (OneMoviSDK.newInstance().movi.isVideoMovieExported(model.getMovieId())) {
                checkNetworkBeforeUpload(activity, new NetworkUtils.canUpLoadListener() {
                    @Override
                    public void onCanUpLoad(boolean canUpLoad) {
                        if (!canUpLoad) {
                            return;
                        }
                        showShareDialog(activity, model);
                    }
                });
            } else {
                OneMoviSDK.newInstance().movi.exportVideoMovie(activity, model.getMovieId(), new OnVideoExportListener() {
                    @Override
                    public void onDone(boolean isSuccess) {
                        if (!isSuccess) {
                            return;
                        }
                        checkNetworkBeforeUpload(activity, new NetworkUtils.canUpLoadListener() {
                            @Override
                            public void onCanUpLoad(boolean canUpLoad) {
                                if (!canUpLoad) {
                                    return;
                                }
                                showShareDialog(activity, model);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void deleteMovie(Activity activity, MovieModel model) {
        // Unlike the other operations, deletion does not call isMovieValid, so damaged movies can
        // still be removed.
        OneMoviSDK.newInstance().movi.delMovieByID(model.getMovieId());
    }

    @Override
    public void saveMovieToAlbum(final Activity activity, final MovieModel model) {
        if (!isMovieValid(model)) {
            return;
        }
        if (model.getType() != null && model.getType().equalsIgnoreCase("poster")) {
            // The toast appends whatever poster2Album returns to the saved-to-album message.
            ToastUtils.showShortToast(activity, "已保存到相册:" + OneMoviSDK.newInstance().movi.poster2Album(activity, model.getMovieId()));
        } else if (model.getType() != null && (model.getType().equalsIgnoreCase("audiobooks") || model.getType().equalsIgnoreCase("audioreading"))) {
            // Audio works choose MP3 or MP4 and go to the album, not to station selection.
            new ABExportTypeDialog(activity, new ABExportTypeDialog.OnCallBack() {
                @Override
                public void onMp3() {
                    // Both choices go through audiobookToAlbum and differ only in the album type
                    // constant.
                    audiobookToAlbum(activity, model, IOneMovi.AUDIOBOOKS_2ALBUM_TYPE_MP3);
                }

                @Override
                public void onMp4() {
                    audiobookToAlbum(activity, model, IOneMovi.AUDIOBOOKS_2ALBUM_TYPE_MP4);
                }

                @Override
                public void onCancel() {

                }
            }).show();
        } else {
            // An exported video is copied into the media store directly. An unexported one first
            // asks for confirmation, because videoMovie2Album has to compose the movie.
            if (OneMoviSDK.newInstance().movi.isVideoMovieExported(model.getMovieId())) {
                FilmVideoBiz filmVideoBiz = new FilmVideoBiz(model.getMovieId());
                // Only the first entry of didianList is used; its generateVideoUrl is the file
                // inserted into the media store.
                DidianDraftModel didianDraftModel = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
                // Colons in the movie name and spaces in today's date string are removed, so a
                // movie named "My:Film" gives a file name that starts with rrcc_MyFilm_ and ends
                // in .mp4.
                String videoName = "rrcc_" + filmVideoBiz.getMetadataDraftModel().movieName.replace(":", "")
                        + "_" + DateTimeUtils.getStringToday().replace(" ", "")
                        + ".mp4";
                ToastUtils.showShortToast(activity, "已保存到相册:" + MediaStoreUtil.insertVideo2MediaStore(activity, new File(didianDraftModel.generateVideoUrl), videoName));
            } else {
                new TipsDialog(activity, "温馨提示", "影片合成需要一定时间，确定保存到相册?", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        OneMoviSDK.newInstance().movi.videoMovie2Album(activity, model.getMovieId());
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        }
    }

    @Override
    public void editMovie(Activity activity, MovieModel model) {
        if (!isMovieValid(model)) {
            return;
        }
        OneMoviSDK.newInstance().movi.editMovie(model.getMovieId());
    }

    @Override
    public void playMovie(final Activity activity, final MovieModel model) {
        if (!isMovieValid(model)) {
            return;
        }
        // The constant comes first, so a null type is handled too and plays as a video.
        if ("poster".equalsIgnoreCase(model.getType())) {
            showImageDialog(activity, FilePathManager.getPosterPath(model.getMovieId()), model.getMovieId());
        } else {
            OneMoviSDK.newInstance().movi.playMovie(model.getMovieId());
        }
    }

    /**
     * Both album types need the MP3, so a missing one is exported first; a failed export ends the
     * flow.
     */
    private void audiobookToAlbum(final Activity activity, final MovieModel model, final String type) {
        if (isAudiobookMp3Exported(model)) {
            OneMoviSDK.newInstance().movi.audiobooks2Album(activity, model.getMovieId(), type);
            return;
        }
        OneMoviSDK.newInstance().movi.exportAudiobooksMp3(activity, model.getMovieId(), new OnVideoExportListener() {
            @Override
            public void onDone(boolean isSuccess) {
                if (isSuccess) {
                    OneMoviSDK.newInstance().movi.audiobooks2Album(activity, model.getMovieId(), type);
                }
            }
        });
    }

    private boolean isAudiobookMp3Exported(MovieModel model) {
        return OneMoviSDK.newInstance().movi.isAudiobookMp3Exported(model.getMovieId());
    }

    /**
     * Loads the uploadable stations on an io thread, then on the main thread shows either the
     * empty-station dialog or a picker. The picker's selection decides between login, the column
     * list and a refusal toast.
     */
    private void chooseRadioAndUpload(final Activity activity, final MovieModel model) {
        //查询所有可投稿电台
        Observable<List<RadioStationModel>> ob = Observable.create(new Observable.OnSubscribe<List<RadioStationModel>>() {
            @Override
            public void call(Subscriber<? super List<RadioStationModel>> subscriber) {
                // The query runs on the io scheduler chosen below; the onError handler is empty,
                // so a failure here shows no dialog at all.
                subscriber.onNext(LocalDataManager.getInstance().getRadioStationDao().queryAllCanUpload());
                subscriber.onCompleted();
            }
        });
        //显示选台框
        Subscriber subscriber = new Subscriber<List<RadioStationModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<RadioStationModel> list) {
                // A null or empty list shows the shared RadioNullDialog instead of a picker.
                if (list == null || list.size() == 0) {//没找到可用电台
                    if (radioNullDialog == null) {
                        radioNullDialog = new RadioNullDialog(activity);
                    }
                    radioNullDialog.show();
                    return;
                }
                //有可用电台
                radioListDialog = new RadioListDialog(activity, list, new IntValueListener() {
                    @Override
                    public void onSelected(int which) {
                        // which is the picked position in the same list that was handed to the
                        // dialog.
                        final RadioStationModel radioStation = list.get(which);
                        // The checks run in order: inactive station, base URL reset, upload
                        // permission, then type. Each failure shows a toast and returns without
                        // closing the picker.
                        if ("0".equalsIgnoreCase(radioStation.getIs_sj()) || "0".equalsIgnoreCase(radioStation.getStatus())) {
                            ToastUtils.showShortToast(activity,"抱歉，出彩号已失效");
                            return;
                        }

                        // Login data saved under the station id; a null or empty map means the
                        // user must log in before the column list.
                        Map loginCookie = SpUtils.readData(activity, radioStation.getId());

                        // Switches the SDK's network base URL to this station before any login or
                        // column request; a false result stops the selection with an error toast.
                        if (!BaseUrlManager.resetRadioStationBaseUrl(radioStation.getId())) {
                            ToastUtils.showShortToast(activity, "数据错误，请联系管理员");
                            return;
                        }

                        // Only a can_upload value of "1" continues; any other value, including
                        // null, is refused.
                        if (!"1".equalsIgnoreCase(radioStation.getCan_upload() )) {//不可以投稿
                            ToastUtils.showShortToast(activity, "该出彩号不能投稿");
                            return;
                        }

                        // Types 0, 3 and 4 continue to login or the column list, and type 2 is
                        // refused with a PC-only toast. Any other type gets the unsupported toast
                        // but still closes the picker.
                        if ("0".equalsIgnoreCase(radioStation.getType()) || "2".equalsIgnoreCase(radioStation.getType()) || "3".equalsIgnoreCase(radioStation.getType()) || "4".equalsIgnoreCase(radioStation.getType())) {
                            if ("2".equalsIgnoreCase(radioStation.getType())){
                                //比赛类型
                                ToastUtils.showShortToast(activity,"赛事平台请到PC端投稿");
                                    return;

                            }
                            if (loginCookie == null || loginCookie.size() <= 0) {
                                openLogin(activity, radioStation.getId(), radioStation.getName(), radioStation.getLocalUrl());
                            } else {
                                //有登录缓存直接进入栏目列表
                                openColumnList(activity, radioStation.getId(), radioStation.getName(), radioStation.getLocalUrl());
                            }
                        } else {
                            ToastUtils.showLongToast(activity,"App暂不支持此类型作品的投稿，请登录PC端投稿");
                        }
                        // Reached only after the type branch, so the early returns above leave the
                        // picker open for another choice.
                        radioListDialog.dismiss();
                    }
                });
                radioListDialog.show();
            }
        };
        // The query runs on io and the result is delivered on the main thread, because the dialogs
        // have to be created and shown on the UI thread.
        ob.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Shows a new progress dialog, then builds the audio uploader for the chosen station and
     * column. Progress is posted through runOnUiThread because the dialog can only be updated on
     * the UI thread.
     */
    private void startAudiobookTask(final Activity activity, MovieModel movie, String radioId, String columnId, String url) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        final AudioChunkUploader audioChunkUploader = new AudioChunkUploader(activity, movie,
                radioId, columnId, url,
                new OnProgressListener() {
                    @Override
                    public void onProgress(final long uploadedByte, final long totalByte) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(uploadedByte, totalByte);
                            }
                        });
                    }

                    @Override
                    public void onDone(boolean isSuccess) {

                    }
                }, new ProgressDialog.DialogShowListener() {
            // Given to the uploader: closes the progress dialog and any tips dialog it is still
            // showing.
            @Override
            public void onDismiss() {
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }
            }
        });
        // Set after the uploader exists, so dismissing the progress dialog can call
        // setEnabled(false) on it before closing.
        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                audioChunkUploader.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same dialog, progress and cancel wiring as startAudiobookTask, but with PosterUploader.
     */
    private void startPosterTask(final Activity activity, MovieModel movie, String radioId, String columnId, String url) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        final PosterUploader posterUploader = new PosterUploader(activity, movie,
                radioId, columnId, url,
                new OnProgressListener() {
                    @Override
                    public void onProgress(final long uploadedByte, final long totalByte) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(uploadedByte, totalByte);
                            }
                        });
                    }

                    @Override
                    public void onDone(boolean isSuccess) {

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
                posterUploader.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Uses the movie stored by exportMovie and picks the uploader by the same type names used
     * elsewhere.
     */
    private void startSaveTask(Activity activity, String radioId, String columnId, String url) {
        // Because the constant comes first, a null type falls through to the video uploader.
        if ("poster".equalsIgnoreCase(movie.getType())) {
            startPosterTask(activity, movie, radioId, columnId, url);
        } else if ("audiobooks".equalsIgnoreCase(movie.getType()) || "audioreading".equalsIgnoreCase(movie.getType())) {
            startAudiobookTask(activity, movie, radioId, columnId, url);
        } else {
            startVideoTask(activity, movie, radioId, columnId, url);
        }

    }

    /**
     * 开始提交视频
     */
    private void startVideoTask(final Activity activity, MovieModel movie, String radioId, String columnId, String url) {
        // Same dialog, progress and cancel wiring as the poster and audiobook tasks, but with
        // VideoUploader.
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        final VideoUploader videoUploader = new VideoUploader(activity, movie,
                radioId, columnId, url,
                new OnProgressListener() {
                    @Override
                    public void onProgress(final long uploadedByte, final long totalByte) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(uploadedByte, totalByte);
                            }
                        });
                    }

                    @Override
                    public void onDone(boolean isSuccess) {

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
                videoUploader.setEnabled(false);
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Request code 1 returns the column choice to onActivityResult, and the extras carry the
     * station so the result can start its upload.
     */
    private void openColumnList(Activity activity, String radioId, String radioName, String radioUrl) {
        Intent intent = new Intent(activity, ColumnListActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", radioUrl);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Request code 0; the station extras come back with the login result so the column list can
     * open for the same station.
     */
    private void openLogin(Activity activity, String radioId, String radioName, String radioUrl) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", radioUrl);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * MP3 needs only the audiobook MP3. MP4 needs the MP3 and then the video, exported in that
     * order, before station selection.
     */
    private void showExportTypeDialog(final Activity activity,final MovieModel model) {
        ABExportTypeDialog.OnCallBack callBack = new ABExportTypeDialog.OnCallBack() {
            @Override
            public void onMp3() {
                if (!isAudiobookMp3Exported(model)) {
                    OneMoviSDK.newInstance().movi.exportAudiobooksMp3(activity, model.getMovieId(), new OnVideoExportListener() {
                        @Override
                        public void onDone(boolean isSuccess) {
                            if (!isSuccess) {
                                return;
                            }
                            chooseRadioAndUpload(activity,model);
                        }

                    });
                } else {
                    chooseRadioAndUpload(activity,model);
                }
            }

            @Override
            public void onMp4() {
                // When the MP3 is missing, it is exported and then the video is exported too,
                // without checking whether a video already exists.
                if (!isAudiobookMp3Exported(model)) {
                    OneMoviSDK.newInstance().movi.exportAudiobooksMp3(activity, model.getMovieId(), new OnVideoExportListener() {
                        @Override
                        public void onDone(boolean isSuccess) {
                            if (!isSuccess) {
                                return;
                            }
                            exportVideoThenUpload(activity,model);
                        }

                    });
                } else {
                    // With the MP3 present, only a missing video is exported; otherwise station
                    // selection opens at once.
                    if (!isVideoExported(model)) {
                        exportVideoThenUpload(activity,model);
                    } else {
                        chooseRadioAndUpload(activity,model);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };
        new ABExportTypeDialog(activity, callBack).show();
    }

    private void exportVideoThenUpload(final Activity activity,final MovieModel model) {
        OneMoviSDK.newInstance().movi.exportVideoMovie(activity, model.getMovieId(), new OnVideoExportListener() {
            @Override
            public void onDone(boolean isSuccess) {
                if (!isSuccess) {
                    return;
                }
                chooseRadioAndUpload(activity,model);
            }

        });
    }

    private boolean isVideoExported(MovieModel model) {
        return OneMoviSDK.newInstance().movi.isVideoMovieExported(model.getMovieId());
    }

    private boolean isMovieValid(MovieModel movieModel) {
        // Damage is checked by movie id. The toast uses the SDK context rather than an activity,
        // so it also works on paths that have none.
        if (movieModel == null || OneMoviSDK.newInstance().movi.isMovieDamaged(movieModel.getMovieId())) {
            ToastUtils.showShortToast(OneMoviSDK.ctx, "文件已损坏");
            return false;
        }
        return true;
    }

    private void showShareDialog(Activity activity, MovieModel model) {
        // Audio types get the audiobook share dialog; posters never reach here because shareMovie
        // handles them separately.
        if ("audiobooks".equalsIgnoreCase(model.getType()) || "audioreading".equalsIgnoreCase(model.getType())) {
            new ShareABDialog(activity, model).show();
        } else {
            new ShareDialog(activity, model).show();
        }
    }

    /**
     * 检查网络后才上传
     */
    private void checkNetworkBeforeUpload(final Activity activity, final NetworkUtils.canUpLoadListener listener) {
        // Type 0 always reports false after its tip, and 1 proceeds at once. Types 2 and 3 ask
        // before using mobile data, and any other value never calls the listener, so the flow
        // stops without a message.
        switch (NetworkUtils.getNetworkType(activity)) {
            case 0:
                LogUtil.w("==========没有网络");
                new TipsDialog(activity, " 温馨提示", "当前无可用网络，请检查网络连接", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        listener.onCanUpLoad(false);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCanUpLoad(false);
                    }
                }).show();
                break;
            case 1:
                LogUtil.w("==========WIFI网络");
                listener.onCanUpLoad(true);
                break;
            case 2:
                LogUtil.w("==========WAP网络");
                new TipsDialog(activity, " 温馨提示", "当前为无Wi-Fi状态，是否继续使用数据流量", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        listener.onCanUpLoad(true);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCanUpLoad(false);
                    }
                }).show();
                break;
            case 3:
                LogUtil.w("==========NET网络");
                new TipsDialog(activity, " 温馨提示", "当前为无Wi-Fi状态，是否继续使用数据流量", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        listener.onCanUpLoad(true);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCanUpLoad(false);
                    }
                }).show();
                break;
            default:
                break;
        }

    }

    /**
     * Shows the poster in a dialog that is not full screen, tagged with the movie id.
     */
    private void showImageDialog(Activity activity, String posterPath, String movieId) {
        ImgDialog imgDialog = new ImgDialog(activity, posterPath);
        imgDialog.setFullScreen(false);
        imgDialog.setId(movieId);
        imgDialog.show();
    }
}
