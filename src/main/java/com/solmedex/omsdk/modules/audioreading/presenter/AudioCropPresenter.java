/*
 * Backs the audio reading screen. It keeps a per-movie draft through FilmVideoBiz, measures audio
 * length, cuts chosen ranges out of a recording with FFmpeg commands, and writes reading history
 * records. initMovie must run first, because saveDraft, updatePart, getBgMusic and getMovieId all
 * use the FilmVideoBiz it creates. Cropping builds one cut command per kept segment plus a join
 * command, runs them as one batch on a new thread, and returns the resulting part through the
 * view. Background music given to setBgMusic is written into the draft only when saveDraft handles
 * type 1.
 */
package com.solmedex.omsdk.modules.audioreading.presenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.ReadingHistoryDao;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;
import com.solmedex.omsdk.models.history.BaseHistory;
import com.solmedex.omsdk.models.history.PdfHistory;
import com.solmedex.omsdk.models.history.PicHistory;
import com.solmedex.omsdk.models.history.TextHistory;
import com.solmedex.omsdk.modules.audioreading.view.AudioReadingView;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.cropview.RrccCropView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频朗读：草稿、音频裁剪与阅读历史
 */
public class AudioCropPresenter {
    private AudioReadingView view;
    /**
     * Set by setBgMusic and read only by saveDraft type 1; getBgMusic returns the music stored in
     * the draft instead.
     */
    private MusicDraftModel bgMusic;
    private FilmVideoBiz filmVideoBiz;

    public AudioCropPresenter(AudioReadingView view) {
        this.view = view;
    }

    /**
     * Creates the movie's folder and the draft holder, so it must run before any method that uses
     * filmVideoBiz.
     */
    public void initMovie(String movieId) {
        FilePathManager.creatOneMoviFile(movieId);
        filmVideoBiz = new FilmVideoBiz(movieId);
    }

    public void executeCommands(List<String> commands, FFmpegUtil.ExecuteCommandListener listener) {
        FFmpegUtil.executeBatchCommand(commands, listener);
    }

    public FilmVideoBiz getFilmVideoBiz() {
        return filmVideoBiz;
    }

    /**
     * 保存草稿
     */
    public void saveDraft(int type, Object data, Object data1) {
        // Type 1 expects the recorded file path in data and an optional Integer recordType in
        // data1. Type 3 expects a part and its crop ranges and only starts an asynchronous crop.
        // Any other type just saves the draft unchanged.
        switch (type) {
            case 1:
                String filePath = (String) data;
                ABDidianDraftModel didianDraftModel = new ABDidianDraftModel();
                if (data1 != null && data1 instanceof Integer) {
                    didianDraftModel.recordType = (int) data1;
                    // With recordType 0 the recorded file itself is also kept as the output audio.
                    if (didianDraftModel.recordType == 0) {
                        didianDraftModel.outputAudioUrl = filePath;
                    }
                }
                didianDraftModel.audios.add(createPartDraft(filePath));
                didianDraftModel.didianType = "audioreading";
                if (bgMusic != null) {
                    didianDraftModel.bgMusic = bgMusic.toVideoBgMusicDraftModel();
                }
                // Clearing first leaves exactly this one didian in the list, at index 0.
                filmVideoBiz.getMetadataDraftModel().didianList.clear();
                filmVideoBiz.getMetadataDraftModel().didianList.add(0, didianDraftModel);
                break;
            case 3:
                cropAudio(0, (ABPartDraftModel) data, (List<RrccCropView.CropRange>) data1);
                break;
        }

        // Runs for every type, so for type 3 the draft is written before the crop result exists.
        filmVideoBiz.storeDraftDataToSdCard();
    }

    public ABPartDraftModel createPartDraft(String outputPath) {
        ABPartDraftModel draftModel = null;
        // The duration is -1 when the player cannot prepare the file.
        int duration = getAudioDuration(outputPath);
        draftModel = new ABPartDraftModel();
        draftModel.projectPath = outputPath;
        draftModel.duration = duration;
        return draftModel;
    }


    public int getAudioDuration(String path) {
        MediaPlayer mediaPlayer = null;
        // The view is cast to Context, so the view passed to the constructor must also be a
        // Context.
        mediaPlayer = MediaPlayer.create((Context) view, Uri.parse(path));
        try {
            // The player is reset and prepared again from the raw path, so the duration below
            // comes from this synchronous prepare.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // Callers get -1 as the failure value, and the player is released first so it is not
            // left open.
            return -1;
        }

        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();

        LogUtil.w(" === mediaPlayer.getDuration()" + duration);
        return duration;
    }

    public void cropAudio(final int type, final ABPartDraftModel part, final List<RrccCropView.CropRange> range) {
        view.showTip("裁剪中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each crop writes to a newly generated name in the voice folder, so earlier
                // results are not overwritten.
                final String outputPath = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                List<String> command = buildCropCommands(part, range, outputPath);
                executeCommands(command, new FFmpegUtil.ExecuteCommandListener() {
                    @Override
                    public void onDone(boolean b) {
                        // Both callbacks clear FFmpeg state and call view.showLoading before they
                        // report the outcome.
                        FFmpegUtil.clear();
                        view.showLoading();

                        if (b) {
                            // The new part keeps the source id and volume, so updatePart can later
                            // match it to the draft entry by id. Its duration is measured from the
                            // output file.
                            ABPartDraftModel temp = new ABPartDraftModel();
                            temp.id = part.id;
                            temp.originalPath = outputPath;
                            temp.projectPath = outputPath;
                            temp.volume = part.volume;
                            temp.duration = (int) VideoUtils.getMp3Duration(outputPath);
                            // Type 0 hands the cropped part to view.onDataLoaded.
                            if (type == 0) {
                                view.onDataLoaded(temp);
                            } else if (type == 1) {

                            }
                        } else {
                            view.showErrorMessage("裁剪失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        FFmpegUtil.clear();
                        view.showLoading();
                        view.showErrorMessage("裁剪失败:" + e.getMessage());
                    }
                });
            }
        }).start();
    }

    public String getMovieId() {
        return filmVideoBiz.getMovieId();
    }

    /**
     * Keeps the audio that lies between the given ranges. Ranges are expected in ascending order,
     * because each gap starts at the previous range's end. For example, with duration 60000 and
     * ranges 10000-20000 and 30000-40000, it cuts 0-10000, 20000-30000 and 40000-60000 into
     * temporary files and adds one concat command that joins them into outputPath.
     */
    private List<String> buildCropCommands(ABPartDraftModel part, List<RrccCropView.CropRange> range, String outputPath) {
        List<String> commandList = new ArrayList<>();
        List<String> videoTempSegments = new ArrayList<>();
        String inputAudioPath = part.projectPath;
        LogUtil.d("AudioReadingPresenter getABCropCommands range list size:" + range.size());
        RrccCropView.CropRange temp = null;
        for (int i = 0; i < range.size(); i++) {
            RrccCropView.CropRange temp1 = range.get(i);
            //判断两个的问题， 如果上个为空，则从0开始，否则从上一个的endTime 开始
            // 同时，判断当前 有没有一开始就裁剪，没有则添加一个
            String voiceTempPaths = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
            // If the first range does not start at 0, the head from 0 up to its start is kept.
            if (temp == null && temp1.start != 0) {
                String cutCommand = buildCutCommand(0,
                        temp1.start, inputAudioPath, voiceTempPaths);
                commandList.add(cutCommand);
                videoTempSegments.add(voiceTempPaths);
            } else if (temp != null || temp1.start != 0) {
                String cutCommand = buildCutCommand(temp.end,
                        temp1.start, inputAudioPath, voiceTempPaths);
                commandList.add(cutCommand);
                videoTempSegments.add(voiceTempPaths);
            }
            temp = temp1;
            // 判断当前是不是最后一个，裁剪完后是否还有一段
            if (i + 1 == range.size()) {
                // The 1000 margin drops a tail that is too short to keep. With duration 20000 and
                // a last end of 19500, no tail is cut.
                if (temp1.end + 1000 < part.duration) {
                    String singleVoiceTempPaths = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    String cutCommand = buildCutCommand(temp1.end, part.duration, inputAudioPath, singleVoiceTempPaths);
                    videoTempSegments.add(singleVoiceTempPaths);
                    commandList.add(cutCommand);
                }
            }
        }

        LogUtil.d("AudioReadingPresenter getABCropCommands command list size:" + commandList.size());
        // Several segments are joined with the concat protocol using stream copy, as in
        // concat:a.mp3|b.mp3.
        if (commandList.size() != 1) {
            String combineCodeMp3Command = "ffmpeg -i concat:";
            for (int i = 0; i < videoTempSegments.size(); i++) {
                combineCodeMp3Command += videoTempSegments.get(i);
                if (i + 1 != videoTempSegments.size()) {
                    combineCodeMp3Command += "|";
                }
            }
            String copy = combineCodeMp3Command + " -acodec copy ";
            combineCodeMp3Command = copy + outputPath;
            commandList.add(combineCodeMp3Command);
        } else if (commandList.size() == 1) {
            String oldCommand = commandList.get(0);
            int copyIndex = oldCommand.lastIndexOf("copy") + 4;
            oldCommand = oldCommand.substring(0, copyIndex) + " ";
            String newCommand = oldCommand + outputPath;
            commandList.clear();
            commandList.add(newCommand);
        }

        for (String command : commandList) {
            LogUtil.d("AudioReadingPresenter getABCropCommands command:" + command);
        }
        return commandList;
    }

    /**
     * 构建音频裁剪指令
     *
     * @param srcStartTime 开始时间
     * @param srcEndTime   结束时间
     */
    private String buildCutCommand(int srcStartTime, int srcEndTime, String clipInput, String clipOutput) {
        // -ss takes the start and -t takes a length, so the end is turned into a duration. -acodec
        // copy cuts without re-encoding.
        String cutCommand = "ffmpeg -i " + clipInput + " -ss " + TimeFormatter.formatTime(srcStartTime) + " -t "
                + TimeFormatter.formatTime(srcEndTime - srcStartTime) + " -acodec copy " + clipOutput;
        return cutCommand;
    }

    /**
     * 更新Part
     */
    public void updatePart(ABPartDraftModel part) {
        // Matches by id, ignoring case, and copies the edited fields into every matching entry; a
        // part with no match changes nothing.
        for (ABPartDraftModel model : filmVideoBiz.getABDidianDraftModel().audios) {
            if (model.id.equalsIgnoreCase(part.id)) {
                model.duration = part.duration;
                model.volume = part.volume;
                model.projectPath = part.projectPath;
                model.originalPath = part.originalPath;
                model.isLoop = part.isLoop;
            }
        }
    }

    public MusicDraftModel getBgMusic() {
        // Returns null when the draft has no music; otherwise it returns the stored music
        // converted back.
        if (filmVideoBiz.getABDidianDraftModel().bgMusic == null)
            return null;
        return filmVideoBiz.getABDidianDraftModel().bgMusic.toMusicDraftModel();
    }

    public void setBgMusic(MusicDraftModel bgMusic) {
        this.bgMusic = bgMusic;
    }


    /**
     * mAudioState picks the kind of history. 1 uses the given textHistory, 2 builds a picture
     * history from paths and picInitPos, and 3 builds a PDF history from pdfPath and its page
     * number. Any other value stores no inner history.
     */
    public void saveHistory(String movieId, int mAudioState, String ABFileName, String textEditPath, List<String> paths, String pdfPath,
                            int picInitPos, int pdfDefaultPageNum, TextHistory textHistory) {
        long nowTimeMillis = System.currentTimeMillis();
        AudioReadingHistoryModel history = new AudioReadingHistoryModel();
        history.setId(movieId);
        history.setType(mAudioState);
        // The update time uses the current time, formatted without separators.
        history.setUpdateTime(DateTimeUtils.milliseconds2String(nowTimeMillis, DateTimeUtils.FORMATTER_FULL_PURE));
        BaseHistory baseHistory = null;
        switch (mAudioState) {
            case 1:
                baseHistory = textHistory;
                history.setPath(textHistory.getPath());
                break;
            case 2:
                baseHistory = new PicHistory(paths);
                baseHistory.setLastPosition(picInitPos);
                // Picture histories are named after the full current date and time.
                baseHistory.setName(DateTimeUtils.milliseconds2String(nowTimeMillis, DateTimeUtils.FORMATTER_FULL));
                break;
            case 3:
                baseHistory = new PdfHistory(pdfPath);
                baseHistory.setLastPosition(pdfDefaultPageNum);
                baseHistory.setName(FileUtils.getFileNameWithoutExtension(pdfPath) + ".pdf");
                history.setPath(pdfPath);
                break;
        }
        history.setHistory(baseHistory);
        //判断是否已经存在这条记录
        ReadingHistoryDao readingHistoryDao = LocalDataManager.getInstance().getReadingHistoryDao();
        Map<String, Object> params = new HashMap<>();
        params.put("id", movieId);
        boolean hasRecord = readingHistoryDao.hasRecord(params);
        // A record is looked up first by movieId. If none is found, PDFs are looked up by pdfPath
        // and unedited text by ABFileName; picture histories have no second lookup.
        if (!hasRecord) { //id 变化，看看路径变化
            // pdf 要看path , 文字需要判断是否是编辑
            if (mAudioState == 3) {
                // id is swapped for path so the lookup matches on path alone, and the update below
                // reuses the same key.
                params.remove("id");
                params.put("path", pdfPath);
                hasRecord = readingHistoryDao.hasRecord(params);

            }
            if (mAudioState == 1 &&
                    !textHistory.isEdit()) { // 非编辑文件
                params.remove("id");
                params.put("path", ABFileName);
                hasRecord = readingHistoryDao.hasRecord(params);
            }

        }
        // The record is updated with whichever params found it; if none did, it is inserted as
        // new.
        if (hasRecord) {
            //更新
            LocalDataManager.getInstance().getReadingHistoryDao().update(history, params);
        } else {
            //插入
            LocalDataManager.getInstance().getReadingHistoryDao().insert(history);
        }
    }


}
