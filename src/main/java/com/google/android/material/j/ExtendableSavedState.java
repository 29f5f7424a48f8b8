package com.google.android.material.j;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

/**
 * Parcel layout after the superclass state: an int count, then that many strings, then that many
 * bundles, paired by index.
 */
public final class ExtendableSavedState extends androidx.customview.view.AbsSavedState {
    /**
     * A ClassLoaderCreator, so the class loader the framework supplies reaches the superclass; the
     * plain createFromParcel passes null instead.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public final ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader, (byte) 0);
        }

        @Override
        public final ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }

        @Override
        public final ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, null, (byte) 0);
        }
    };

    public final SimpleArrayMap<String, Bundle> states;

    ExtendableSavedState(Parcel parcel, ClassLoader classLoader, byte ignored) {
        this(parcel, classLoader);
    }

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new SimpleArrayMap<>();
    }

    private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Read order must mirror writeToParcel exactly. The count sizes both arrays before they
        // are filled, and a count of 0 yields empty arrays and no entries.
        int readInt = parcel.readInt();
        String[] strArr = new String[readInt];
        parcel.readStringArray(strArr);
        Bundle[] bundleArr = new Bundle[readInt];
        parcel.readTypedArray(bundleArr, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(readInt);
        for (int i = 0; i < readInt; i++) {
            this.states.put(strArr[i], bundleArr[i]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int size = this.states.size();
        parcel.writeInt(size);
        String[] strArr = new String[size];
        Bundle[] bundleArr = new Bundle[size];
        for (int index = 0; index < size; index++) {
            strArr[index] = this.states.keyAt(index);
            bundleArr[index] = this.states.valueAt(index);
        }
        parcel.writeStringArray(strArr);
        // Bundles are written with flags 0, not the flags passed in.
        parcel.writeTypedArray(bundleArr, 0);
    }

    @Override
    public final String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }
}
