/*
 * Keeps one draft project open and edits its audiobook section: the ordered list of audio parts
 * and the optional background music held in the draft's audiobook model. createDraft must run
 * first, because every draft-reading method uses the FilmVideoBiz it builds. Cropping turns the
 * ranges to remove into FFmpeg stream-copy cut commands for the kept pieces, plus a concat
 * command, and runs them on a new thread. The resulting part goes to the view as added or cropped,
 * depending on the entry point. onAction saves the draft to storage after each action; the list
 * edit methods do not save.
 */
package com.solmedex.omsdk.modules.audiobooks;

import android.content.Context;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;
import com.solmedex.omsdk.views.cropview.RrccCropView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudiobookPresenterImpl implements AudiobookPresenter {
    /**
     * Receives the loading, toast and result callbacks. getLocalMusicList also casts it to
     * Context, so the implementation must be one.
     */
    private AudiobookView view;
    /**
     * Null until createDraft runs. The draft-reading methods dereference it without a null check.
     */
    private FilmVideoBiz filmBiz;

    public AudiobookPresenterImpl(AudiobookView view) {
        this.view = view;
    }

    @Override
    public void createDraft(String projectPath) {
        FilePathManager.creatOneMoviFile(projectPath);
        filmBiz = new FilmVideoBiz(projectPath);
        // An empty didianList means the draft has no section of any kind yet, so the view is
        // notified. filmBiz stays set either way.
        if (filmBiz.getMetadataDraftModel().didianList.size() == 0) {
            view.onEmptyDraft();
        }
    }

    @Override
    public FilmVideoBiz getFilmBiz() {
        return filmBiz;
    }

    @Override
    public void executeCommands(List<String> commands, FFmpegUtil.ExecuteCommandListener listener) {
        FFmpegUtil.executeBatchCommand(commands, listener);
    }

    @Override
    public void updateAudio(ABPartDraftModel updatedDraftModel) {
        // Matches by id, ignoring case, and copies duration, volume, both paths and the loop flag
        // onto every matching entry. The id and other fields stay as they are, and no match leaves
        // the list unchanged. Entries are edited in place rather than replaced, so references held
        // elsewhere see the change.
        List<ABPartDraftModel> audios = filmBiz.getABDidianDraftModel().audios;
        for (ABPartDraftModel draftModel : audios) {
            if (!draftModel.id.equalsIgnoreCase(updatedDraftModel.id)) {
                continue;
            }
            draftModel.duration = updatedDraftModel.duration;
            draftModel.volume = updatedDraftModel.volume;
            draftModel.projectPath = updatedDraftModel.projectPath;
            draftModel.originalPath = updatedDraftModel.originalPath;
            draftModel.isLoop = updatedDraftModel.isLoop;
        }
    }

    @Override
    public int getAudioCount() {
        return filmBiz.getABDidianDraftModel().audios.size();
    }

    @Override
    public MusicDraftModel getBgMusic() {
        // Unlike the list methods, this tolerates a missing audiobook model and missing music,
        // returning null in both cases. The stored form is converted to MusicDraftModel on each
        // call.
        if (filmBiz.getABDidianDraftModel() == null) {
            return null;
        }
        if (filmBiz.getABDidianDraftModel().bgMusic == null) {
            return null;
        }
        return filmBiz.getABDidianDraftModel().bgMusic.toMusicDraftModel();
    }

    @Override
    public void setBgMusic(MusicDraftModel musicDraftModel) {
        // Null clears the background music. Otherwise the section stores the result of converting
        // the given model, not the model itself.
        if (musicDraftModel == null) {
            filmBiz.getABDidianDraftModel().bgMusic = null;
            return;
        }
        filmBiz.getABDidianDraftModel().bgMusic = musicDraftModel.toVideoBgMusicDraftModel();
    }

    @Override
    public void onAction(int actionType, Object ext1, Object ext2) {
        switch (actionType) {
            // ext1 must be the audio path. The new audiobook section gets a single part built by
            // createPart.
            case DO_ADD_TYPE:
                String projectPath = (String) ext1;
                ABDidianDraftModel didianDraftModel = new ABDidianDraftModel();
                didianDraftModel.audios.add(createPart(projectPath));
                didianDraftModel.didianType = "audiobooks";
                // 插入到列表开头
                filmBiz.getMetadataDraftModel().didianList.add(0, didianDraftModel);
                break;
            // ext1 is the part and ext2 the ranges to remove. The crop runs on a background
            // thread, so the save below happens before the cropped part exists, and the result
            // reaches the view later through onAudioAdded.
            case DO_ACTION_CROP:
                ABPartDraftModel partDraftModel = (ABPartDraftModel) ext1;
                List<RrccCropView.CropRange> cropSegments = (List<RrccCropView.CropRange>) ext2;
                cropAndAdd(CROP_TYPE_ADD, partDraftModel, cropSegments);
                break;
        }

        // 保存草稿
        filmBiz.storeDraftDataToSdCard();
    }

    @Override
    public ABPartDraftModel createPart(String audioPath) {
        // The duration comes from the view, not from the file reader used after cropping.
        // originalPath is not assigned here, and id is left as the model's constructor sets it.
        int mp3Duration = view.getMp3Duration(audioPath);

        ABPartDraftModel partDraftModel = new ABPartDraftModel();
        partDraftModel.projectPath = audioPath;
        partDraftModel.duration = mp3Duration;
        return partDraftModel;
    }

    /**
     * Uses the same crop path as the crop action, but the result goes to view.onAudioCropped and
     * no draft save follows.
     */
    @Override
    public void cropAudio(final ABPartDraftModel partDraftModel, final List<RrccCropView.CropRange> segments) {
        // 异步裁剪
        cropAndAdd(DO_COMPLETE_TYPE_CROP, partDraftModel, segments);
    }

    /**
     * Action codes for onAction; these are the only two handled.
     */
    private static final int DO_ADD_TYPE = 1;
    private static final int DO_ACTION_CROP = 3;
    // 裁剪完成后的处理方式
    private static final int CROP_TYPE_ADD = 0;
    /**
     * Shares the value 1 with DO_ADD_TYPE, but it is compared only against cropAndAdd's type
     * argument, never against an action code.
     */
    private static final int DO_COMPLETE_TYPE_CROP = 1;

    /**
     * Shows loading, then builds and runs the commands on a new thread; every outcome hides the
     * loading indicator. On success the new part keeps the source id and volume, points both paths
     * at the new file and reads its duration from that file. It then goes to onAudioAdded for
     * CROP_TYPE_ADD or to onAudioCropped for DO_COMPLETE_TYPE_CROP.
     */
    private void cropAndAdd(final int type, final ABPartDraftModel model, final List<RrccCropView.CropRange> ranges) {
        view.showLoading("裁剪中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The final output name is generated up front because buildCropCommands writes it
                // into the last command.
                final String croppedNewPath = FilePathManager.sVoicePath + File.separator +
                        FileNameUtil.generateName() + ".mp3";
                List<String> commands = buildCropCommands(model, ranges, croppedNewPath);
                // Empty when no ranges are given, or when a single range starts at 0 and ends
                // within 1000 of the duration, leaving nothing to keep.
                if (commands.isEmpty()) {
                    view.hideLoading();
                    view.showToast("裁剪失败");
                    return;
                }
                executeCommands(commands, new FFmpegUtil.ExecuteCommandListener() {
                    @Override
                    public void onDone(boolean isSuccessdFlag) {
                        // Cleared on success, failure and error alike, before the view is updated.
                        FFmpegUtil.clear();
                        view.hideLoading();
                        LogUtil.d("ABPresenter DO_COMPLETE_TYPE_CROP onDone successAble:" + isSuccessdFlag);
                        if (isSuccessdFlag) {
                            ABPartDraftModel partDraftModel = new ABPartDraftModel();
                            partDraftModel.id = model.id;
                            partDraftModel.originalPath = croppedNewPath;
                            partDraftModel.projectPath = croppedNewPath;
                            partDraftModel.volume = model.volume;
                            partDraftModel.duration = (int) VideoUtils.getMp3Duration(croppedNewPath);
                            if (type == CROP_TYPE_ADD) {
                                view.onAudioAdded(partDraftModel);
                            } else if (type == DO_COMPLETE_TYPE_CROP) {
                                view.onAudioCropped(partDraftModel);
                            }
                        } else {
                            view.showToast("裁剪失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        FFmpegUtil.clear();
                        view.hideLoading();
                        view.showToast("裁剪失败:" + e.getMessage());
                        LogUtil.d("ABPresenter DO_COMPLETE_TYPE_CROP onError :" + e.getMessage());
                    }
                });
            }
        }).start();

    }

    @Override
    public int getDurationBefore(int currentSelectPosition) {
        // Sums the durations of the parts before currentSelectPosition. For durations 3000, 5000
        // and 2000 with position 2, the result is 8000. Position 0 gives 0, and any position at or
        // past the end gives the total.
        List<ABPartDraftModel> audios = filmBiz.getABDidianDraftModel().audios;
        int duration = 0;
        for (int i = 0; i < audios.size(); i++) {
            if (i == currentSelectPosition) {
                break;
            }
            duration += audios.get(i).duration;
        }
        return duration;
    }

    @Override
    public String getMovieId() {
        return filmBiz.getMovieId();
    }

    @Override
    public List<LoaderLocalMusic.MusicInfo> getLocalMusicList() {
        List<LoaderLocalMusic.MusicInfo> musics = new ArrayList<>();
        // The cast requires the view to be a Context; its application context supplies the content
        // resolver.
        List<LoaderLocalMusic.MusicInfo> allLocalMusicList = LoaderLocalMusic.instance(((Context) view).getApplicationContext().getContentResolver()).getMusicList();
        for (LoaderLocalMusic.MusicInfo info : allLocalMusicList) {
            // 保证只能是mp3
            if (!info.getUrl().endsWith("mp3")) {
                continue;
            }
            musics.add(info);
        }
        return musics;
    }

    @Override
    public void insertAudios(List<ABPartDraftModel> audios, int insertPosition) {
        // A negative position is ignored. A position past the list size makes addAll throw
        // IndexOutOfBoundsException.
        if (insertPosition < 0) return;
        ABDidianDraftModel didianDraftModel = filmBiz.getABDidianDraftModel();
        // Creates the audiobook section at index 0 when none exists. The insert then reads the
        // section back through getABDidianDraftModel rather than through the local variable.
        if (didianDraftModel == null) {
            didianDraftModel = new ABDidianDraftModel();
            didianDraftModel.didianType = "audiobooks";
            filmBiz.getMetadataDraftModel().didianList.add(0, didianDraftModel);
        }
        filmBiz.getABDidianDraftModel().audios.addAll(insertPosition, audios);
    }

    @Override
    public void appendAudios(List<ABPartDraftModel> audios, int tailPosition) {
        // Inserts after tailPosition: with parts A, B, C and tailPosition 1, the new parts land
        // between B and C. Negative positions are ignored, and tailPosition equal to the list size
        // makes addAll throw. Unlike insertAudios, this creates no section.
        if (tailPosition < 0) return;
        filmBiz.getABDidianDraftModel().audios.addAll(tailPosition + 1, audios);
    }

    @Override
    public ABPartDraftModel getAudio(int part) {
        // part is a position in the audiobook section's list; an out-of-range value throws.
        return filmBiz.getABDidianDraftModel().audios.get(part);
    }

    @Override
    public void removeAudio(int part) {
        // Removes by index because part is an int, shifting later parts down by one.
        filmBiz.getABDidianDraftModel().audios.remove(part);
    }


    /**
     * 构造音频裁剪指令
     */
    private List<String> buildCropCommands(ABPartDraftModel model, List<RrccCropView.CropRange> ranges, String newTargetPath) {
        List<String> cropCommands = new ArrayList<>();
        // Temporary piece files, in the order the concat command joins them.
        List<String> tmpCuttedPaths = new ArrayList<>();
        String originalPath = model.projectPath;
        LogUtil.d("ABPresenter getABCropCommands range list size:" + ranges.size());
        RrccCropView.CropRange lastRange = null;
        for (int i = 0; i < ranges.size(); i++) {
            RrccCropView.CropRange range = ranges.get(i);
            // A fresh name is generated on every pass, even when no piece is cut for this range.
            String cutOutFile = FilePathManager.sVoicePath + File.separator +
                    FileNameUtil.generateName() + ".mp3";
            // The ranges are the parts to remove, taken in list order; the kept pieces are the
            // gaps around them. For example, with duration 60000 and ranges 10000-20000 and
            // 30000-40000, this pass cuts 0-10000, the next pass cuts 20000-30000, the tail adds
            // 40000-60000, and a concat joins the three, giving four commands. A first range
            // starting at 0 yields no head piece.
            if (lastRange == null && range.start != 0) {
                String command = buildCutCommand(0, range.start, originalPath, cutOutFile);
                cropCommands.add(command);
                tmpCuttedPaths.add(cutOutFile);
            } else if (lastRange != null || range.start != 0) {
                String command = buildCutCommand(lastRange.end, range.start, originalPath, cutOutFile);
                cropCommands.add(command);
                tmpCuttedPaths.add(cutOutFile);
            }
            lastRange = range;
            // The tail piece is kept only when more than 1000 remains after the last range; a
            // shorter remainder is dropped from the output.
            if (i + 1 == ranges.size() && (range.end + 1000) < model.duration) {
                String tailCutOutFile = FilePathManager.sVoicePath + File.separator +
                        FileNameUtil.generateName() + ".mp3";
                String tailCommand = buildCutCommand(range.end, model.duration, originalPath, tailCutOutFile);
                tmpCuttedPaths.add(tailCutOutFile);
                cropCommands.add(tailCommand);
            }
        }

        LogUtil.d("ABPresenter getABCropCommands command list size:" + cropCommands.size());
        // The pieces are listed with | separators in the concat input and stream-copied, so the
        // joined result is not re-encoded.
        if (cropCommands.size() > 1) {
            // 最后一条是拼接命令
            String cmd = "ffmpeg -i concat:";
            for (int i = 0; i < tmpCuttedPaths.size(); i++) {
                cmd += tmpCuttedPaths.get(i);
                if ((i + 1) != tmpCuttedPaths.size()) {
                    cmd += "|";
                }
            }
            cmd += " -acodec copy ";
            cmd += newTargetPath;
            cropCommands.add(cmd);
        } else if (cropCommands.size() == 1) {
            String oldCmd = cropCommands.get(0);
            String newPath = oldCmd.substring(0, oldCmd.lastIndexOf("copy") + 4);
            newPath += " ";
            newPath += newTargetPath;
            cropCommands.clear();
            cropCommands.add(newPath);
        }
        for (String cmd : cropCommands) {
            LogUtil.d("ABPresenter getABCropCommands command:" + cmd);
        }
        return cropCommands;
    }

    /**
     * 构造音频切割指令
     */
    private String buildCutCommand(int start, int end, String origin, String target) {
        // Builds "ffmpeg -i origin -ss start -t length -acodec copy target", where length is end
        // minus start and both times pass through TimeFormatter.formatTime. buildCropCommands
        // relies on the target coming right after the word copy.
        return "ffmpeg" + " -i " + origin + " -ss " + TimeFormatter.formatTime(start) +
                " -t " + TimeFormatter.formatTime(end - start) + " -acodec copy " + target;
    }
}
