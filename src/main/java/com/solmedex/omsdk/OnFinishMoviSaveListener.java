/*
 * Callback run with a Context when a movie save finishes.
 */
package com.solmedex.omsdk;

import android.content.Context;

public interface OnFinishMoviSaveListener {
    void onFinishMoviSave(Context context);
}
