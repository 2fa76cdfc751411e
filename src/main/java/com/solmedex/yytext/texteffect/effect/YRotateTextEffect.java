/*
 * Spins text about the vertical axis. A Camera rotation is turned into the shared matrix, and each
 * rotation is wrapped in translations so it turns about the centre rather than the origin.
 * drawFrame draws the text at every stored position and advances the angle at most once per 100
 * ms, based on a shared timestamp. It then schedules its own next redraw, so the animation keeps
 * running as long as a container is attached.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class YRotateTextEffect extends TextEffect {

    Camera camera;
    float centerX;
    float centerY;

    int curYRotate = 0;

    @Override
    protected void initVariables() {
        camera = new Camera();
        camera.save();
        camera.rotateY(curYRotate);
        camera.getMatrix(matrix);
        camera.restore();
        PointF centerPoint = this.getCenterPoint();
        centerX = centerPoint.x;
        centerY = centerPoint.y;
        // The pre-translate moves the centre to the origin before rotating, and the post-translate
        // moves it back, making the centre the pivot.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    protected void animatePrepare(CharSequence animateText) {

    }

    @Override
    protected void animateStart(CharSequence animateText) {

    }
    @Override
    public void onAnimateUpdate(float currentAnimatePercent) {
        super.onAnimateUpdate(currentAnimatePercent);
    }

    @Override
    public void testUpdate() {
         updateRotate();
        if (this.mContainer != null){
            this.mContainer.invalidate();
        }
    }

    private void updateRotate(){
        // Steps by 10 degrees and allows up to 720; from 720 the next step would be 730, so it
        // wraps to 0.
        curYRotate = (curYRotate + 10) > 720 ? 0 :curYRotate + 10;

        camera.save();
        camera.rotateY(curYRotate);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-mWidth / 2, -mHeight / 2);
        matrix.postTranslate(mWidth / 2, mHeight / 2);
    }

    private long lastDrawTime = 0;

    @Override
    protected void drawFrame(Canvas canvas) {
        for (TextParams textParams : mTextList) {
            // lastDrawTime is shared across loop passes, so once one text position advances the
            // angle the others in the same frame see less than 100 ms elapsed.
            boolean swithYDegrees = false;
            if (lastDrawTime == 0){
                lastDrawTime = System.currentTimeMillis();
                swithYDegrees = true;
            }else{
                if (System.currentTimeMillis() - lastDrawTime > 100){
                    lastDrawTime = System.currentTimeMillis();
                    swithYDegrees = true;
                }
            }

            canvas.drawText(mText.toString(), textParams.startX, textParams.startY, mPaint);

            if (swithYDegrees == true){
                updateRotate();
            }
        }

        if (this.mContainer != null){
            // Asks for another frame 80 ms later. That delay is shorter than the 100 ms rotation
            // gate, so some frames redraw without turning.
            this.mContainer.postInvalidateDelayed(80);
        }
    }
}
