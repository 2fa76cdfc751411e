/*
 * Holds one picture layer of a poster: its position, scale, rotation, filter id and image path,
 * which toJson writes out and the drawing code reads back. syncDataFromUI copies the on-screen
 * state from movable into output-sized string fields and keeps the view's bitmap.
 * initCombineDrawMatrix and doDraw then use either that bitmap or one decoded from url. A bitmap
 * decoded from url is recycled after each draw, while one taken from the view is left alone.
 */
package com.jallefen.poster.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.jallefen.utils.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PosterPicElement extends PosterElement implements Serializable {

    public String url;
    public String filter;//滤镜ID

    /**
     * bitmap is what the next draw uses, and viewBitmap is the one borrowed from the on-screen
     * view. Both are transient, so a deserialized element starts with neither and falls back to
     * decoding url.
     */
    transient Bitmap bitmap;
    transient Bitmap viewBitmap;

    private static final Paint mDrawBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PosterPicElement() {
    }

    /**
     * LinkedHashMap keeps the keys in this order. The theme parser reads any type other than
     * "font" back as a picture, so "pic" round-trips.
     */
    public JSONObject toJson(){
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("elementId",this.elementId);
        params.put("type","pic");
        params.put("locationX",this.locationX);
        params.put("locationY",this.locationY);
        params.put("scaleX",this.scaleX);
        params.put("scaleY",this.scaleY);
        params.put("rotation",this.rotation);
        params.put("layerIndex",this.layerIndex);
        params.put("filter",this.filter);
        params.put("initWidth",this.initWidth);
        params.put("initHeight",this.initHeight);
        params.put("url",this.url);

        return new JSONObject(params);
    }

    public boolean isExist(){
        return !TextUtils.isEmpty(url) && new File(url).exists();
    }

    @Override
    public void doDraw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(),0,0,mDrawBitmapPaint);

        releaseBitmap();
    }

    /**
     * Prefers viewBitmap, and decodes from url only when it is null. When bitmap is set and
     * viewBitmap is null, bitmap != viewBitmap holds, so in that case each call decodes the file
     * again.
     */
    private Bitmap getBitmap() {
        if(bitmap == null || bitmap != viewBitmap){
            bitmap = viewBitmap;
            if(bitmap == null){
                bitmap = ImageUtil.loadBigPictureFromPath(url);
            }
        }
        Log.i("PicElement", "add pic PosterElement width:" + bitmap.getWidth() +
                " height:" + bitmap.getHeight() + " viewBitmap:" + viewBitmap);
        return bitmap;
    }

    /**
     * Recycles only a bitmap this element decoded itself; one borrowed from the view is left for
     * the view.
     */
    private void releaseBitmap() {
        if(viewBitmap == null && bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void syncDataFromUI() {
        if(movable != null){
            PointF pointF = movable.getMappedCenterPoint();
            // Factor from sketchpad pixels to output pixels. For example, an output height of 1920
            // over a 960-high sketchpad gives 2, so a center at (300, 400) is stored as "600.0"
            // and "800.0".
            float scale = (float)Poster.POSTER_OUTPUT_HEIGHT / movable.sketchpadHeight;
            this.locationX = pointF.x * scale + "";
            this.locationY = pointF.y * scale + "";
            this.scaleX = movable.getCurrentScale() * scale + "";
            this.scaleY = movable.getCurrentScale() * scale + "";
            // Brings the angle into the 0–360 range: -30 becomes 330 and 370 becomes 10.
            float angle = movable.getCurrentAngle();
            if (angle < 0) {
                angle += 360;
            } else if (angle >= 360) {
                angle = angle % 360;
            }
            this.rotation = angle + "";//全部转到0-360度的区间中
            this.viewBitmap = movable.getBitmap();
        }
    }

    @Override
    protected void initCombineDrawMatrix() {
        Log.i("PicElement","initCombineDrawMatrix layerIndex：" + layerIndex);
        if("0".equals(layerIndex)){
            super.initCombineDrawMatrix();
        }else{
            Log.i("PicElement","initCombineDrawMatrix my self init");
            if(this.combineDrawMatrix == null){
                this.combineDrawMatrix = new Matrix();
            }else {
                this.combineDrawMatrix.reset();
            }

            int sWidth = getBitmap().getWidth();
            int sHeight = getBitmap().getHeight();
            // These are integer halves, so a 201-wide bitmap gives 100.
            float centerX = sWidth / 2;
            float centerY = sHeight / 2;

            float transX = Float.parseFloat(this.locationX);
            float transY = Float.parseFloat(this.locationY);

            float currentScaleX = Float.parseFloat(this.scaleX);
            float currentScaleY = Float.parseFloat(this.scaleY);

            float currentAngle = Float.parseFloat(this.rotation);

            Log.i("PicElement","PosterPicElement"
                    +" width:"+ sWidth
                    +" height:" + sHeight
                    + " value:" + toString()
                    + "   scale:::" + (movable != null ? movable.getCurrentScale() : null));

            combineDrawMatrix.postRotate(currentAngle, centerX, centerY);
            combineDrawMatrix.postScale(currentScaleX, currentScaleY, centerX, centerY);
            // Rotating and scaling about the center leave it in place, so this shift alone lands
            // it at the location. For example, a 200x100 bitmap at (500, 400) has its center (100,
            // 50) moved by (400, 350).
            combineDrawMatrix.postTranslate(transX - centerX, transY - centerY);
        }

    }
}
