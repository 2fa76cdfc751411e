/*
 * Renders album frames into the default framebuffer with two CGEAlbumRenderer instances sized to
 * the view. The primary draws the current image, and during a transition the second prepares the
 * next image so the primary can blend it in. setAlbumTheme stores each image's transform and
 * transition types from the theme, sets a filter on one renderer and keeps the theme for per-frame
 * sticker lookup. drawImage, transDrawImage and drawSoundReading each update, process, overlay and
 * render one frame with GLES20 calls, so they need a current GL context on the calling thread.
 */
package com.jallefen.combine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.Log;

import com.solmedex.common.constant.VideoCodecs;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;
import com.jallefen.soundReading.SoundReadingParam;

import java.nio.IntBuffer;

import org.wysaid.nativePort.CGEAlbumRenderer;

public class AlbumOutputSurface {

    private static final String LOG_TAG = "AlbumOutputSurface";

    /**
     * Defaults come from VideoCodecs, but the constructor always overwrites them with its
     * arguments.
     */
    private int mViewWidth = VideoCodecs.currentWidth, mViewHeight = VideoCodecs.currentHeight;

    private CGEAlbumRenderer mAlbumRenderer;

    /**
     * Second renderer, used only for the incoming image of a transition and, when isAfterRenderer
     * is true, for its filter.
     */
    private CGEAlbumRenderer mTransAlbumRenderer;

    public AlbumOutputSurface(int viewWidth, int viewHeight) {
        setup(viewWidth, viewHeight);
    }

    private void setup(int viewWidth, int viewHeight) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;

        mAlbumRenderer = new CGEAlbumRenderer();
        mAlbumRenderer.init(mViewWidth, mViewHeight, mViewWidth, mViewHeight);

        mTransAlbumRenderer = new CGEAlbumRenderer();
        mTransAlbumRenderer.init(mViewWidth, mViewHeight, mViewWidth, mViewHeight);
    }


    /**
     * Nulls the renderers after releasing them; the draw methods test for null and then log and
     * return.
     */
    public void release() {
        mAlbumRenderer.release();
        mAlbumRenderer = null;
        mTransAlbumRenderer.release();
        mTransAlbumRenderer = null;
    }

    boolean hasDraw = false;
    static int value = 0;


    // 转场
    public void transDrawImage(AlbumImageParam albumImageParam1, AlbumImageParam albumImageParam2, float trasValue, int progress) {
        // A texture id of -1 means the image has no texture, so the frame is skipped and nothing
        // is drawn.
        int texId = albumImageParam1.getCombineImageTexID();
        if (texId == -1) {
            Log.e(LOG_TAG, "transDrawImage onDrawFrame texId = -1");
            return;
        }
        if (mAlbumRenderer == null) {
            Log.e(LOG_TAG, "onDrawFrame mAlbumRenderer null");
            return;
        }

        //两张图片混合合成

        mAlbumRenderer.setBlurLeftTopRatio(albumImageParam1.getLeftRatio(), albumImageParam1.getTopRatio());

        // The outgoing image goes through the usual per-image steps: blur offset, new texture,
        // processing, then its transform at the current percent.
        mAlbumRenderer.update(texId);

        mAlbumRenderer.runProc();
        mAlbumRenderer.transform(albumImageParam1.getmTransformType(), albumImageParam1.getTransformPercent());

        int texId2 = albumImageParam2.getCombineImageTexID();
        if (texId2 == -1) {
            Log.e(LOG_TAG, "onDrawFrame texId2 = -1");
            // Returning here leaves the outgoing image processed but never rendered, so this frame
            // draws nothing.
            return;
        }
        if (mTransAlbumRenderer == null) {
            Log.e(LOG_TAG, "onDrawFrame mAlbumRenderer null");
            return;
        }


        mTransAlbumRenderer.setBlurLeftTopRatio(albumImageParam2.getLeftRatio(), albumImageParam2.getTopRatio());
        mTransAlbumRenderer.update(texId2);

        // Only this renderer's processed texture id is kept; it is the blend source for the
        // transition.
        int imgId = mTransAlbumRenderer.runProc();

        // The incoming image is transformed at its initial value rather than its current percent.
        mTransAlbumRenderer.transform(albumImageParam2.getmTransformType(), albumImageParam2.getInitTransValue());

        // If processing gave no texture, the outgoing image is drawn alone without the transition.
        if (imgId != -1) {
            Log.e(LOG_TAG, "===albumImageParam.getTransitionType():" + albumImageParam1.getTransitionType() + " transPercent:" + trasValue + " blendTexID:" + imgId);
            // trasValue is the blend amount for the transition type that setAlbumTheme stored on
            // the outgoing image.
            mAlbumRenderer.trans(albumImageParam1.getTransitionType(), trasValue, imgId);
        }

        if (theme != null) {
            // The theme picks a sticker by progress; -1 means none for this frame.
            int sTId = theme.getStickerID(progress);
            if (sTId != -1) {
                mAlbumRenderer.stick(sTId);
            }
        }

        // Targets the window surface (framebuffer 0) and clears it before the renderer draws with
        // blending on.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glEnable(GLES20.GL_BLEND);
        mAlbumRenderer.render(0, 0, mViewWidth, mViewHeight);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private Bitmap takeShot() {
        int imgWidth = mViewWidth;
        int imgHeight = mViewHeight;
        int width = mViewWidth;
        int height = mViewHeight;
        IntBuffer ib = IntBuffer.allocate(width * height);
        // glReadPixels returns rows from the bottom of the framebuffer upward, while a Bitmap
        // starts at the top, hence the flip below.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(ib);

        Bitmap b2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 上下翻转 glReadPixels 读出的图像
        Canvas canvas = new Canvas(b2);
        Matrix matrix = new Matrix();
        // Translating by -h/2, mirroring and translating back maps row y to h - y; e.g. with
        // height 100, row 0 goes to -50, then 50, then 100, and row 100 ends at 0.
        matrix.setTranslate(0, -height / 2.0f);
        matrix.postScale(1, -1);
        matrix.postTranslate(0, height / 2.0f);
        canvas.drawBitmap(result, matrix, null);
        // Only the unflipped copy is recycled; the returned bitmap belongs to the caller.
        result.recycle();
        return b2;
    }

    public void setAlbumTheme(AlbumTheme albumTheme, final AlbumImageParam albumImageParam, int paramIndex, boolean isAfterRenderer) {
        if (albumTheme == null || albumImageParam == null) {
            return;
        }
        this.theme = albumTheme;
        // Types are looked up by paramIndex and stored on the param, where drawImage and
        // transDrawImage read them back.
        int transformType = albumTheme.getSingleEffect(paramIndex);
        albumImageParam.setTransformType(transformType);

        int transitionType = albumTheme.getTransType(paramIndex);
        albumImageParam.setTransitionType(transitionType);

        String filter = albumTheme.getFilter(paramIndex);
        // isAfterRenderer picks the renderer that gets the filter: the second one, which
        // transDrawImage uses for the incoming image, or else the primary.
        if (isAfterRenderer) {
            if (mTransAlbumRenderer != null) {
                mTransAlbumRenderer.setFilterWidthConfig(filter);
            }
        } else {
            if (mAlbumRenderer != null) {
                mAlbumRenderer.setFilterWidthConfig(filter);
            }
        }

        Log.d(LOG_TAG, "UpdateTheme paramIndex:" + paramIndex + " isAfterRenderer:" + isAfterRenderer + " transformType:" + transformType + " transitionType:" + transitionType + " filter:" + filter);
    }

    private AlbumTheme theme;

    public void drawImage(AlbumImageParam albumImageParam, int progress) {
        int texId = albumImageParam.getCombineImageTexID();
        if (texId == -1) {
            Log.e(LOG_TAG, "onDrawFrame texId = -1");
            return;
        }
        if (mAlbumRenderer == null) {
            Log.e(LOG_TAG, "onDrawFrame mAlbumRenderer null");
            return;
        }

        mAlbumRenderer.setBlurLeftTopRatio(albumImageParam.getLeftRatio(), albumImageParam.getTopRatio());

        mAlbumRenderer.update(texId);

        mAlbumRenderer.runProc();

        mAlbumRenderer.transform(albumImageParam.getmTransformType(), albumImageParam.getTransformPercent());

        if (theme != null) {
            int sTId = theme.getStickerID(progress);
            Log.d("Output", "---stickerTexID:" + sTId + " progress：" + progress);
            if (sTId != -1) {
                mAlbumRenderer.stick(sTId);
            }
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glEnable(GLES20.GL_BLEND);
        mAlbumRenderer.render(0, 0, mViewWidth, mViewHeight);
        GLES20.glDisable(GLES20.GL_BLEND);
        if (value > 5) {
            hasDraw = false;
        } else {
            hasDraw = true;
        }
    }

    boolean isOpenBlur = false;

    public void openBlur(boolean isOpen) {
        // Repeated calls with the same value are ignored, and the flag is stored even after the
        // renderer is released.
        if (isOpen == isOpenBlur) {
            return;
        }
        if (mAlbumRenderer != null) {
            mAlbumRenderer.openBlur(isOpen);
        }
        this.isOpenBlur = isOpen;
    }

    private float pi = 3.1415925f;
    private float rotateValue = 0.0f;

    public void drawSoundReading(SoundReadingParam soundReadingParam) {
        int texId = soundReadingParam.getCoverTexID();
        if (texId == -1) {
            Log.e(LOG_TAG, "onDrawFrame texId = -1");
            return;
        }
        if (mAlbumRenderer == null) {
            Log.e(LOG_TAG, "onDrawFrame mAlbumRenderer null");
            return;
        }

        // rotateValue is in degrees and is turned into radians here; after 180 calls it is 90,
        // about 1.571 radians.
        mAlbumRenderer.setRenderRotation(rotateValue * pi / 180f);
        mAlbumRenderer.update(texId);

        mAlbumRenderer.runProc();
        // The rotation applies only to processing the cover and is reset before the pointer
        // sticker is added.
        mAlbumRenderer.setRenderRotation(0f);
        mAlbumRenderer.stick(soundReadingParam.getPointerStickTexID());

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Draws into a centered square as tall as the view, e.g. 1280 x 720 gives x offset 280 and
        // a 720 x 720 area; a view taller than it is wide gives a negative offset.
        mAlbumRenderer.render((mViewWidth - mViewHeight) / 2, 0, mViewHeight, mViewHeight);
        GLES20.glDisable(GLES20.GL_BLEND);

        // Advances half a degree per call, so the speed follows the frame rate; the value is never
        // wrapped.
        rotateValue += 0.5f;
    }
}
