/*
 * Callback that reports a click on a list item by its position.
 */
package com.solmedex.omsdk.interfaces;

public interface OnItemClickListener {

    void onItemClick(int position);
}
