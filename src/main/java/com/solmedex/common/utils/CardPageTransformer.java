/*
 * Gives ViewPager pages a card-turn look. Each page shrinks, fades and turns about its Y axis in
 * proportion to its distance from the centred page, and pages on the left and right turn in
 * opposite directions.
 */
package com.solmedex.common.utils;

import android.graphics.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CardPageTransformer implements ViewPager.PageTransformer {

    private Camera camera;

    public CardPageTransformer() {
        camera = new Camera();
    }

    @Override
    public void transformPage(View view, float position) {

        int rotateY = -30;

        int width =  view.getWidth();
        int height = view.getHeight();

        int centerX = width / 2;
        int centerY = height / 2;

        // Scale and alpha fall linearly with distance but stop at 0.7 and 0.5. For position -0.4,
        // scale is max(0.7, 0.6) = 0.7, alpha is 0.6 and rotation is -12 degrees.
        float scale = Math.max(0.7f, 1 - Math.abs(position));
        float alpha = Math.max(0.5f, 1 - Math.abs(position));
        float rotation = rotateY * Math.abs(position);
        if (position < -1) {
            // 完全移出左侧的页面不做处理
        } else if(position < 0) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(rotation);
            view.setAlpha(alpha);

        } else if(position >= 0 && position < 1) {
            // Right-hand pages use -rotation, so position 0.4 turns +12 degrees, the opposite way
            // from position -0.4.
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(-rotation);
            view.setAlpha(alpha);

        } else if(position >= 1) {
            // Past one page to the right the rotation keeps growing while scale and alpha stay at
            // their floors. For example, position 2 gives a Y rotation of 60 degrees.
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationY(-rotation);
            view.setAlpha(alpha);
        }
    }
}
