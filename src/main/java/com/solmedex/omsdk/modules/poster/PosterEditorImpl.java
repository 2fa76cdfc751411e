/*
 * Implements PosterEditor by holding one mutable Poster and editing its element list in place.
 * Most element methods scan poster.element for the first entry whose elementId equals the given id
 * ignoring case. The picture at layer index 0 serves as the background. The constructor creates an
 * empty Poster and setPoster swaps in another, so every later call works on whichever Poster was
 * set last, and setTheme copies the theme's name and dimension onto it.
 */
package com.solmedex.omsdk.modules.poster;

import android.text.TextUtils;

import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.yytext.movable.Movable;
import com.jallefen.poster.model.Poster;
import com.jallefen.poster.model.PosterElement;
import com.jallefen.poster.model.PosterPicElement;
import com.jallefen.poster.model.PosterTextElement;
import com.jallefen.poster.model.PosterTheme;

public class PosterEditorImpl implements PosterEditor {
    /**
     * Replaced wholesale by setPoster, which may pass null; hasPoster reports whether it is
     * currently non-null.
     */
    private Poster poster;
    private PosterTheme theme;
    private PosterCallback callback;
    /**
     * Only stored and read back here; no method in this class changes its behaviour based on it.
     */
    private boolean editing = false;
    public PosterEditorImpl(PosterCallback callback){
        this.callback = callback;
        poster = new Poster();
    }

    @Override
    public boolean isEmpty() {
        return poster.isEmpty;
    }

    @Override
    public boolean hasPoster() {
        return poster != null;
    }

    @Override
    public boolean isEditing(){
        return editing;
    }

    @Override
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public void setElementMovable(String elementId, Movable movable) {
        // Goes through the Poster's own getElement, not the case-insensitive scan of this class,
        // and the element found must be non-null.
        poster.getElement(elementId).movable = movable;
    }

    @Override
    public String getPosterId(){
        return poster.id;
    }

    @Override
    public void setPoster(Poster poster){
        this.poster = poster;
    }

    @Override
    public Poster getPoster() {
        return poster;
    }

    @Override
    public void setTheme(PosterTheme theme){
        this.theme = theme;
        // Name and dimension are copied only when a poster exists; when one does, theme.url must
        // be non-null.
        if (poster != null) {
            poster.name = theme.name;
            // A theme url containing "empty" marks a blank theme: the name becomes today's date
            // string with its spaces removed, so a value with a space between date and time comes
            // out joined.
            if (theme.url.contains("empty")) {
                poster.name = DateTimeUtils.getStringToday().replace(" ", "");
            }
            poster.dimension = theme.dimension;
            // isEmpty is only ever set to true here, so applying a normal theme after a blank one
            // leaves the poster marked empty.
            if (theme.url.contains("empty")) {
                poster.isEmpty = true;
            }
        }
    }

    @Override
    public String addPicElement(String url,int initWidth,int initHeight){
        return poster.addPicElement(url,initWidth,initHeight);
    }

    @Override
    public String addTextElement(String text,Movable movable){
        return poster.addTextElement(text,movable);
    }


    @Override
    public void updatePicElement(String url, String elementId, int initWidth, int initHeight) {
        for(PosterElement poserElement : poster.element){
            if(poserElement.elementId.equalsIgnoreCase(elementId)){
                poserElement.initHeight = initHeight;
                poserElement.initWidth = initWidth;
                ((PosterPicElement)poserElement).url = url;
            }
        }
    }

    @Override
    public String getBackgroundUrl() {
        // A poster with no element list has no background; the other lookups here assume the list
        // is non-null.
        if(poster.element == null){
            return null;
        }
        for(PosterElement element : poster.element) {
            // Only a picture element counts as background, and a text element at layer "0" is
            // skipped; layerIndex must be non-null.
            if (element.layerIndex.equalsIgnoreCase("0") && element instanceof PosterPicElement) {
                return ((PosterPicElement)element).url;
            }
        }
        return null;
    }


    @Override
    public boolean isBackgroundEmpty() {
        // True both when no layer-0 picture exists and when its url is null or "".
        return TextUtils.isEmpty(getBackgroundUrl());
    }

    @Override
    public PosterElement getElement(String elementId) {
        // Returns the first element whose id matches ignoring case, or null when none does.
        for(PosterElement element : poster.element){
            if(element.elementId.equalsIgnoreCase(elementId)){
                return element;
            }
        }
        return null;
    }

    @Override
    public void removeElement(String elementId) {
        for(PosterElement element : poster.element){
            if(element.elementId.equalsIgnoreCase(elementId)){
                // Returning straight after the removal keeps the for-each iterator from advancing
                // over the changed list, which would throw ConcurrentModificationException. Only
                // the first match is removed.
                poster.element.remove(element);
                return;
            }
        }
    }

    @Override
    public void setBackgroundUrl(String url) {
        for(PosterElement element : poster.element) {
            // Parses layerIndex as an integer, unlike the string compare in getBackgroundUrl, so
            // "00" counts as background here. A non-numeric index throws NumberFormatException,
            // and the first layer-0 element must be a picture.
            if (Integer.valueOf(element.layerIndex) == 0) {
                ((PosterPicElement)element).url = url;
                return;
            }
        }
    }

    @Override
    public void addElement(PosterElement element) {
        poster.addElement(element);
    }

    @Override
    public void appendElement(PosterElement element) {
        poster.addElement(element);
    }

    @Override
    public void setFontColor(String elementId,String color){
        // The type check comes before the id check, so a picture element with the same id is
        // passed over and the scan continues. Only the first matching text element is changed, and
        // its fontStyle must be non-null.
        for(PosterElement element : poster.element) {
            if (element instanceof PosterTextElement) {
                if(element.elementId.equalsIgnoreCase(elementId)){
                    ((PosterTextElement)element).fontStyle.color = color;
                    return;
                }
            }
        }
    }

    @Override
    public void setFontSize(String elementId, String fontSize) {
        // Same search as setFontColor: first text element with a matching id, other types skipped.
        for(PosterElement element : poster.element) {
            if (element instanceof PosterTextElement) {
                if(element.elementId.equalsIgnoreCase(elementId)){
                    ((PosterTextElement)element).fontStyle.fontSize = fontSize;
                    return;
                }
            }
        }
    }

    @Override
    public void setFontType(String elementId, String fontType) {
        // Same search as setFontColor, writing the font type instead.
        for(PosterElement element : poster.element) {
            if (element instanceof PosterTextElement) {
                if(element.elementId.equalsIgnoreCase(elementId)){
                    ((PosterTextElement)element).fontStyle.fontType = fontType;
                    return;
                }
            }
        }
    }


}
