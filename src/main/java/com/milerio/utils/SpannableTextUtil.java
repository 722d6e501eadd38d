/*
 * Colors parts of a string with foreground-color spans parsed from color strings such as
 * "#FF0000".
 */
package com.milerio.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class SpannableTextUtil {
    public static SpannableStringBuilder getSpanText(String text, int num, String color, String color2) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // The split sits at num + 3: with num 2, color covers indices 0-4 and color2 covers index
        // 5 to the end. A num + 3 beyond the text length makes setSpan throw
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, num + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color2)), num + 3, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    public static SpannableStringBuilder setPrefixTextColor(CharSequence content, int startIndex, int endIndex, String color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
}
