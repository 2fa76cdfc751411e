/*
 * Declares what the audiobook screen asks of its presenter: opening a draft by path, building and
 * editing the ordered list of audio parts, reading and setting background music, listing local
 * music, and cropping audio with batched FFmpeg commands. The implementation in this module sends
 * results back through AudiobookView callbacks.
 */
package com.solmedex.omsdk.modules.audiobooks;

import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;
import com.solmedex.omsdk.views.cropview.RrccCropView;

import java.util.List;

public interface AudiobookPresenter {
    void createDraft(String movieId);

    FilmVideoBiz getFilmBiz();

    ABPartDraftModel createPart(String projectPath);

    void executeCommands(List<String> commands, FFmpegUtil.ExecuteCommandListener savePartToDBWhenCropListener);

    int getDurationBefore(int currentSelectPosition);

    String getMovieId();

    List<LoaderLocalMusic.MusicInfo> getLocalMusicList();

    void insertAudios(List<ABPartDraftModel> toAddList, int insertPosition);

    void appendAudios(List<ABPartDraftModel> audios, int oldPosition);

    void updateAudio(ABPartDraftModel partDraftModel);

    int getAudioCount();

    ABPartDraftModel getAudio(int part);

    void removeAudio(int position);

    MusicDraftModel getBgMusic();

    void setBgMusic(MusicDraftModel musicDraftModel);

    void cropAudio(ABPartDraftModel partDraftModel, List<RrccCropView.CropRange> ranges);

    /**
     * A generic entry point dispatched on actionType. ext1 and ext2 carry arguments whose types
     * depend on the action, so callers must pass exactly what the implementation casts them to.
     */
    void onAction(int actionType, Object ext1, Object ext2);

}
