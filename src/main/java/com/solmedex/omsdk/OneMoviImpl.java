/*
 * Implements IOneMovi as the entry point for listing, renaming, deleting, opening, playing,
 * exporting and packing movies. Each movie is stored twice: as a record reached through
 * LocalDataManager's MovieDao, and as a folder under FilePathManager.sMoviePath named by the movie
 * id. Most methods either load the MovieModel or build a FilmVideoBiz from the id, then pick an
 * Activity or a SynthesisVideoDialog call from the movie type or the draft's didianType. Every
 * method here that reads FilePathManager.sProductionPath first calls FilePathManager.setMoviePath
 * with the same id, because that static path follows the last id set. Export results arrive
 * through dialog callbacks, which save the draft back and report to the caller's listener.
 */
package com.solmedex.omsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumClipActivity;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumPlayerActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABClipActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.AudioCoursePlayActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingSaveActivity;
import com.solmedex.omsdk.modules.campusfm.FmPlayerActivity;
import com.solmedex.omsdk.modules.campusfm.RecordingSoundActivity;
import com.solmedex.omsdk.modules.localplayer.LocalPlayerActivity;
import com.solmedex.omsdk.modules.poster.PosterActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoPlayerActivity;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.SynthesisVideoDialog;
import com.jallefen.poster.model.Poster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * OneMoviImpl
 * 影视 模块实现，其他项目只需要直接调用
 * 这里的实现即可
 */
public class OneMoviImpl implements IOneMovi {
    /**
     * 新建影片
     * @param context
     */
    @Override
    public void newMovie(Context context) {
    }
    /**
     * 获取数据库中的影片
     * @return
     */
    @Override
    public List<MovieModel> queryAllMovie(){
        return LocalDataManager.getInstance().getMovieDao().queryAll();
    }

    /**
     * 根据影片id 获取影片实例
     * @param movid
     * @return
     */
    @Override
    public MovieModel queryMovieByID(String movid) {
        // Returns the DAO result as is. Of the methods here, only isMovieDamaged checks that
        // result for null before using it.
        return LocalDataManager.getInstance().getMovieDao().query(movid);
    }

    /**
     * 删除全部影片
     */
    @Override
    public void delAllMovie() {
        // 删除磁盘
        FileUtils.deleteFile(new File(FilePathManager.sMoviePath));
        // 删除数据库记录
        LocalDataManager.getInstance().getMovieDao().clear();
    }

    /**
     * 根据影片id 删除影片，及其关联的磁盘资源
     * @param id 影片id
     */
    @Override
    public void delMovieByID(String id){
        // A bare model with only its id set is handed to delete. No query runs first, so an
        // unknown id still goes on to the folder deletion below.
        MovieModel movieModel = new MovieModel();
        movieModel.setMovieId(id);
        // 删除数据库记录
        LocalDataManager.getInstance().getMovieDao().delete(movieModel, null);
        // The folder layout is sMoviePath/<id>; zipMovie reads from the same place. For id "42"
        // this is sMoviePath + "/42". The database record is removed before the files.
        String path = FilePathManager.sMoviePath + File.separator + id;
        // 删除磁盘
        FileUtils.deleteFile(new File(path));
    }

    /**
     * 修改影片名称
     * @param id 影片 id
     * @param name 新的影片名称
     * @return 修改影片的结果 true修改成功，false修改失败
     */
    @Override
    public boolean changeMovieName(String id, String name) {
        MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
        // The duplicate check matches on the new name only and does not exclude this id. A hit
        // shows a toast and returns false before anything is changed.
        Map<String, Object> where = new HashMap<>();
        where.put("movie_name", name);
        if (movieDao.hasRecord(where)) {
            ToastUtils.showLongToast(OneMoviSDK.ctx, "影片名称重复");
            return false;
        }
        // The record is reloaded by id, renamed, and then written back. The update is matched on
        // its movie_id.
        MovieModel movieModel = movieDao.query(id);
        movieModel.setMovieName(name);
        Map<String, Object> map = new HashMap<>();
        map.put("movie_id", movieModel.getMovieId());
        boolean success = movieDao.update(movieModel, map);
        // The movie path is switched to this id whether or not the update succeeded.
        FilePathManager.setMoviePath(id);
        if (success) {
            LogUtil.d("onRename==is sucess");
            // The name is also written into the FilmVideoBiz draft only for type "mp4", in any
            // letter case. For other types, only the database record holds the new name.
            if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("mp4")){
                FilmVideoBiz filmVideoBiz = new FilmVideoBiz(id);
                filmVideoBiz.getMetadataDraftModel().movieName = name;
                // Saves the edited draft, so the draft's movieName matches the renamed record.
                filmVideoBiz.storeDraftDataToSdCard();
            }
        } else {
            LogUtil.d("onRename==is failed");
        }
        return success;
    }

    /**
     * 跳转视频编辑界面
     * @param movieId 影片id
     */
    private void openVideoClip(String movieId) {
        // Sends the movie id, the whole FilmVideoBiz and the first didian draft to the clip
        // screen.
        Intent intentV = new Intent(OneMoviSDK.ctx, VideoClipActivity.class);
        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        intentV.putExtra("movie_id", filmVideoBiz.getMovieId());
        intentV.putExtra("filmVideoBiz", filmVideoBiz);
        // didianList needs at least one entry; if it is empty, get(0) throws
        // IndexOutOfBoundsException.
        intentV.putExtra("draftData", filmVideoBiz.getMetadataDraftModel().didianList.get(0));
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity. This flag lets OneMoviSDK.ctx start the screen in that case.
        intentV.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OneMoviSDK.ctx.startActivity(intentV);
    }

    /**
     * 根据影片 id 编辑从相应的影片列表中进入编辑页面
     *
     * @param movid 影片 id
     */
    @Override
    public boolean editMovie(String movid){
        // The model is read before the damage check. isMovieDamaged returns true for a missing
        // record, so the type checks below only run when a record was found.
        MovieModel movieModel = LocalDataManager.getInstance().getMovieDao().query(movid);
        if (isMovieDamaged(movid)) {
            // 文件已经损坏
            ToastUtils.showShortToast(OneMoviSDK.ctx, "文件已损坏");
            return false;
        }
        // Points the static production path at this movie. The last else branch copies files
        // inside that folder.
        FilePathManager.setMoviePath(movid);
        // 视频 mp3 配乐
        if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("mp4")){
            openVideoClip(movid);
            return true;
        }else if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("courseware")){
            openVideoClip(movid);
            return true;
        }else if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("album")){
            // 配图
            Intent intent = new Intent(OneMoviSDK.ctx, AlbumClipActivity.class);
            intent.putExtra("movie_id", movid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OneMoviSDK.ctx.startActivity(intent);
            return true;
        } else if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("fm")){
            // 电台
            Intent intent = new Intent(OneMoviSDK.ctx, RecordingSoundActivity.class);
            intent.putExtra("movie_id", movid);
            intent.putExtra("from", "OneMoviActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OneMoviSDK.ctx.startActivity(intent);
            return true;
        } else if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("audiobooks")){
            // 有声绘本
            Intent intent = new Intent(OneMoviSDK.ctx, ABClipActivity.class);
            intent.putExtra("movie_id", movid);
            intent.putExtra("from", "OneMoviActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OneMoviSDK.ctx.startActivity(intent);
            return true;
        } else if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("audioreading")){
            // 课文朗读
            Intent intent = new Intent(OneMoviSDK.ctx, AudioReadingSaveActivity.class);
            intent.putExtra("movie_id", movid);
            intent.putExtra("from", "OneMoviActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OneMoviSDK.ctx.startActivity(intent);
            return true;
        } else if (movieModel.getType() != null && movieModel.getType().equalsIgnoreCase("poster")){
            // 海报
            Intent intent = new Intent(OneMoviSDK.ctx, PosterActivity.class);
            // The poster screen reads the id under the key "id", not "movie_id".
            intent.putExtra("id", movid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OneMoviSDK.ctx.startActivity(intent);
            return true;
        }else {
            // 其它类型：备份 design.xml 与 play.json
            FileUtils.copyFile(FilePathManager.sProductionPath + File.separator + "design.xml", FilePathManager.sProductionPath + File.separator + "design_backups.xml");
            FileUtils.copyFile(FilePathManager.sProductionPath + File.separator + "play.json", FilePathManager.sProductionPath + File.separator + "play_backups.json");
            return true;
        }
    }

    /**
     * @param id
     * @return true 文件已损坏  false 文件正常
     */
    @Override
    public boolean isMovieDamaged(String id) {
        // A movie counts as damaged when it has no database record, or when its production folder
        // is gone. For example, a record whose folder was deleted gives true.
        MovieModel movieModel = LocalDataManager.getInstance().getMovieDao().query(id);
        if (movieModel == null) {
            return true;
        }
        // Besides answering, this call sets the static movie path to this id, and callers such as
        // editMovie and playMovie keep that path.
        FilePathManager.setMoviePath(id);
        File file = new File(FilePathManager.sProductionPath);
        if (!file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * @param movid 影片id
     */
    @Override
    public void playMovie(String movid) {
        // A damaged movie only shows a toast; nothing is started.
        if (isMovieDamaged(movid)) {
            // 文件已经损坏
            ToastUtils.showShortToast(OneMoviSDK.ctx, "文件已损坏");
        } else {
            MovieModel movieModel = LocalDataManager.getInstance().getMovieDao().query(movid);
            // The constant is on the left of each comparison, so a null type gives false instead
            // of throwing, and falls to LocalPlayerActivity.
            if ("mp4".equalsIgnoreCase(movieModel.getType()) || "courseware".equalsIgnoreCase(movieModel.getType())){
                CoursewareDidianDraftModel coursewareDidianDraftModel = null;
                FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movid);
                coursewareDidianDraftModel = filmVideoBiz.getCoursewareDidianDraftModel();
                // Only an audio courseware draft goes to AudioCoursePlayActivity. An mp4 or
                // courseware movie with no courseware draft, or with another coursewareType, goes
                // to VideoPlayerActivity.
                if (coursewareDidianDraftModel != null && coursewareDidianDraftModel.coursewareType == CoursewareDidianDraftModel.COURSEWARE_TYPE_AUDIO){
                    // 音频课件播放页面
                    Intent videoIntent = new Intent(OneMoviSDK.ctx, AudioCoursePlayActivity.class);
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    videoIntent.putExtra("movie_id", movid);
                    OneMoviSDK.ctx.startActivity(videoIntent);
                }else {
                    // 视频播放页面
                    Intent videoIntent = new Intent(OneMoviSDK.ctx, VideoPlayerActivity.class);
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The video player reads the id under the key "movieid", with no underscore,
                    // unlike the other screens.
                    videoIntent.putExtra("movieid", movid);
                    videoIntent.putExtra("isLandscape", false);
                    OneMoviSDK.ctx.startActivity(videoIntent);
                }
            }else if("album".equalsIgnoreCase(movieModel.getType())){
                // 图集播放页面
                Intent videoIntent = new Intent(OneMoviSDK.ctx, AlbumPlayerActivity.class);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                videoIntent.putExtra("movie_id", movid);
                videoIntent.putExtra("isLandscape", false);
                OneMoviSDK.ctx.startActivity(videoIntent);
            } else if("fm".equalsIgnoreCase(movieModel.getType()) || "audiobooks".equalsIgnoreCase(movieModel.getType()) || "audioreading".equalsIgnoreCase(movieModel.getType())){
                // The radio, audiobooks and audioreading types share FmPlayerActivity.
                ABDidianDraftModel didianDraftModel = new FilmVideoBiz(movid).getABDidianDraftModel();
                // 电台、有声绘本、课文朗读
                Intent videoIntent = new Intent(OneMoviSDK.ctx, FmPlayerActivity.class);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                videoIntent.putExtra("movie_id", movid);
                // Background music is requested only when the draft's recordType is exactly 1.
                videoIntent.putExtra("is_need_bgm", didianDraftModel.recordType == 1);
                videoIntent.putExtra("isLandscape", false);
                OneMoviSDK.ctx.startActivity(videoIntent);
            }else {
                // 其它类型播放页面
                Intent videoIntent = new Intent(OneMoviSDK.ctx, LocalPlayerActivity.class);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                videoIntent.putExtra("movie_id", movid);
                OneMoviSDK.ctx.startActivity(videoIntent);
            }
        }
    }

    /**
     * 打包影片
     * @param movieId 影片id
     * @param desPath zip包保存路径
     */
    @Override
    public void zipMovie(final String movieId,final String desPath) {
        // The zip is built only if desPath does not exist yet. An existing file is left alone, and
        // nothing is packed.
        File file = new File(desPath);
        if(!file.exists()) {
            File parent = new File(file.getParent());
            if(!parent.exists()) {
                parent.mkdirs();
            }

            // Packing runs through RxAndroidUtils.asyncRun, so this method returns at once. The
            // callbacks below are empty, so the caller gets no signal that packing finished or
            // failed.
            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                @Override
                public Object run() {
                    try {
                        ZipFile zipFile = new ZipFile(desPath);
                        // Entry names inside the archive are encoded as GBK.
                        zipFile.setFileNameCharset("GBK");
                        ZipParameters parameters = new ZipParameters();
                        // Uses standard deflate compression at the normal level for every added
                        // entry.
                        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                        String sourcePath = FilePathManager.sMoviePath + File.separator + movieId;
                        // The archive holds the asset folder plus design.xml, play.json and
                        // icon.jpg from sMoviePath/<id>.
                        zipFile.addFolder(sourcePath  + "/asset", parameters);
                        zipFile.addFile(new File(sourcePath + "/design.xml"), parameters);
                        zipFile.addFile(new File(sourcePath + "/play.json"), parameters);
                        zipFile.addFile(new File(sourcePath + "/icon.jpg"), parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }, new RxAndroidUtils.AsyncTaskCallBack() {
                @Override
                public void onPreRun() {

                }

                @Override
                public void onDone(Object o) {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    /**
     * 海报另存到相册
     * @param activity
     * @param movieId 影片id
     * @return 已保存到相册的地址
     */
    @Override
    public String poster2Album(Activity activity, String movieId){
        // Must run before the next line, which builds the poster.json path from the static
        // production path.
        FilePathManager.setMoviePath(movieId);
        String path = FilePathManager.sProductionPath + "/poster.json";
        Poster poster = new Poster(path);
        // The file name is "rrcc_" + poster.name + "_" + today's string with its spaces removed. A
        // date string "a b" becomes "ab", so the name has no spaces.
        String name = "rrcc_" + poster.name + "_" + DateTimeUtils.getStringToday().replace(" ", "");
        String fileName = name + ".jpg";
        // The image comes from poster.exportPath. The method returns whatever insertImg2MediaStore
        // returns for the saved entry.
        return MediaStoreUtil.insertImg2MediaStore(activity, new File(poster.exportPath), fileName);
    }

    /**
     * 有声绘本、课文朗读导出 mp3
     * @param activity
     * @param movieId 影片id
     * @param listener 导出监听 参数 true 成功，false 失败
     */
    @Override
    public void exportAudiobooksMp3(final Activity activity, String movieId, final OnVideoExportListener listener){
        // Both draft models are loaded from the id before the static path is switched.
        final FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        final ABDidianDraftModel drafModel = filmVideoBiz.getABDidianDraftModel();
        FilePathManager.setMoviePath(movieId);

        // The dialog cannot be dismissed and fills the screen while the mp3 is made.
        final SynthesisVideoDialog synthesisVideoDialog = new SynthesisVideoDialog(activity);
        synthesisVideoDialog.setCancelable(false);
        synthesisVideoDialog.setFullScreen(true);
        synthesisVideoDialog.setOnSynthesisVideoCallBack(new SynthesisVideoDialog.SynthesisVideoCallBack() {

            @Override
            public void onSuccess(String newAudioPath) {
                // Success reports true; the new audio path from the callback is not passed on.
                listener.onDone(true);
            }

            @Override
            public void onFailed(int erroeCode) {
                listener.onDone(false);
            }

            // A cancel does not call the listener, so the caller hears nothing in that case.
            @Override
            public void onCancel() {
            }
        });
        synthesisVideoDialog.show();
        // The audio is made from the FilmVideoBiz and written to the draft's outputAudioUrl.
        // isAudiobookMp3Exported later checks that same path.
        synthesisVideoDialog.startSynthesisFm2Mp3(filmVideoBiz, drafModel.outputAudioUrl);
    }

    /**
     * mp4 导出
     * @param activity
     * @param movieId 影片id
     * @param listener 导出监听 参数true 成功，false 失败
     */
    @Override
    public void exportVideoMovie(Activity activity, String movieId, final OnVideoExportListener listener){
        final FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        // The first didian draft is wrapped in a one-item list. The default startSynthesis branch
        // works on that list.
        final DidianDraftModel didianDraftModel = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
        FilePathManager.setMoviePath(movieId);
        final SynthesisVideoDialog synthesisVideoDialog = new SynthesisVideoDialog(activity);
        synthesisVideoDialog.setCancelable(false);
        final List<DidianDraftModel> modelList = new ArrayList<>();
        modelList.add(didianDraftModel);
        synthesisVideoDialog.setOnSynthesisVideoCallBack(new SynthesisVideoDialog.SynthesisVideoCallBack() {

            @Override
            public void onSuccess(String generateVideoUrl) {
                // An empty path from the callback falls back to the list model's generateVideoUrl.
                // If that is also empty, the method returns without calling the listener.
                if (TextUtils.isEmpty(generateVideoUrl)){
                    generateVideoUrl = modelList.get(0).generateVideoUrl;
                }
                LogUtil.d("generateVideoUrl======" + generateVideoUrl);
                if (StringUtils.isEmpty(generateVideoUrl)) {
                    return;
                }
                // The output path and exported flag are saved in the draft. isVideoMovieExported
                // reads both of them later.
                filmVideoBiz.getMetadataDraftModel().didianList.get(0).generateVideoUrl = generateVideoUrl;
                filmVideoBiz.getMetadataDraftModel().didianList.get(0).hasExportVideo = true;
                filmVideoBiz.storeDraftDataToSdCard();
                listener.onDone(true);
            }
            @Override
            public void onFailed(int erroeCode) {
                listener.onDone(false);
            }

            @Override
            public void onCancel() {
            }
        });

        // Branches are tried in this order: album draft or audio courseware, then sound draft,
        // then audiobooks or audioreading, then the default multi-draft synthesis.
        boolean isCourseware = false;
        CoursewareDidianDraftModel coursewareDidianDraftModel = filmVideoBiz.getCoursewareDidianDraftModel();
        if (coursewareDidianDraftModel != null && coursewareDidianDraftModel.coursewareType == CoursewareDidianDraftModel.COURSEWARE_TYPE_AUDIO){
            isCourseware = true;
        }
        // && binds tighter than ||, so audio courseware alone is enough to take the album branch,
        // even when no album draft exists.
        if (filmVideoBiz.getAlbumDidianDraftModel() != null && "album".equalsIgnoreCase(filmVideoBiz.getAlbumDidianDraftModel().didianType) || isCourseware){
            // Album and sound exports get a newly generated file name under sVideoPath, so earlier
            // outputs are kept.
            String desPath = FilePathManager.sVideoPath
                    + File.separator + FileNameUtil.generateName()
                    + ".mp4";
            synthesisVideoDialog.show();
            synthesisVideoDialog.startSynthesisAlbum(filmVideoBiz, desPath);
        }
        else if (filmVideoBiz.getSoundDraftModel() != null && "sound".equalsIgnoreCase(filmVideoBiz.getSoundDraftModel().didianType)){
            String desPath = FilePathManager.sVideoPath
                    + File.separator + FileNameUtil.generateName()
                    + ".mp4";
            synthesisVideoDialog.show();
            synthesisVideoDialog.startSynthesisFm(filmVideoBiz, desPath);
        } else if (filmVideoBiz.getABDidianDraftModel() != null && ("audiobooks".equalsIgnoreCase(filmVideoBiz.getABDidianDraftModel().didianType) || "audioreading".equalsIgnoreCase(filmVideoBiz.getABDidianDraftModel().didianType))){
            // Audiobooks and audioreading outputs are named after the movie, such as
            // sVideoPath/<movieName>.mp4. Any old file at that path is deleted first, so the new
            // export takes its place.
            String movieName = filmVideoBiz.getMetadataDraftModel().movieName;
            String desPath = FilePathManager.sVideoPath
                    + File.separator + movieName
                    + ".mp4";
            if (new File(desPath).exists()){
                new File(desPath).delete();
            }
            synthesisVideoDialog.show();
            synthesisVideoDialog.startSynthesisFm(filmVideoBiz, desPath);
        } else {
            synthesisVideoDialog.show();
            synthesisVideoDialog.startSynthesis(filmVideoBiz, modelList);
        }
    }

    /**
     * 视频另存到相机胶卷
     * @param activity
     * @param movieId
     */
    @Override
    public void videoMovie2Album(final Activity activity, final String movieId){
        // Same branch choice as exportVideoMovie, but with no audiobooks or audioreading branch;
        // those drafts go to the default startSynthesis.
        final FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        final DidianDraftModel didianDraftModel = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
        FilePathManager.setMoviePath(movieId);
        final SynthesisVideoDialog synthesisVideoDialog = new SynthesisVideoDialog(activity);
        synthesisVideoDialog.setCancelable(false);
        final List<DidianDraftModel> modelList = new ArrayList<>();
        modelList.add(didianDraftModel);
        synthesisVideoDialog.setOnSynthesisVideoCallBack(new SynthesisVideoDialog.SynthesisVideoCallBack() {

            @Override
            public void onSuccess(String generateVideoUrl) {
                // Same fallback as in exportVideoMovie. With no path at all, nothing is saved and
                // no toast appears.
                if (TextUtils.isEmpty(generateVideoUrl)){
                    generateVideoUrl = modelList.get(0).generateVideoUrl;
                }
                LogUtil.d("generateVideoUrl======" + generateVideoUrl);
                if (StringUtils.isEmpty(generateVideoUrl)) {
                    return;
                }
                // The draft is reloaded from storage inside the callback, then marked as exported
                // and saved.
                FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
                DidianDraftModel model = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
                model.hasExportVideo = true;
                model.generateVideoUrl = generateVideoUrl;
                filmVideoBiz.storeDraftDataToSdCard();
                // Colons are removed from the movie name before it is used in the gallery file
                // name "rrcc_<name>_<today>.mp4".
                String movieName = filmVideoBiz.getMetadataDraftModel().movieName.replace(":", "");
                String name = "rrcc_" + movieName + "_" + DateTimeUtils.getStringToday().replace(" ", "");
                String fileName = name + ".mp4";
                // The toast shows the path returned by insertVideo2MediaStore, not the synthesis
                // output path.
                String newPath = MediaStoreUtil.insertVideo2MediaStore(activity, new File(generateVideoUrl), fileName);
                ToastUtils.showShortToast(activity, "已保存到相册:"+newPath);
            }

            @Override
            public void onCancel() {
            }
            // Failure and cancel are both ignored, so the user gets no message in either case.
            @Override
            public void onFailed(int erroeCode) {
            }
        });

        boolean isCourseware = false;
        CoursewareDidianDraftModel coursewareDidianDraftModel = filmVideoBiz.getCoursewareDidianDraftModel();
        if (coursewareDidianDraftModel != null && coursewareDidianDraftModel.coursewareType == CoursewareDidianDraftModel.COURSEWARE_TYPE_AUDIO){
            isCourseware = true;
        }
        if (filmVideoBiz.getAlbumDidianDraftModel() != null && "album".equalsIgnoreCase(filmVideoBiz.getAlbumDidianDraftModel().didianType) || isCourseware){
            String desPath = FilePathManager.sVideoPath
                    + File.separator + FileNameUtil.generateName()
                    + ".mp4";
            synthesisVideoDialog.show();
            synthesisVideoDialog.startSynthesisAlbum(filmVideoBiz, desPath);
        }
        else if (filmVideoBiz.getSoundDraftModel() != null && "sound".equalsIgnoreCase(filmVideoBiz.getSoundDraftModel().didianType)){
            String desPath = FilePathManager.sVideoPath
                    + File.separator + FileNameUtil.generateName()
                    + ".mp4";
            synthesisVideoDialog.show();
            synthesisVideoDialog.startSynthesisFm(filmVideoBiz, desPath);
        }else {
            synthesisVideoDialog.show();
            synthesisVideoDialog.startSynthesis(filmVideoBiz, modelList);
        }
    }

    /**
     * 判断影视是否已输出到相应文件夹
     * @param movieId
     * @return	true：已输出 false：未输出
     */
    @Override
    public boolean isVideoMovieExported(String movieId){
        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        DidianDraftModel didianDraftModel = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
        // Both the saved flag and an existing file are required. A flagged export whose file was
        // deleted counts as not exported.
        if (didianDraftModel.hasExportVideo && new File(didianDraftModel.generateVideoUrl).exists()){
            return true;
        }
        return false;
    }
    /**
     *	判断有声绘本是否已输出
     * @param movieId
     * @return	 true：已输出		false：未输出
     */
    @Override
    public boolean isAudiobookMp3Exported(String movieId){
        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        ABDidianDraftModel abDidianDraftModel = filmVideoBiz.getABDidianDraftModel();
        String outputAudioUrl = abDidianDraftModel.outputAudioUrl;
        // A null or empty output path returns false without touching the disk.
        if (TextUtils.isEmpty(outputAudioUrl)){
            return false;
        } else {
            File audioFile = new File(outputAudioUrl);
            if (audioFile.exists()){
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * 有声绘本、课文朗读另存相册
     * @param activity
     * @param movieId
     * @param type  mp3 输出有声文件到相册， mp4输出新视频到相册
     */
    @Override
    public void audiobooks2Album(final Activity activity, final String movieId, final String type){
        FilePathManager.setMoviePath(movieId);
        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        // The output goes straight into DCIM/Camera under the external storage root, as a file
        // path, with no MediaStore entry.
        String exportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"DCIM/Camera" + File.separator;
        String movieName = filmVideoBiz.getMetadataDraftModel().movieName.replace(":", "");
        String name = "rrcc_" + movieName + "_" + DateTimeUtils.getStringToday().replace(" ", "");
        // Only "mp3" and "mp4", in any letter case, do anything; any other type value returns
        // silently.
        if ("mp3".equalsIgnoreCase(type)){
            String desPath = exportPath
                    + name
                    + ".mp3";
            // Copies the draft's outputAudioUrl, so exportAudiobooksMp3 must have produced that
            // file first. The toast appears after the copy, whatever the copy's outcome.
            FileUtils.copyFile(new File(filmVideoBiz.getABDidianDraftModel().outputAudioUrl), new File(desPath));
            ToastUtils.showShortToast(activity, "已保存到相册:"+desPath);
        } else if ("mp4".equalsIgnoreCase(type)){
            final String desPath = exportPath
                    + name
                    + ".mp4";
            final SynthesisVideoDialog synthesisVideoDialog = new SynthesisVideoDialog(activity);
            synthesisVideoDialog.setCancelable(false);
            synthesisVideoDialog.setOnSynthesisVideoCallBack(new SynthesisVideoDialog.SynthesisVideoCallBack() {

                @Override
                public void onSuccess(String generateVideoUrl) {
                    // Success reloads the draft and records the callback's path and the exported
                    // flag. The toast, however, shows the planned desPath.
                    FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
                    DidianDraftModel model = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
                    model.hasExportVideo = true;
                    model.generateVideoUrl = generateVideoUrl;
                    filmVideoBiz.storeDraftDataToSdCard();
                    ToastUtils.showShortToast(activity, "已保存到相册:"+desPath);
                }

                @Override
                public void onFailed(int erroeCode) {
                    // Failure shows the error code from the dialog in the toast.
                    ToastUtils.showShortToast(activity, "保存到相册失败:"+erroeCode);
                }

                @Override
                public void onCancel() {
                }
            });
            synthesisVideoDialog.show();
            // The video is made with the same startSynthesisFm call that exportVideoMovie uses,
            // writing straight into the camera folder.
            synthesisVideoDialog.startSynthesisFm(filmVideoBiz, desPath);
        }
    }
}
