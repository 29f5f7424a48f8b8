/*
 * Word helpers that split on whitespace, used when fitting text: they count words, find the
 * longest one, and shorten any word wider than a given width.
 */
package com.qihoo.dr.sdk.common.views.AutoSizeTextView;

import android.text.TextPaint;
import android.text.TextUtils;

import java.util.StringTokenizer;

public final class WordUtils {
    public static boolean isSingleWord(String text) {
        return (new StringTokenizer(text)).countTokens() < 2;
    }

    public static String longestWord(String text) {
        StringTokenizer st = new StringTokenizer(text);
        String longest;
        for (longest = ""; st.hasMoreTokens(); ) {
            String word = st.nextToken();
            // Strict comparison keeps the first of equally long words; text with no words gives an
            // empty string.
            if (word.length() > longest.length())
                longest = word;
        }
        return longest;
    }

    public static String ellipsizeWords(String text, float maxWidth, TextPaint paint) {
        StringTokenizer st = new StringTokenizer(text);
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            CharSequence editedWord = TextUtils.ellipsize(word, paint, maxWidth, android.text.TextUtils.TruncateAt.END);
            if (!TextUtils.equals(editedWord, word))
                text = text.replace(word, editedWord);
        }
        return text;
    }
}
