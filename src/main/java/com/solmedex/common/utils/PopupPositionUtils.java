/*
 * Works out where to place a popup view relative to an anchor view, in screen pixels. The popup
 * opens below the anchor when it fits and above it otherwise. computePopupPosition measures the
 * popup, reads the anchor position and screen size through getScreenSize, and offsets the result
 * by 10dp using dpToPx.
 */
package com.solmedex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class PopupPositionUtils {

    /**
     * 计算popup在屏幕上的合适位置
     *
     * @param v  锚点view对象
     * @param pw 待计算的popupWindow
     * @return 返回一个数组, 第一个坐标是popup的左上角的x的坐标, 第二个坐标是popup的左上角y的坐标, 第三个是的popup的orientation
     */
    public static int[] computePopupPosition(View v, View pw, boolean isLeft, Activity context) {
        int[] location = new int[2];
        int orientation; //默认popupWindow弹到锚点的下方, 即orientation=1
        int[] result = new int[3];
        v.getLocationOnScreen(location);

        int anchorHeight = v.getHeight(); //获取锚点view的高度
        final int screenHeight = getScreenSize(context)[1]; // 获取屏幕的高度
        int screenWidth = getScreenSize(context)[0]; //获取屏幕的宽度
        // The popup is measured with unspecified constraints, so its natural size is used.
        pw.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); // 测量popupWindow
        final int h = pw.getMeasuredHeight(); //popupWindow的高度
        final int w = pw.getMeasuredWidth(); //popupWindow的宽度

        //orientation=0表示从锚点view向上弹出popupWindow, orientation=1表示从锚点view向下弹出popupWindow
        //do judge -- 判断popupWindow的弹出方式
        final boolean onBottom = screenHeight - location[1] - anchorHeight >= h;
        // The popup opens downward only when the space below the anchor (screen height minus
        // anchor top minus anchor height) is at least the popup height. On a 1920 px screen, an
        // anchor at y 1500 with height 100 leaves 320 px, so a 400 px popup opens upward.
        if (!onBottom) { //底部位置不够了, 就向上弹
            orientation = 0;
        } else { //底部还有位置, 向下弹
            orientation = 1;
        }

        if (orientation == 0) { //表示为向上弹出popupwindow
            // x always right-aligns the popup with the screen edge. Upward, y overlaps the anchor
            // by 10dp, for example 1500 - 400 + 30 = 1130 at density 3.
            result[0] = screenWidth - w;
            result[1] = location[1] - h + dpToPx(v.getContext(), 10f);
            result[2] = 0;
        } else { //表示向下弹出popupWindow
            result[0] = screenWidth - w;
            // Downward, y starts 10dp above the anchor's bottom edge.
            result[1] = location[1] + anchorHeight - dpToPx(v.getContext(), 10f);
            result[2] = 1;
        }
        return result;
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context context对象
     * @return 返回int[], result[0]为width, result[1]是height
     */
    public static int[] getScreenSize(Activity context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10dp at density 2.625 gives 26.25 + 0.5, which
        // truncates to 26.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
