/*
 * Drives a screen listing locally stored movie records: it reads them from the SDK database by
 * category or label, and routes each user action to the SDK or back to the MovieActionListener
 * view. Actions are play, edit, delete, save to album, share and upload. Upload runs as a chain of
 * calls. prepareUpload or shareMovie records the chosen movie in uploadMovieModel, and
 * prepareUpload also records the FileType. loadRadioStations then fills radioStations off the main
 * thread, submitRadioStation picks one station by list position, and uploadToRadioStation sends
 * the stored movie according to its type. Video movies are exported to mp4 first when they are not
 * yet exported, and network-bound steps continue only inside a connectivity-check callback.
 */
package com.solmedex.rrcc.mymovie.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OnVideoExportListener;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.BaseApplication;
import com.solmedex.rrcc.activity.MyMovieActivityDeprecated;
import com.solmedex.rrcc.bean.FileType;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;
import com.solmedex.rrcc.mymovie.viewholder.MovieActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMoviePresenterImpl implements MyMoviePresenter {
    /**
     * When true, loadMovies queries on the calling thread. When false, it queries on a newly
     * started thread. This field is package-private rather than private.
     */
    boolean syncLoad;
    /**
     * Holds the result of the last loadMoviesByType call; hasUnsupportedType scans this list.
     */
    private List<MovieModel> movieList;
    private MovieActionListener view;
    /**
     * Filled by loadRadioStations. submitRadioStation indexes into it by position, so stations
     * must be loaded before one is chosen.
     */
    private List<RadioStationModel> radioStations = null;
    /**
     * Movie picked for upload or share. It is read later by uploadToRadioStation, after the user
     * has chosen a station and column.
     */
    private MovieModel uploadMovieModel;
    /**
     * Set only by prepareUpload. In uploadToRadioStation it decides whether audiobooks and
     * audioreading items go up as audio or fall through to the video upload.
     */
    private FileType fileType;

    public MyMoviePresenterImpl(MovieActionListener view) {
        this.view = view;
    }

    private void loadRadioStations() {
        // The DAO query runs asynchronously. The task returns null, so onDone gets its result from
        // the radioStations field, which run() assigns.
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
                radioStations = radioStationDao.queryAllCanUpload();
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onDone(Object o) {
                // A null or empty result shows the no-station dialog instead of the station list.
                if (radioStations != null && radioStations.size() > 0) {
                    view.showRadioStations(radioStations);
                } else {
                    view.showNoStationDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onPreRun() {
            }
        });
    }


    @Override
    public void setSyncLoad(boolean syncLoad) {
        this.syncLoad = syncLoad;
    }

    @Override
    public void loadMovies(final int type) {
        // On the synchronous path the caller blocks until the query and the view updates finish.
        // On the thread path the view callbacks (showLoading, updateMovies, showEmpty,
        // hideLoading) are invoked from that worker thread.
        if (syncLoad) {
            loadMoviesByType(type);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadMoviesByType(type);
                }
            }).start();
        }
    }


    /**
     * Maps a tab index to comma-separated type names, splits them and queries the DAO with the
     * resulting array. For example, type 2 gives ["poster","quickphoto"]. The loading indicator is
     * shown first and hidden last, on both the empty and the non-empty branch.
     */
    public void loadMoviesByType(final int type) {
        view.showLoading("数据加载中");
        MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
        String movieTypes = "";
        switch (type) {
            case 0:
                movieTypes = "mp4,album";
                break;
            case 1:
                movieTypes = "audiobooks,audioreading";
                break;
            case 2:
                movieTypes = "poster,quickphoto";
                break;
            case 3:
                movieTypes = "courseware";
                break;
            case 4:
                movieTypes = "h5";
                break;
        }
        movieList = movieDao.queryAllByType(movieTypes.split(","));

        // A null or empty list shows the empty state only; updateMovies is not called then.
        // movieList still keeps that null or empty result for hasUnsupportedType.
        if (movieList == null || movieList.size() == 0) {
            this.view.showEmpty();
        } else {
            setMovieList(movieList);
            view.updateMovies(movieList, type);
        }
        view.hideLoading();
    }


    private void setMovieList(List<MovieModel> movieList) {
    }

    @Override
    public boolean hasUnsupportedType() {
        // Returns true when any movie's type, compared case-insensitively, is none of the six
        // names below. For example, a list holding "mp4" and "h5" gives true because "h5" is not
        // listed. A null list gives false. The loop keeps scanning after the first match, so the
        // result is the same either way.
        boolean hasUnsupportedButton = false;
        if (movieList != null) {
            for (int i = 0; i < movieList.size(); i++) {
                if (!movieList.get(i).getType().equalsIgnoreCase("audiobooks")
                        && !movieList.get(i).getType().equalsIgnoreCase("fm")
                        && !movieList.get(i).getType().equalsIgnoreCase("mp4")
                        && !movieList.get(i).getType().equalsIgnoreCase("normal")
                        && !movieList.get(i).getType().equalsIgnoreCase("poster")
                        && !movieList.get(i).getType().equalsIgnoreCase("audioreading")
                ) {
                    hasUnsupportedButton = true;
                }
            }
        }
        return hasUnsupportedButton;
    }

    @Override
    public void openMovieList(int fragmentNum) {
        // The fragment number travels as the "type" extra. The host activity both builds and
        // starts the intent.
        Intent intent = new Intent(view.getHostActivity(), MyMovieActivityDeprecated.class);
        intent.putExtra("type", fragmentNum);
        view.getHostActivity().startActivity(intent);
    }

    @Override
    public void deleteMovie(MovieModel movieModel, int filmType) {
        // Deletes through the SDK, then reloads the same category so the view drops the removed
        // item. The reload follows the current syncLoad setting.
        OneMoviSDK.newInstance().movi.delMovieByID(movieModel.getMovieId());
        loadMovies(filmType);
    }

    @Override
    public void prepareUpload(final MovieModel movie, FileType fileType) {
        if (movie == null) {
            ToastUtils.showShortToast(OneMoviSDK.ctx, "文件已损坏");
            return;
        }
        if (movie.getType() == null) {
            return;
        }
        // Points FilePathManager at this movie before any export or station loading that follows.
        // The null checks above return before this, so it runs only for a movie with a type.
        FilePathManager.setMoviePath(movie.getMovieId());
        this.fileType = fileType;
        // In Java && binds tighter than ||, so the FileType.AUDIO test applies only to audiobooks
        // and audioreading. Posters, h5 and quickphoto, plus those two audio types when sent as
        // AUDIO, skip video export and the network check and go straight to loading stations.
        if (movie.getType().equalsIgnoreCase("poster")
                || movie.getType().equalsIgnoreCase("audiobooks") && fileType == FileType.AUDIO
                || movie.getType().equalsIgnoreCase("audioreading") && fileType == FileType.AUDIO
                || "h5".equalsIgnoreCase(movie.getType()) || "quickphoto".equalsIgnoreCase(movie.getType())
                ) {    //海报不需要导出
            uploadMovieModel = movie;
            loadRadioStations();
            return;
        }

        // An already exported video needs only a successful network check before loading stations.
        // Any other video is exported first.
        if (OneMoviSDK.newInstance().movi.isVideoMovieExported(movie.getMovieId())) {  //mp4文件已经导出
            view.checkNetwork(new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpload) {
                    if (!canUpload) {
                        return;
                    }
                    uploadMovieModel = movie;
                    loadRadioStations();
                }
            });
        } else {
            // This path goes on to load stations only when isOk is true.
            OneMoviSDK.newInstance().movi.exportVideoMovie(view.getHostActivity(), movie.getMovieId(), new OnVideoExportListener() {
                @Override
                public void onDone(boolean isOk) {          //mp4文件未分享过，需要先分享
                    if (!isOk) {
                        return;
                    }
                    uploadMovieModel = movie;
                    loadRadioStations();
                }
            });
        }
    }

    @Override
    public void editMovie(String movieId) {
        // The view is told that editing started only when the SDK call returns true.
        if (OneMoviSDK.newInstance().movi.editMovie(movieId)) {
            view.onEditStarted(movieId);
        }
    }

    @Override
    public void playMovie(MovieModel movie) {
        // Posters open the image at the local poster path, and quick photos open the image at
        // shareUrl. Every other type is handed to the SDK player by id.
        if ("poster".equalsIgnoreCase(movie.getType())) {    //海报可以打开
            String posterPath = FilePathManager.getPosterPath(movie.getMovieId());
            view.showImage(posterPath, movie);
        } else if ("quickphoto".equalsIgnoreCase(movie.getType())) {  //快拍图片
            view.showImage(movie.getShareUrl(), movie);
        } else {
            OneMoviSDK.newInstance().movi.playMovie(movie.getMovieId());
        }
    }

    @Override
    public void submitRadioStation(int position) {
        // position must match the order of the list passed to showRadioStations. The station's
        // stored map is fetched before any check.
        RadioStationModel radioStationModel = radioStations.get(position);
        Map movieMap = view.getStationStore(radioStationModel.getId());
        // Checks run in order: the base URL reset must succeed, can_upload must equal "1", and
        // type "2" is refused. The first failing check shows a toast and stops. The reset
        // therefore happens even when a later check rejects the station.
        if (!BaseUrlManager.resetRadioStationBaseUrl(radioStationModel.getId())) {
            view.showToast("数据错误，请联系管理员");   //数据错误
            return;
        }
        if (!"1".equalsIgnoreCase(radioStationModel.getCan_upload())) {      //不允许上传
            view.showToast("该出彩号不能投稿");
            return;
        }

        if ("2".equalsIgnoreCase(radioStationModel.getType())) {
            view.showToast("赛事平台请到PC端投稿");
            return;
        }
        // A non-empty store for the station opens the column list; an empty one opens login first.
        if (movieMap != null && movieMap.size() > 0) {   //该出彩记录发布过
            view.openColumnList(radioStationModel.getId(), radioStationModel.getName(), radioStationModel.getLocalUrl());
        } else {    //没有发布过
            view.openLogin(radioStationModel.getId(), radioStationModel.getName(), radioStationModel.getLocalUrl());
        }
    }

    @Override
    public boolean isAudiobookExported(String movieId) {
        // A null or empty id returns false without calling the SDK.
        if (TextUtils.isEmpty(movieId))
            return false;
        return OneMoviSDK.newInstance().movi.isAudiobookMp3Exported(movieId);
    }

    @Override
    public boolean isVideoExported(String movieId) {
        if (TextUtils.isEmpty(movieId))
            return false;
        return OneMoviSDK.newInstance().movi.isVideoMovieExported(movieId);
    }

    /**
     * 上送发布
     */
    @Override
    public void shareMovie(final MovieModel movie) {
        if (movie == null) {
            ToastUtils.showShortToast(OneMoviSDK.ctx, "文件已损坏");
            return;
        }
        // Stored before any branch so a later uploadToRadioStation can use it. fileType is not
        // touched here and keeps whatever the last prepareUpload set.
        this.uploadMovieModel = movie;
        FilePathManager.setMoviePath(movie.getMovieId());
        // h5 is tested before the null-type check. Calling equalsIgnoreCase on the literal gives
        // false for a null type instead of throwing.
        if ("h5".equalsIgnoreCase(movie.getType())) {
            view.showShareDialog(movie);
            return;
        }
        if (movie.getType() == null) {
            return;
        }

        if (movie.getType().equalsIgnoreCase("poster") || "quickphoto".equalsIgnoreCase(movie.getType())) {       //海报不需要导出
            // Posters and quick photos check the network through NetworkUtils.checkNet with the
            // host activity. The video paths below use view.checkNetwork instead.
            NetworkUtils.checkNet(view.getHostActivity(), new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpload) {
                    if (!canUpload) {
                        return;
                    }
                    if (movie.getType().equalsIgnoreCase("poster")) {  //海报上送
                        view.showShareImage(FilePathManager.getPosterPath(movie.getMovieId()));
                    } else {   //快拍
                        String url = movie.getShareUrl();
                        view.showShareImage(url);
                    }
                }
            });

            return;
        } else if (movie.getType().equalsIgnoreCase("audiobooks") || movie.getType().equalsIgnoreCase("audioreading")) {      //音频可以上送
            NetworkUtils.checkNet(view.getHostActivity(), new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpload) {
                    if (!canUpload) {
                        return;
                    }
                    view.showShareDialog(movie);
                }
            });
            return;
        }

        // An exported video needs only a network check before the share dialog. Otherwise
        // exportAndUpload runs export, then the check, then the dialog.
        if (OneMoviSDK.newInstance().movi.isVideoMovieExported(movie.getMovieId())) {  //mp4文件已经导出
            view.checkNetwork(new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpload) {
                    if (!canUpload) {
                        return;
                    }
                    view.showShareDialog(movie);
                }
            });
        } else {
            exportAndUpload(movie);
        }
    }

    /**
     * The callbacks are nested so the export finishes before the network check, and the check
     * passes before the share dialog. A failed export or an unusable network ends the chain
     * without a message.
     */
    private void exportAndUpload(final MovieModel movie) {
        OneMoviSDK.newInstance().movi.exportVideoMovie(view.getHostActivity(), movie.getMovieId(), new OnVideoExportListener() {
            @Override
            public void onDone(boolean isOk) {          //mp4文件未分享过，需要先分享
                if (!isOk) {
                    return;
                }
                view.checkNetwork(new NetworkUtils.canUpLoadListener() {
                    @Override
                    public void onCanUpLoad(boolean canUpload) {
                        if (!canUpload) {
                            return;
                        }
                        view.showShareDialog(movie);
                    }
                });
            }
        });
    }

    /**
     * 保存到相册
     */
    @Override
    public void saveToAlbum(final MovieModel movie) {
        // The type chooses the route. A quick photo copies its shareUrl file into the MediaStore.
        // A poster goes through the SDK. Audio types open the export dialog with mode 1. Anything
        // else is handled as video.
        String savePath;
        if (movie.getType() != null && movie.getType().equalsIgnoreCase("quickphoto")) {
            // The name is "rrcc_", the movie name, "_", today's date string with its spaces
            // removed, and ".jpg".
            String fileName = "rrcc_" + movie.getMovieName() + "_" + DateTimeUtils.getStringToday().replace(" ", "") + ".jpg";
            savePath = MediaStoreUtil.insertImg2MediaStore(BaseApplication.instance, new File(movie.getShareUrl()), fileName);
            view.showToast("已保存到相册:" + savePath);
        } else if (movie.getType() != null && movie.getType().equalsIgnoreCase("poster")) {
            savePath = OneMoviSDK.newInstance().movi.poster2Album(view.getHostActivity(), movie.getMovieId());
            view.showToast("已保存到相册:" + savePath);
        } else if (movie.getType() != null && // 保存的是音频电影（有声读物）
                (movie.getType().equalsIgnoreCase("audiobooks")
                        || movie.getType().equalsIgnoreCase("audioreading"))) {
            view.showAudioExportDialog(movie, 1);
        } else {
            /**
             * 保存视频到相册的逻辑
             */
            if (OneMoviSDK.newInstance().movi.isVideoMovieExported(movie.getMovieId())) {
                FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movie.getMovieId());
                // The first didianList entry supplies generateVideoUrl, the exported mp4 that gets
                // copied. Colons are removed from the movie name when the file name is built.
                DidianDraftModel didianDraftModel = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
                String fileName = "rrcc_" + filmVideoBiz.getMetadataDraftModel().movieName.replace(":", "") + "_" + DateTimeUtils.getStringToday().replace(" ", "") + ".mp4";
                savePath = MediaStoreUtil.insertVideo2MediaStore(view.getHostActivity(), new File(didianDraftModel.generateVideoUrl), fileName);
                view.showToast("已保存到相册:" + savePath);
            } else {
                // An unexported video needs composing first, so the user must confirm. Only
                // onConfirm starts the SDK export to album; onCancel does nothing.
                view.showConfirmDialog("影片合成需要一定时间，确定保存到相册?", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        /**
                         * 保存到系统相册
                         */
                        OneMoviSDK.newInstance().movi.videoMovie2Album(view.getHostActivity(), movie.getMovieId());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    @Override
    public void uploadToRadioStation(String radioId, String columnId, String url) {
        // Expects uploadMovieModel to have been set by prepareUpload or shareMovie.
        LogUtil.i("upload2Radiostation:mUploadMovieModel.getType():" + uploadMovieModel.getType() + ";radioId:" + radioId + ";columnId:" + columnId + ";url:" + url);
        // Branches are tried in order: poster or quickphoto, then the audio types only when
        // fileType is AUDIO, then h5, then video. So an audiobook whose fileType is not AUDIO, or
        // was never set, goes through uploadVideo.
        if ("poster".equalsIgnoreCase(uploadMovieModel.getType())
                || "quickphoto".equalsIgnoreCase(uploadMovieModel.getType())) {
            view.uploadPoster(uploadMovieModel, radioId, columnId, url);
        } else if (fileType == FileType.AUDIO && ("audiobooks".equalsIgnoreCase(uploadMovieModel.getType()) ||
                "audioreading".equalsIgnoreCase(uploadMovieModel.getType()))) {
            view.uploadAudio(uploadMovieModel, radioId, columnId, url);
        } else if ("h5".equalsIgnoreCase(uploadMovieModel.getType())) {
            view.uploadH5(uploadMovieModel, radioId, columnId, url);
        } else {
            view.uploadVideo(uploadMovieModel, radioId, columnId, url);
        }
    }

    @Override
    public void loadMoviesByLabel(String label) {
        // The empty list is replaced by the DAO result, which the view receives together with the
        // label.
        List<MovieModel> movieModels = new ArrayList<>();
        MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
        movieModels = movieDao.queryAllByLabel(label);
        view.showMoviesByLabel(movieModels, label);
    }

    @Override
    public void saveMp4ToAlbum(String movieId, String movieType) {
        // A direct MediaStore copy happens only for type "mp4" when the video is already exported.
        // It takes the file path from ABDidianDraftModel rather than didianList. Every other case
        // goes to audiobooks2Album with the given type.
        if ("mp4".equalsIgnoreCase(movieType) && OneMoviSDK.newInstance().movi.isVideoMovieExported(movieId)) {
            FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
            ABDidianDraftModel abDidianDraftModel = filmVideoBiz.getABDidianDraftModel();
            String title = filmVideoBiz.getMetadataDraftModel().movieName;
            String fileName = "rrcc_" + title.replace(":", "") + "_" + DateTimeUtils.getStringToday().replace(" ", "") + ".mp4";
            String savePath = MediaStoreUtil.insertVideo2MediaStore(view.getHostActivity(), new File(abDidianDraftModel.generateVideoUrl), fileName);
            view.showToast("已保存到相册:" + savePath);
        } else {
            /**
             * 保存音频合成视频到本地
             */
            OneMoviSDK.newInstance().movi.audiobooks2Album(view.getHostActivity(), movieId, movieType);
        }
    }
}
