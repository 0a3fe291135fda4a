/*
 * Builds styled text by attaching spans to a SpannableString. The two price methods differ only in
 * how much they shrink the sign and the decimals, 0.7 or 0.5.
 */
package com.talvonex.hry.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class SpannableStringUtils {

    // Price such as "¥12.5": the sign and the decimals are drawn smaller.
    public static SpannableString setQcText(String text) {
        return shrinkSignAndDecimals(text, 0.7f);
    }

    public static SpannableString setQcText3(String text) {
        return shrinkSignAndDecimals(text, 0.5f);
    }

    public static SpannableString setStringColor(String text, String color, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        // start and end are character offsets, with end exclusive; color takes Color.parseColor
        // forms such as "#FF2929".
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static SpannableString shrinkSignAndDecimals(String text, float proportion) {
        SpannableString spannableString = new SpannableString(text);
        if (text.startsWith("¥")) {
            spannableString.setSpan(new RelativeSizeSpan(proportion), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only the first dot counts, and everything from it to the end shrinks. For "¥12.50", "¥"
        // and ".50" shrink while "12" stays full size.
        int point = text.indexOf(".");
        if (point >= 0) {
            spannableString.setSpan(new RelativeSizeSpan(proportion), point, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
