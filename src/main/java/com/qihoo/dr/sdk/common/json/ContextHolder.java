/*
 * Wraps one Context in a public field that can be reassigned.
 */
package com.qihoo.dr.sdk.common.json;

import android.content.Context;

public final class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
