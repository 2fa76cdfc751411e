/*
 * A plain PopupWindow that takes its content view and size, with no behavior of its own.
 */
package com.solmedex.common.view;

import android.view.View;
import android.widget.PopupWindow;

public class CommonPopupWindow extends PopupWindow {
    public CommonPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
