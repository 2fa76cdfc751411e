package com.jallefen.base;

/**
 * An object that writes itself into a NativeParcel, the buffer handed to the native engine.
 */
public interface NativeParcelable {

    void writeToParcel(NativeParcel dest);

    interface Creator<T> {

        T createFromParcel(NativeParcel source);

        T[] newArray(int size);
    }
}
