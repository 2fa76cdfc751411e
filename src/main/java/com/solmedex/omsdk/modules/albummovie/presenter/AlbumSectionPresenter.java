/*
 * Holds the state of an album section screen together with the view it drives. That state is the
 * selected photos, pending bgsound and voiceover strings, the current section and two section
 * keys. The only method is the constructor.
 */
package com.solmedex.omsdk.modules.albummovie.presenter;

import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumSectionContract;
import com.solmedex.omsdk.modules.albummovie.view.AlbumMovieContract;

import java.util.ArrayList;
import java.util.List;

public class AlbumSectionPresenter implements AlbumSectionContract{
    private List<Photo> selectedPhotos = new ArrayList<>();
    private String pendingBgsound = "";
    private String pendingVoiceover = "";
    private String currentSection = "";

    private String[] sectionKeys = {"bgsound", "voiceover"};

    private AlbumMovieContract sectionView;

    public AlbumSectionPresenter(AlbumMovieContract view) {
        this.sectionView = view;
    }
}
