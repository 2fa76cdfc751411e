package com.solmedex.rrcc.views;

import com.solmedex.omsdk.models.DailySentence;

/**
 * Callbacks for selecting, removing or moving an item by index, and for a loaded DailySentence.
 */
public interface DailySentenceListener {

    void onItemSelected(int index);

    void onItemRemoved(int index);

    void onItemMoved(int index);

    void onDailySentenceLoaded(DailySentence dailySentence);

}
