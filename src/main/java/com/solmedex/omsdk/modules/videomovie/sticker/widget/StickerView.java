/*
 * Sticker canvas built on MovableView. All three constructors chain to the three-argument form,
 * and minSize gives subclasses a default of 3.
 */
package com.solmedex.omsdk.modules.videomovie.sticker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.solmedex.yytext.movable.MovableView;

public class StickerView extends MovableView {

    protected int minSize = 3;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
