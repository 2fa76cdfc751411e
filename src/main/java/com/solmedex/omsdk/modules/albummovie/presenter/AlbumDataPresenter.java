/*
 * Implements AlbumDataContract by holding one FilmVideoBiz and reading or writing its album draft
 * model directly. Background music is converted in both directions: it is stored in the draft's
 * own type and returned as a MusicDraftModel, with null meaning no music.
 */
package com.solmedex.omsdk.modules.albummovie.presenter;

import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.modules.albummovie.MarkerCallback;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.jallefen.album.AlbumTheme;

public class AlbumDataPresenter implements AlbumDataContract {

    private MarkerCallback presenter;

    private FilmVideoBiz filmVideo;
    public AlbumDataPresenter(MarkerCallback presenter, String filmVideoId) {
        this.presenter = presenter; 
        // Builds a new FilmVideoBiz from the id. The other constructor uses the caller's instance
        // as it is.
        this.filmVideo = new FilmVideoBiz(filmVideoId);
    }

    public AlbumDataPresenter(MarkerCallback presenter, FilmVideoBiz filmVideo) {
        this.presenter = presenter; 
        this.filmVideo = filmVideo;
    }


    @Override
    public FilmVideoBiz getFilmVideo() {
        return filmVideo;
    }

    @Override
    public String getMovieId() {
        return this.filmVideo.getMovieId();
    }

    @Override
    public void setFilmVideo(FilmVideoBiz filmVideo) {
        this.filmVideo = filmVideo;
    }

    @Override
    public AlbumDidianDraftModel getAlbumDraft() {
        return this.filmVideo.getAlbumDidianDraftModel();
    }

    @Override
    public void setTheme(AlbumTheme.AlbumThemeListItem theme) {
        // Writes into the draft's theme model, so both the album draft and its theme model must be
        // non-null.
        getAlbumDraft().albumThemeDraftModel.setTheme(theme);
    }

    @Override
    public void setBgMusic(MusicDraftModel model) {
        // Null clears the stored music; any other model is stored in converted form.
        if(null == model) {
            filmVideo.getAlbumDidianDraftModel().bgMusic = null;
        }
        else {
            filmVideo.getAlbumDidianDraftModel().bgMusic = model.toVideoBgMusicDraftModel();
        }
    }

    @Override
    public MusicDraftModel getBgMusic() {
        // Returns null when no music is set, and otherwise the stored music converted back to a
        // MusicDraftModel.
        if(filmVideo.getAlbumDidianDraftModel().bgMusic == null) {
            return null;
        }
        return filmVideo.getAlbumDidianDraftModel().bgMusic.toMusicDraftModel();
    }


    @Override
    public void setSingleDuration(int singleDuration) {
        filmVideo.getAlbumDidianDraftModel().setAlbumSingleDuration(singleDuration);
    }
}
