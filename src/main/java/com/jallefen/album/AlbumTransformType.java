/*
 * Source-only int constants naming the motion applied at one position, returned by
 * AlbumTheme.getSingleEffect.
 */
package com.jallefen.album;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlbumTransformType {
    int Null = 0;
    int ZoomIn = 1;
    int ZoomOut = 2;
    int MoveRight = 3;
    int MoveLeft = 4;
    int MoveTop = 5;
    int MoveBottom = 6;
}
