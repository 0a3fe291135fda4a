/*
 * Styles one substring of a text with colour, bold and relative size, and leaves the rest plain.
 */
package com.talvonex.hry.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class StringHighLightTextUtils {

    // Colours, bolds and scales the first occurrence of part inside text.
    public static SpannableString highlightAndMagnifyWithBold(String text, String part, float scale, String color) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.indexOf(part);
        if (start < 0) {
            // When part does not occur, the text comes back unstyled rather than failing.
            return spannableString;
        }
        // Example: text "满50减10" with part "50" gives start 1 and end 3, so only those two
        // characters are styled.
        int end = start + part.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
