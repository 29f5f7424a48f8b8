/*
 * Hides the on-screen keyboard for the given EditText's window and logs the result of the request.
 */
package com.qihoo.dr.sdk.common.json;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo.dr.utils.DRLog;

public final class SoftKeyboardUtil {
    public static void hideKeyboard(EditText et, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 ask for an unconditional hide; the boolean result is only logged.
        boolean closeKeybord = imm.hideSoftInputFromWindow(et.getWindowToken(),
                0);
        DRLog.d("SoftKeyboardUtil", "closeKeybord=" + closeKeybord);
    }
}
