/*
 * Operations a host activity offers poster fragments. The two enums choose the bottom-bar mode and
 * the fragment to show, and the remaining methods apply themes, change or remove poster elements
 * by id, and refresh or show and hide the editor's views.
 */
package com.solmedex.omsdk.modules.poster;

import com.jallefen.poster.model.PosterTheme;

public interface IMainPosterOpListener {

    enum EnumBottmType {
        typeNone,
        typeAdd,
        typeEditPic,
        typeEditFont,
        typeEditFontTypeFace,
        typeEditFontStyle,
    }

    enum EnumPosterFragment {
        editTextFragment,
        editFragment,
        saveFragment,
        stencilListFragment,
    }

    void setBottomType(EnumBottmType type);

    void showFragment2(EnumPosterFragment fragmentType);

    void applyTheme(PosterTheme curTheme);

    void removePosterElement(String id);

    void setTextContent(String content, String elementId);

    PosterEditor getPosterView();

    void clearEdit();

    void refreshView();

    void showBottomBar();

    void hideBottomBar();
}
