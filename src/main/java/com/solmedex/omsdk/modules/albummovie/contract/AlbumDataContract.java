/*
 * Declares the operations on an album movie's draft data: reading and replacing the film video,
 * reading its movie id and album draft, and getting or setting background music, plus setting the
 * theme and a single duration value.
 */
package com.solmedex.omsdk.modules.albummovie.contract;

import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.jallefen.album.AlbumTheme;

public interface AlbumDataContract {
    FilmVideoBiz getFilmVideo();
    void setSingleDuration(int duration);
    void setFilmVideo(FilmVideoBiz filmVideo);
    void setBgMusic(MusicDraftModel model);
    void setTheme(AlbumTheme.AlbumThemeListItem theme);
    String getMovieId();
    AlbumDidianDraftModel getAlbumDraft();
    MusicDraftModel getBgMusic();
}
