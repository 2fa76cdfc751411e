/*
 * Serializable copy of one theme text entry with its timing, position, rotation, scale, color,
 * type and size; toFontModel turns it back into an AlbumTheme.FontModel.
 */
package com.solmedex.omsdk.models.draft.album;

import com.jallefen.album.AlbumTheme;

import java.io.Serializable;

public class AlbumFontDraftModel implements Serializable {

    public String text;
    public int start;
    public int end;
    public int x;
    public int y;
    public float rotation;
    public String scale;
    public String color;
    public int type;
    public int size;
    public float scaleFloat;

    /**
     * Copies all eleven fields, so a font copied in by AlbumThemeDraftModel.setFontModel and
     * converted back here comes out unchanged.
     */
    public AlbumTheme.FontModel toFontModel(){
        AlbumTheme.FontModel f = new AlbumTheme.FontModel();
        f.text = this.text;
        f.start = this.start;
        f.end = this.end;
        f.x = this.x;
        f.y = this.y;
        f.rotation = this.rotation;
        f.scale = this.scale;
        f.color = this.color;
        f.type = this.type;
        f.size = this.size;
        f.scaleFloat = this.scaleFloat;
        return f;
    }

}
