/*
 * Click callback that hands over the clicked view, its position and its typed item.
 */
package com.solmedex.omsdk.views.halfsize.common;

import android.view.View;

public interface OnItemClickListener2<T> {
    void onItemClick(View view, int position, T item);
}
