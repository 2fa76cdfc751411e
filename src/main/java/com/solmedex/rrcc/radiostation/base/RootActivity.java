/*
 * Abstract generic base for radio-station activities, adding nothing to BaseActivity.
 */
package com.solmedex.rrcc.radiostation.base;

import com.solmedex.omsdk.base.BaseActivity;

public abstract class RootActivity<T extends Object> extends BaseActivity {

}
