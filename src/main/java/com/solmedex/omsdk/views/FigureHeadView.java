/*
 * Shows a picture cropped to a mask shape and lets the user move, rotate and pinch-scale the
 * picture inside it. The picture is drawn with imageMatrix, which the three gesture detectors
 * change. The mask is drawn with maskMatrix, which fitMask computes on the first draw after each
 * mask change. Drawing happens in an offscreen layer where SRC_IN keeps only the picture pixels
 * that fall on the mask. While a finger is down, the mask is swapped for a plain black, view-sized
 * bitmap at reduced alpha, and a short tap is reported through FigureHeadViewListener.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.views.gesture.RotateGestureDetector;

public class FigureHeadView extends View {
    private Bitmap resourceBitmap;

    /**
     * maskBitmap is the shape being drawn; savedMask holds it while a press shows blackMask, which
     * is built once and reused.
     */
    private Bitmap maskBitmap,
            savedMask,
            blackMask;
    private PorterDuffXfermode xfermode; //图片混合模式
    private Paint paint;
    private Context context;

    private Matrix imageMatrix, maskMatrix;

    private RotateGestureDetector rotateDetector;
    private com.solmedex.omsdk.views.gesture.ScaleGestureDetector2 moveDetector;
    private ScaleGestureDetector scaleDetector;
    private FigureHeadViewListener listener;

    private PointF maskOffsetXL = new PointF(-225, -220);
    private PointF maskOffsetL = new PointF(-133, -148);
    private PointF maskOffsetM = new PointF(-93, -108);
    private PointF maskOffsetS = new PointF(-45, -75);
    private PointF maskOffsetXS = new PointF(-70, -70);
    private PointF centerOffsetA = new PointF(-50, -20);
    private PointF centerOffsetB = new PointF(-50, -20);
    private PointF centerOffsetC = new PointF(-40, -10);
    /**
     * False until fitMask has run for the current mask; setBitmapMask clears it so the new mask is
     * refitted on the next draw.
     */
    private boolean maskFitted = false;
    private float maskScale = 1;
    private float[] maskOffset = new float[2];

    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a longer press.
     */
    private long touchDownTime = 0;
    private boolean pressed = false;

    public FigureHeadView(Context context) {
        this(context, null);
    }

    public FigureHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FigureHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;

        this.maskBitmap = loadAssetBitmap("custom_figure/head/none_head_mask.png");

        // 所有图片的混合都使用paint画笔画上去
        paint = new Paint();
        //初始化图片要画的平移旋转缩放值
        imageMatrix = new Matrix();
        imageMatrix.setTranslate(0, 0);

        maskMatrix = new Matrix();

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        moveDetector = new com.solmedex.omsdk.views.gesture.ScaleGestureDetector2(getContext(), new com.solmedex.omsdk.views.gesture.ScaleGestureDetector2.OnScaleGestureListener() {
            @Override
            public boolean onMove(com.solmedex.omsdk.views.gesture.ScaleGestureDetector2 detector) {
                float moveX = detector.getFocusDelta().x;
                float moveY = detector.getFocusDelta().y;
                // Translations are post-applied, so they move the picture in screen space whatever
                // rotation and scale imageMatrix already holds.
                imageMatrix.postTranslate(moveX, moveY);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onMoveBegin(com.solmedex.omsdk.views.gesture.ScaleGestureDetector2 detector) {
                return true;
            }

            @Override
            public void onMoveEnd(com.solmedex.omsdk.views.gesture.ScaleGestureDetector2 detector) {

            }
        });

        rotateDetector = new RotateGestureDetector(getContext(), new RotateGestureDetector.OnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                LogUtil.e("onRotate", "onRotate RotateGestureDetector:" + detector.getRotationDegreesDelta());

                float angle = -detector.getRotationDegreesDelta();

                // Rotating, and in onScale scaling, about the current mapped centre keeps the
                // picture in place instead of swinging it around the view origin.
                Float[] center = getImageCenter(imageMatrix);
                imageMatrix.postRotate(angle, center[0], center[1]);
                invalidate();
                return true;
            }

            @Override
            public boolean onRotateBegin(RotateGestureDetector detector) {
                LogUtil.e("onRotateBegin", "onRotateBegin RotateGestureDetector:" + detector.getRotationDegreesDelta());
                return true;
            }

            @Override
            public void onRotateEnd(RotateGestureDetector detector) {

            }
        });

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float detectorScale = detector.getScaleFactor();
                Float[] center = getImageCenter(imageMatrix);
                imageMatrix.postScale(detectorScale, detectorScale, center[0], center[1]);
                postInvalidate();

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                LogUtil.e("ScaleGestureDetector", "ScaleGestureDetector======onScaleEnd:" + getScaleX() + ":mLastScale:");
            }
        });
    }

    private void fitMask() {
        // Uses the measured size, so it has to run after measurement; onDraw is where it is
        // called.
        int maskWidth = getMeasuredWidth();
        int maskHeight = getMeasuredHeight();

        // Fits the mask's width to the view, then shrinks the scale by 0.07: a 720px view and a
        // 600px mask give 1.2 - 0.07 = 1.13.
        float scale = ((float) maskWidth / maskBitmap.getWidth()) - 0.07f;

        maskBitmap.getWidth();
        dpToPx(getContext(), 36.0F);
        maskBitmap.getHeight();
        dpToPx(getContext(), 28.0F);

        float x = maskOffsetL.x;
        float y = maskOffsetL.y;

        // The offset pair is picked by exact display density: 2 uses the XL pair, 3.5 the M pair,
        // 4 the S pair, and any other density, such as 3, the L pair.
        if (getDensity() == 2) {
            x = maskOffsetXL.x;
            y = maskOffsetXL.y;
        } else if (getDensity() == 3.5) {
            x = maskOffsetM.x;
            y = maskOffsetM.y;
        } else if (getDensity() == 4) {
            x = maskOffsetS.x;
            y = maskOffsetS.y;
        }

        LogUtil.e("retrieveMaskParams", "retrieveMaskParams scale:" + scale + ";x:" + x + ";y:" + y + ";w:" + maskWidth + ";h:" + maskHeight + ";density:" + getDensity());
        LogUtil.e("retrieveMaskParams", "retrieveMaskParams bitmapMask sacle w:" + maskBitmap.getWidth() * scale + ";h:" + maskBitmap.getHeight() * scale);

        this.maskScale = scale;
        this.maskOffset[0] = x;
        this.maskOffset[1] = y;

        // Translate first, then scale about the translated mask's centre, so the scaling does not
        // pull the mask away from the chosen offset.
        maskMatrix.setTranslate(x, y);
        maskMatrix.postScale(scale, scale, getMaskCenter(maskMatrix, maskBitmap)[0], getMaskCenter(maskMatrix, maskBitmap)[1]);

        maskFitted = true;
    }


    private Bitmap loadResourceBitmap(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setResourseId(int resId) {
        this.resourceBitmap = loadResourceBitmap(resId);
        invalidate();
    }

    public void setResourseBitmap(Bitmap bitmap) {
        this.resourceBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtil.e("init", "init with:" + getMeasuredWidth() + ";height:" + getMeasuredHeight());
        // Nothing is drawn until setResourseId or setResourseBitmap supplies a picture.
        if (resourceBitmap == null) {
            return;
        }
        if (!maskFitted) {
            this.fitMask();
        }

        // The offscreen layer makes SRC_IN compare the picture with the mask alone, not with what
        // is already on screen behind the view; restore then composites the layer.
        canvas.saveLayer(0, 0,
                getMeasuredWidth(),
                getMeasuredHeight(),
                null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // The black press mask is view-sized and drawn at the origin without maskMatrix, so during
        // a press the whole view shows the picture, dimmed by the 0.4 alpha.
        if (pressed) {
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        } else {
            canvas.drawBitmap(maskBitmap, maskMatrix, paint);
        }
        paint.setXfermode(xfermode);    //画图前必须设置混合模式,在画完后需将其置空
        canvas.drawBitmap(resourceBitmap, imageMatrix, paint);
        paint.setXfermode(null);        //画完上一个bitmap后需清空混合模式,否则其它bitmap也会被设置上混合模式
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event goes to all three detectors, so one two-finger gesture can move, rotate and
        // scale the picture at the same time.
        rotateDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);

        // getAction is compared without masking, so only the first finger down and the last finger
        // up match; extra fingers arrive as pointer actions and are skipped here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long duration = System.currentTimeMillis() - touchDownTime;
            // A tap is a release within 100 ms of the press; longer holds and drags still restore
            // the mask but do not call onTap.
            if (listener != null && duration < 100) { //100ms
                listener.onTap();
            }
            maskBitmap = savedMask;
            setAlpha(1f);
            this.pressed = false;
            this.postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressed = true;
            touchDownTime = System.currentTimeMillis();
            this.savedMask = maskBitmap;
            if (blackMask == null) {
                // Built once at the measured size of the first press and reused, so a later size
                // change does not rebuild it.
                blackMask = PictureUtil.drawableToBitmap(new ColorDrawable(Color.parseColor("#000000")), getMeasuredWidth(), getMeasuredHeight());
            }
            maskBitmap = blackMask;
            setAlpha(0.4f);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            maskBitmap = savedMask;
            setAlpha(1f);
            this.pressed = false;
            this.postInvalidate();
        }
        return true;    //true表示消费了event
    }

    public void setOnFigureHeadViewListener(FigureHeadViewListener listener) {
        this.listener = listener;
    }

    public float getMatrixScale() {
        float[] value = new float[9];
        imageMatrix.getValues(value);
        // The length of the first column equals the scale even under rotation: scale 2 rotated 90
        // degrees stores 0 and 2 there, giving sqrt(0 + 4) = 2.
        return (float) Math.sqrt(value[0] * value[0] + value[3] * value[3]);
    }

    public void setBitmapMask(Bitmap bitmap) {
        this.maskBitmap = bitmap;
        this.maskFitted = false;
        this.postInvalidate();

    }

    public Float[] getImageCenter(Matrix matrix) {
        // Without a resource bitmap, the mapped origin is used as the centre.
        RectF rectF = resourceBitmap == null ? new RectF() : new RectF(0, 0, resourceBitmap.getWidth(), resourceBitmap.getHeight());
        // mapRect returns the axis-aligned bounds of the transformed rectangle; for a rotated
        // picture their centre still equals the mapped picture centre, because the rectangle is
        // symmetric about its centre.
        matrix.mapRect(rectF);
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        return new Float[]{centerX, centerY};
    }

    public Float[] getMaskCenter(Matrix matrix, Bitmap bitmap) {
        LogUtil.e("getCenter==============getWidth:" + bitmap.getWidth() + ";getHeight:" + bitmap.getHeight());
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rectF);
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();

        return new Float[]{centerX, centerY};
    }

    /**
     * Any failure while opening or decoding yields null rather than an exception.
     */
    private Bitmap loadAssetBitmap(String assetPath) {
        AssetManager assets = this.getContext().getAssets();
        Bitmap out;
        try {
            out = BitmapFactory.decodeStream(assets.open(assetPath));
        } catch (Throwable e) {
            out = null;
        }

        return out;
    }

    public float getDensity() {
        return this.getContext().getResources().getDisplayMetrics().density;
    }

    public interface FigureHeadViewListener {
        void onTap();
    }

    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.625 is 7.875,
        // plus 0.5 gives 8.375, stored as 8.
        return (int) (value * scale + 0.5f);
    }
}
