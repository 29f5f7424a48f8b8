/*
 * Parcelable view saved state that carries, besides the parent state, a map from string keys to
 * Bundles. The map is written as a count followed by a key array and a Bundle array in the same
 * index order, and the private Parcel constructor reads them back in that order to rebuild the
 * map.
 */
package com.google.android.material.stateful;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

public final class ExtendableSavedState extends androidx.customview.view.AbsSavedState {
    /**
     * A ClassLoaderCreator lets the framework pass the loader needed to read the parent state; the
     * plain overload passes null.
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
        // The count is read first so both arrays can be sized before the parcel fills them;
        // keys[i] pairs with bundles[i].
        int count = parcel.readInt();
        String[] keys = new String[count];
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[count];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(count);
        for (int i = 0; i < count; i++) {
            this.states.put(keys[i], bundles[i]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int size = this.states.size();
        parcel.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        // Copies keys and values by index so the two arrays stay parallel, as the reading
        // constructor expects.
        for (int index = 0; index < size; index++) {
            keys[index] = this.states.keyAt(index);
            bundles[index] = this.states.valueAt(index);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundles, 0);
    }

    @Override
    public final String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }
}
