/*
 * Groups photos under one date value; the comparator orders groups newest first.
 */
package com.solmedex.omsdk.models;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 按天分类照片
 *
 */
public class PhotosInDays {

    public List<Photo> photoList;
    public long date;

    public PhotosInDays() {
        this.photoList = new ArrayList<Photo>();
    }

    public class PhotosInDaysComparator implements Comparator<PhotosInDays> {

        @Override
        public int compare(PhotosInDays p1, PhotosInDays p2) {
            // Sorts by date, descending: a smaller date returns 1 and goes after. For example,
            // dates 5 and 9 sort as 9, 5.
            if (p1.date < p2.date) {
                return 1;
            }
            return p1.date == p2.date ? 0 : -1;
        }

    }

}
