/*
 * Keeps at most one loading dialog through a process-wide singleton. Each show first dismisses the
 * previous dialog, then inflates the loading layout with the message and shows a new Dialog on the
 * given context. The cancelable field is only the default for the two-argument show.
 * setOnCancelListener reaches only the dialog showing at that moment, so it has to be called after
 * show.
 */
package com.solmedex.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solmedex.omsdk.R;

/**
 * One loading dialog at a time, shared by every screen. show replaces a dialog still open.
 */
public class LoadingDialogManager {
    private static final LoadingDialogManager instance = new LoadingDialogManager();
    private Dialog dialog;
    private boolean cancelable = true;

    public static LoadingDialogManager getInstance() {
        return instance;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show(Context context, String message) {
        show(context, message, cancelable);
    }

    public void show(Context context, String message, boolean cancelable) {
        // Dismissing first keeps the single dialog field pointing at the one visible dialog.
        dismiss();
        View view = View.inflate(context, R.layout.core_dialog_loading, null);
        ((TextView) view.findViewById(R.id.core_loading_text)).setText(message);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /** Applies to the dialog now showing. */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window's activity is already gone
            }
        }
        // The field is cleared even when the dialog was not showing, so setOnCancelListener does
        // nothing until the next show.
        dialog = null;
    }
}
