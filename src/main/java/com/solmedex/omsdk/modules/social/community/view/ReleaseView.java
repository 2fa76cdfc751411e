/*
 * UI operations the draft presenter calls back into: context, toast, error, refresh, content text,
 * and chosen item count with first type.
 */
package com.solmedex.omsdk.modules.social.community.view;

import android.content.Context;

public interface ReleaseView {
    Context getContext();
    void showToast(String message);
    void showError(String error);
    void onDataChanged();
    void refresh();
    void setContentText(String content);
    void updateChooseItems(int size,int type);
}
