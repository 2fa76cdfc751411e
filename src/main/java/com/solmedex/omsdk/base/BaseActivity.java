/*
 * Routes the common base activity's toast hooks to the shared loading dialog, so showToast shows a
 * dialog on the inherited activity that cannot be cancelled and that stays until dismissToast.
 */
package com.solmedex.omsdk.base;

import com.solmedex.common.utils.LoadingDialogManager;

public abstract class BaseActivity extends com.solmedex.common.base.BaseActivity{

    @Override
    public void showToast(String message) {
        LoadingDialogManager.getInstance().setCancelable(false);
        LoadingDialogManager.getInstance().show(activity,message);
    }

    @Override
    public void dismissToast() {
        LoadingDialogManager.getInstance().dismiss();
    }
}
