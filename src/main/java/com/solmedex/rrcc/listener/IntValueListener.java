/*
 * Callback that hands one selected int value to its listener.
 */
package com.solmedex.rrcc.listener;

public interface IntValueListener {
    void onSelected(int value);
}
