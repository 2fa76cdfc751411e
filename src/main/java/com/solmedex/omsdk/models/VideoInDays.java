/*
 * Groups videos under one date value; the comparator orders groups newest first.
 */
package com.solmedex.omsdk.models;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VideoInDays {

    public List<VideoModel> videoList;
    public long date;

    public VideoInDays() {
        this.videoList = new ArrayList<VideoModel>();
    }

    /**
     * Non-static inner class, so creating one needs a VideoInDays instance.
     */
    public class VideoInDaysComparator implements Comparator<VideoInDays> {

        @Override
        public int compare(VideoInDays v1, VideoInDays v2) {
            // Sorts by date, descending: a smaller date returns 1. For example, 3 and 7 sort as 7,
            // 3.
            if (v1.date < v2.date) {
                return 1;
            }
            return v1.date == v2.date ? 0 : -1;
        }

    }

}
