/*
 * Keeps one process-wide playback position in static fields. Callers set the index and count, and
 * markReady turns on a ready flag that nothing here turns off.
 */
package com.solmedex.common.constant;

public class PlaybackState {
    private static int index;
    private static boolean ready;
    private static int count;
    private static boolean done;

    public static void markReady(){
        ready=true;
    }

    public static void markDone(){
        done=true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static int getIndex() {
        return index;
    }

    public static void setIndex(int index) {
        PlaybackState.index = index;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        PlaybackState.count = count;
    }
}
