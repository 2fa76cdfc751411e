package com.warkiz.widget;

/**
 * Stand-in for IndicatorSeekBar's seek state handed to onSeeking.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;

    SeekParams(IndicatorSeekBar seekBar, int progress) {
        this.seekBar = seekBar;
        this.progress = progress;
    }
}
