/*
 * Holds a byte count and picks a decimal unit for it, so toString prints values such as "1.5MB".
 */
package com.qihoo.dr.utils;

import java.text.DecimalFormat;

/**
 * File Size value.
 */
public final class FileSizeValue {
    private long bytes;
    private float value;
    private String unit;

    public FileSizeValue(long bytes) {
        this.bytes = bytes;
        // Units step by 1000: 1,500,000 bytes gives m = 1.5, which is under 1 GB, so value is 1.5
        // and unit is MB; anything under 1,000,000 bytes stays in KB, so 500 bytes is 0.5KB.
        float k = (float) bytes / 1000f;
        float m = (float) bytes / 1000000f;
        float g = (float) bytes / 1000000000f;
        if (m < 1) {
            value = k;
            unit = "KB";
        } else {
            if (g < 1) {
                value = m;
                unit = "MB";
            } else {
                value = g;
                unit = "GB";
            }
        }
    }

    /**
     * return String size.
     */
    @Override
    public final String toString() {
        return format2("#.#");
    }

    private String format2(String pattern) {
        String ret = "-";
        try {
            ret = new DecimalFormat(pattern + unit).format(value);
        } catch (Throwable e) {
            DRLog.e("FileSizeValue", "toString", e);
        }
        return ret;
    }

}
