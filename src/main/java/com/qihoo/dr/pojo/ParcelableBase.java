/*
 * A Parcelable that writes nothing and reads nothing, so its CREATOR yields an empty object.
 * Subclasses such as Video write their own fields and declare their own CREATOR.
 */
package com.qihoo.dr.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable Object
 */
public class ParcelableBase implements Parcelable {

    public static final Creator<ParcelableBase> CREATOR = new Creator<ParcelableBase>() {
        @Override
        public ParcelableBase createFromParcel(final Parcel in) {
            return new ParcelableBase(in);
        }

        @Override
        public ParcelableBase[] newArray(final int size) {
            return new ParcelableBase[size];
        }
    };

    public ParcelableBase() {

    }

    protected ParcelableBase(final Parcel in) {
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Writes nothing, matching the parcel constructor that reads nothing; a subclass that adds
     * fields must override both and keep them in the same order.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

    }

}
