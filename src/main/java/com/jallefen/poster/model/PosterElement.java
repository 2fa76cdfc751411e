/*
 * Base for drawable poster items. Transform values are kept as strings, so they go to and from
 * JSON unchanged. syncDataFromUI copies the transform of an attached Movable into output-space
 * values, and combineDraw turns those strings into a cached Matrix and draws the subclass content
 * through it.
 */
package com.jallefen.poster.model;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.solmedex.yytext.movable.Movable;

import java.io.Serializable;
import java.util.UUID;

public abstract class PosterElement implements Serializable {
    public String type;
    public String locationX = "0";
    public String locationY = "0";
    public String scaleX = "1.0";
    public String scaleY = "1.0";
    public String rotation = "0";
    public String layerIndex;
    /**
     * Each new element gets a random id, which parsing overwrites with the stored one.
     */
    public String elementId = UUID.randomUUID().toString();
    public int initWidth;
    public int initHeight;

    public transient Movable movable;

    /**
     * Cache for the parsed layerIndex; -1 means not parsed yet. Once set, later changes to
     * layerIndex are not seen.
     */
    private int layer = -1;

    protected transient Matrix combineDrawMatrix;

    public PosterElement() {
        locationX = "0";
        locationY = "0";
        scaleX = "1";
        scaleY = "1";
        rotation = "0";
    }

    public void syncDataFromUI() {
        if (movable != null) {
            PointF mvCenterPoint = movable.getMappedCenterPoint();
            // For example, a sketchpad 640 px high gives a ratio of 2.0, so a centre at (100, 200)
            // is stored as (200, 400).
            float ratio = (float)(Poster.POSTER_OUTPUT_HEIGHT) / movable.sketchpadHeight;
            RectF mvBound = movable.getMappedBound();
            Log.i("PosTrack", "syncDataFromUI " + "vw:" + movable.sketchpadWidth + " vh:" + movable.sketchpadHeight + " ratio:" + ratio + " mvCenter:" + mvCenterPoint + " bound:" + mvBound + " matrix:" + movable.getMatrix());
            locationX = (mvCenterPoint.x * ratio) + "";
            locationY = (mvCenterPoint.y * ratio) + "";

            // Scale is multiplied by the same ratio, so it maps sketchpad units to output pixels.
            scaleX = (movable.getCurrentScaleX() * ratio) + "";
            scaleY = (movable.getCurrentScaleY() * ratio) + "";

            float curAngle = movable.getCurrentAngle();
            // Normalizes the angle into [0, 360): -30 becomes 330 and 370 becomes 10.
            if (curAngle < 0) {
                curAngle = 360 + curAngle;
            } else if (curAngle >= 360) {
                curAngle = (curAngle % 360);
            }
            rotation = curAngle + "";
        }
    }

    public int layer() {
        // Parsed once; a non-numeric layerIndex throws NumberFormatException.
        if (layer == -1) {
            layer = Integer.parseInt(layerIndex);
        }
        return layer;
    }

    public void combineDraw(Canvas canvas) {
        initCombineDrawMatrix();
        if (isNeedConcatMatrix()) {
            // save and restore keep this element's matrix from affecting later draws on the shared
            // canvas.
            canvas.save();
            canvas.concat(combineDrawMatrix);
        }
        doDraw(canvas);
        if (isNeedConcatMatrix()) {
            canvas.restore();
        }
    }

    /**
     * 由UI层提供的数据转换为画布合成时的数据
     */
    protected void initCombineDrawMatrix() {
        // The matrix is built once, so edits to location, scale or rotation after the first draw
        // are not picked up.
        if (combineDrawMatrix != null) {
            return;
        }

        float x = Float.parseFloat(locationX);
        float y = Float.parseFloat(locationY);
        float sx = Float.parseFloat(scaleX);
        float sy = Float.parseFloat(scaleY);
        float ra = Float.parseFloat(rotation);
        combineDrawMatrix = new Matrix();
        // Rotation and scale both pivot on the origin, and then the result is shifted by (x, y).
        combineDrawMatrix.postRotate(ra);
        // Example: with rotation 90, scale 2 and location (100, 50), the point (1, 0) rotates to
        // (0, 1), scales to (0, 2) and moves to (100, 52).
        combineDrawMatrix.postScale(sx, sy);
        combineDrawMatrix.postTranslate(x, y);
    }

    public String toString() {
        return " type:" + type + " locationX:" + locationX + " locationY:" + locationY
                + " scaleX:" + scaleX + " scaleY:" + scaleY + " rotation:" + rotation
                + " layerIndex:" + layerIndex + " elementId:" + elementId;
    }

    protected abstract void doDraw(Canvas canvas);

    /**
     * A subclass can return false to draw in plain canvas coordinates.
     */
    protected boolean isNeedConcatMatrix() {
        return true;
    }
}
