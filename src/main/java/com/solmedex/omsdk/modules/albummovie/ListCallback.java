/*
 * Callback that hands a raw, untyped List to its receiver through onList.
 */
package com.solmedex.omsdk.modules.albummovie;

import java.util.List;

public interface ListCallback {
    void onList(List list);
}
