/*
 * Shows or hides the soft keyboard for a given EditText through the InputMethodManager system
 * service.
 */
package com.solmedex.omsdk.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {


    public static void openKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.
                INPUT_METHOD_SERVICE);
        // Hiding uses the EditText's window token, so the view must be attached to a window; flag
        // 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
