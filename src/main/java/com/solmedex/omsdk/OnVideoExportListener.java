/*
 * Callback reporting whether an export succeeded through one flag.
 */
package com.solmedex.omsdk;

public interface OnVideoExportListener {
    void onDone(boolean success);
}
