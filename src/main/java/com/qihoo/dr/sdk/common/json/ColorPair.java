/*
 * An immutable pair of two ints, fixed by the constructor.
 */
package com.qihoo.dr.sdk.common.json;

public final class ColorPair {
    public final int first;
    public final int second;

    public ColorPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
