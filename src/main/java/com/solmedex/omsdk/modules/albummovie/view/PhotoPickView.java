package com.solmedex.omsdk.modules.albummovie.view;

/**
 * View side of the photo pick presenters: the same calls as photo management.
 */
public interface PhotoPickView extends AlbumPictureMgrView {
}
