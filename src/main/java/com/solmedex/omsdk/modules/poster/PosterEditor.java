/*
 * Declares what a poster editor offers over one Poster: replacing the poster and its theme, and
 * adding picture and text elements. Elements are then looked up, removed and restyled by their
 * string id, and the background picture can be read or replaced. PosterEditorImpl is the shown
 * implementation. There, id lookups ignore case and the background is the picture element at layer
 * index 0, so callers should keep ids unique regardless of case.
 */
package com.solmedex.omsdk.modules.poster;

import com.solmedex.yytext.movable.Movable;
import com.jallefen.poster.model.Poster;
import com.jallefen.poster.model.PosterElement;
import com.jallefen.poster.model.PosterTheme;

public interface PosterEditor {
    boolean isEmpty();
    boolean hasPoster();
    boolean isEditing();
    void setEditing(boolean editing);
    String getPosterId();
    void setPoster(Poster poster);
    Poster getPoster();
    void setTheme(PosterTheme theme);
    String addPicElement(String url,int initWidth,int initHeight);
    void updatePicElement(String url,String elementId,int initWidth,int initHeight);
    String addTextElement(String text,Movable movable);
    PosterElement getElement(String elementId);
    void removeElement(String elementId);
    String getBackgroundUrl();
    boolean isBackgroundEmpty();
    void setBackgroundUrl(String url);
    /**
     * In PosterEditorImpl both addElement and appendElement make the same Poster.addElement call,
     * so any ordering difference must come from Poster itself.
     */
    void addElement(PosterElement element);
    void appendElement(PosterElement element);
    void setElementMovable(String elementId, Movable movable);
    void setFontColor(String elementId,String color);
    void setFontSize(String elementId,String fontSize);
    void setFontType(String elementId,String fontType);
}
