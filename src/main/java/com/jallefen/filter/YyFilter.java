/*
 * Describes one filter as an enum id plus a link to the next filter, forming a chain that is
 * serialised recursively. It writes the same two fields to an Android Parcel and to a
 * NativeParcel, storing the enum ordinal or -1 for no id.
 */
package com.jallefen.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallefen.base.NativeParcel;
import com.jallefen.base.NativeParcelable;

public class YyFilter implements Parcelable, NativeParcelable {
    public EYyFilter mFilterId;
    /**
     * Next link of the filter chain; null ends the chain.
     */
    public YyFilter nextFilter;


    @Override
    public void writeToParcel(NativeParcel dest) {
        // Stores the ordinal, so parcels written earlier only map to the same constant while
        // EYyFilter keeps its order.
        dest.writeInt(mFilterId == null ? -1 : mFilterId.ordinal());
        dest.writeParcelable(nextFilter);
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mFilterId == null ? -1 : this.mFilterId.ordinal());
        dest.writeParcelable(this.nextFilter, flags);
    }

    public YyFilter(EYyFilter filterId) {
        this.mFilterId = filterId;
    }

    /**
     * Reads fields in the order writeToParcel writes them, turning -1 back into a null id and
     * rebuilding the rest of the chain through readParcelable.
     */
    protected YyFilter(Parcel in) {
        int tmpMFilterId = in.readInt();
        this.mFilterId = tmpMFilterId == -1 ? null : EYyFilter.values()[tmpMFilterId];
        this.nextFilter = in.readParcelable(YyFilter.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<YyFilter> CREATOR = new Parcelable.Creator<YyFilter>() {
        @Override
        public YyFilter createFromParcel(Parcel source) {
            return new YyFilter(source);
        }

        @Override
        public YyFilter[] newArray(int size) {
            return new YyFilter[size];
        }
    };
}
