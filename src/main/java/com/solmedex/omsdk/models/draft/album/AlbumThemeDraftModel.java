/*
 * Serializable snapshot of an album theme: its four source fields plus an editable copy of its
 * font entries. toAlbumThemeDraftModel and setTheme fill it from a theme list item, copying fonts
 * only when that item already carries a parsed AlbumTheme. getTheme and toAlbumThemeListItem go
 * the other way: they re-parse the theme from isAsset, url, name and iconUrl with a Context, then
 * replace the parsed fonts with the draft's.
 */
package com.solmedex.omsdk.models.draft.album;

import android.content.Context;

import com.jallefen.album.AlbumTheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumThemeDraftModel implements Serializable {

    public boolean isAsset = true;
    public String url;
    public String name;
    public String iconUrl;

    public List<AlbumFontDraftModel> fontList;

    public static AlbumThemeDraftModel toAlbumThemeDraftModel(AlbumTheme.AlbumThemeListItem item) {
        AlbumThemeDraftModel draftModel = new AlbumThemeDraftModel();
        draftModel.isAsset = item.isAsset();
        draftModel.url = item.getUrl();
        draftModel.name = item.getName();
        draftModel.iconUrl = item.getIconUrl();
        // Starts empty, so fontList is non-null even when setTheme finds no parsed theme to copy
        // fonts from.
        draftModel.fontList = new ArrayList<>();
        // setTheme repeats the four field copies above and then adds the fonts.
        draftModel.setTheme(item);
        return draftModel;
    }

    /**
     * Replaces fontList with a new list instead of appending, copying all eleven fields of each
     * font; this is the reverse of AlbumFontDraftModel.toFontModel.
     */
    public void setFontModel(List<AlbumTheme.FontModel> fonts){
        fontList = new ArrayList<>();
        for(AlbumTheme.FontModel font : fonts){
            AlbumFontDraftModel f = new AlbumFontDraftModel();
            f.color = font.color;
            f.end = font.end;
            f.rotation = font.rotation;
            f.scale = font.scale;
            f.scaleFloat = font.scaleFloat;
            f.size = font.size;
            f.start = font.start;
            f.text = font.text;
            f.type = font.type;
            f.x = font.x;
            f.y = font.y;
            fontList.add(f);
        }
    }

    public AlbumTheme.AlbumThemeListItem toAlbumThemeListItem(Context context) {
        AlbumTheme.AlbumThemeListItem item = new AlbumTheme.AlbumThemeListItem(this.isAsset, this.url, this.name, this.iconUrl);
        AlbumTheme albumTheme = AlbumTheme.parseAlbumJson(item, context);
        // A null fontList keeps the fonts read from the theme file, while an empty list clears
        // them all.
        if (null != this.fontList) {
            List<AlbumTheme.FontModel> fontModelList = new ArrayList();
            for (AlbumFontDraftModel a : this.fontList) {
                fontModelList.add(a.toFontModel());
            }
            albumTheme.fonts.clear();
            albumTheme.fonts.addAll(fontModelList);
        }
        return item;
    }
    /**
     * Same rebuild as toAlbumThemeListItem, but this returns the parsed theme with the draft's
     * fonts in place.
     */
    public AlbumTheme getTheme(Context context){
        AlbumTheme item = AlbumTheme.parseAlbumJson(new AlbumTheme.AlbumThemeListItem(this.isAsset,this.url,this.name,this.iconUrl), context);
        if (null != this.fontList) {
            List<AlbumTheme.FontModel> fontModelList = new ArrayList();
            for (AlbumFontDraftModel a : this.fontList) {
                fontModelList.add(a.toFontModel());
            }
            item.fonts.clear();
            item.fonts.addAll(fontModelList);
        }
        return item;
    }

    public void setTheme(AlbumTheme.AlbumThemeListItem item){
        this.isAsset = item.isAsset();
        this.url = item.getUrl();
        this.name = item.getName();
        this.iconUrl = item.getIconUrl();
        // Without a parsed theme on the item, fontList is left as it was.
        if(null != item.getAlbumTheme()){
            setFontModel(item.getAlbumTheme().fonts);
        }
    }

}
