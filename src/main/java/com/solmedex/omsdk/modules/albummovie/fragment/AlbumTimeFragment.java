/*
 * Lets the user set how long each photo is shown, in whole seconds from 1 to 5, with an
 * IndicatorSeekBar. When the user lets go of the bar, the value in milliseconds goes to the
 * controller, every subtitle is moved to its photo's new slot, and the player receives the film
 * again. saveProgress and applyProgress keep a snapshot of the seconds value and restore it later.
 * setMovieController must be called before initViews, and setPlayer before the first drag ends or
 * applyProgress runs.
 */
package com.solmedex.omsdk.modules.albummovie.fragment;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.album.PhotoPartDraftModel;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;

import java.util.List;

/**
 * 播放时间
 */
public class AlbumTimeFragment extends BaseFragment {

    AlbumDataContract movieController;
    YyAlbumPlayer player;
    IndicatorSeekBar seekBar;
    /**
     * These are the five tick labels, one per whole second from 1 to 5.
     */
    String[] durationLabels = new String[]{"1s", "2s", "3s", "4s", "5s"};
    private int progressSeconds = 0;

    @Override
    public int getLayoutId() {
        return R.layout.album_time_fragment;
    }

    @Override
    public void initViews() {
        seekBar = (IndicatorSeekBar) rootView.findViewById(R.id.sb_time);
        // The stored duration is in milliseconds and the bar works in seconds, so for example 3000
        // ms shows as 3. Integer division drops any remainder, so 2500 would show as 2.
        progressSeconds = movieController.getFilmVideo().getAlbumDidianDraftModel().getAlbumSingleDuration() / 1000;
        seekBar.setProgress(progressSeconds);

        seekBar.customTickTexts(durationLabels);

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The controller receives the new duration first. updateSubtitleTimes reads the
                // duration back from the draft, and the player gets the film last so that it sees
                // the updated subtitle times.
                movieController.setSingleDuration(seekBar.getProgress() * 1000);
                // 更新字幕的时间段
                updateSubtitleTimes();
                player.setData(movieController.getFilmVideo());
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    public void setMovieController(AlbumDataContract movieController) {
        this.movieController = movieController;
    }

    public void setPlayer(YyAlbumPlayer player) {
        this.player = player;
    }

    /**
     * Does the same slot assignment as in the photo manager, but reads the duration from the draft
     * on every pass rather than from a local copy. For example, a 2000 ms duration with the
     * subtitle's photo at index 3 gives 6000 to 7999.
     */
    private void updateSubtitleTimes() {
        List<PhotoPartDraftModel> photoPartDraftModels = movieController.getFilmVideo().getAlbumDidianDraftModel().photoList;
        List<VideoSubtitleDraftModel> subtitles = movieController.getFilmVideo().getAlbumDidianDraftModel().subtitle;
        for (int i = 0; i < photoPartDraftModels.size(); i++) {
            for (VideoSubtitleDraftModel videoSubtitleDraftModel : subtitles) {
                if (!photoPartDraftModels.get(i).photoId.equals(videoSubtitleDraftModel.belongVideoId)) {
                    continue;
                }

                int start = movieController.getFilmVideo().getAlbumDidianDraftModel().getAlbumSingleDuration() * i;
                int end = start + movieController.getFilmVideo().getAlbumDidianDraftModel().getAlbumSingleDuration() - 1;
                videoSubtitleDraftModel.start = String.valueOf(start);
                videoSubtitleDraftModel.end = String.valueOf(end);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Keeps the bar's current seconds, so that applyProgress can later bring that value back.
     */
    public void saveProgress() {
        progressSeconds = seekBar.getProgress();
    }

    /**
     * Restores the saved seconds to the bar and then repeats the whole apply sequence, for example
     * 4 becomes 4000 ms, and the subtitles and player are refreshed in the same order as after a
     * drag.
     */
    public void applyProgress() {
        seekBar.setProgress(progressSeconds);
        movieController.setSingleDuration(progressSeconds * 1000);
        // 更新字幕的时间段
        updateSubtitleTimes();
        player.setData(movieController.getFilmVideo());
    }
}
