/*
 * Turns matching substrings of a TextView's text into clickable spans that are colored, not
 * underlined, and call back a listener. makeClickableText first enables LinkMovementMethod on the
 * view so the spans receive taps. It then returns the styled text for the caller to set on the
 * view.
 */
package com.qihoo.dr.sdk.huawei.utils;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class LinkSpanUtils {

    public interface OnLinkClickListener {
        public void onClick();
    }

    public static SpannableStringBuilder makeClickableText(
            final TextView tv,
            final String content,
            final String[] matchStrs,
            final int[] colors,
            OnLinkClickListener listener) {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // Only matchStrs[0] and colors[0] are read, so each array needs at least one element.
        for (int i = 0; i <= 0; i++) {
            final String matchStr = matchStrs[0];
            if (!TextUtils.isEmpty(matchStr) && content.contains(matchStr)) {
                int indexFrom = 0;
                // Each search resumes right after the previous match, so overlapping occurrences
                // are skipped: "aaa" matched with "aa" gets one span covering 0 to 2.
                while (true) {
                    int indexOf = content.indexOf(matchStr, indexFrom);
                    if (indexOf < 0) {
                        break;
                    }
                    int indexTo = indexOf + matchStr.length();
                    indexFrom = indexTo;
                    if (indexTo > indexOf && indexTo <= content.length()) {
                        sb.setSpan(new LinkSpan(colors[0], listener), indexOf,
                                indexTo, 33);
                    }
                }
            }
        }
        return sb;
    }

    final static class LinkSpan extends ClickableSpan {
        private int color;
        private int flags;
        private OnLinkClickListener listener;

        public LinkSpan(int color, OnLinkClickListener listener) {
            this.flags = 0;
            this.color = color;
            this.listener = listener;
        }

        public final void onClick(View v) {
            // Every span from one makeClickableText call shares its listener, so tapping any
            // matched occurrence triggers the same action.
            this.listener.onClick();
        }

        public final void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(this.color);
            // Keeps the span's color but removes the underline that ClickableSpan's default
            // drawing adds.
            ds.setUnderlineText(false);
        }
    }
}
