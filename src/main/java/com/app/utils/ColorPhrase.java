/*
 * Builds colored text from a pattern: a fluent builder collects a separator pair and two colors,
 * then format walks the pattern once, cutting it into runs at the separators. Each non-empty run
 * is appended with a ForegroundColorSpan in the inner or outer color, and the separator characters
 * themselves are dropped.
 */
package com.app.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 分段着色文字: 分隔符(如"{}")里的文字用 innerColor，其余用 outerColor，分隔符本身去掉
 */
public class ColorPhrase {

    private final CharSequence pattern;
    private char start = '{';
    private char end = '}';
    private int innerColor;
    private int outerColor;

    private ColorPhrase(CharSequence pattern) {
        this.pattern = pattern;
    }

    public static ColorPhrase from(CharSequence pattern) {
        return new ColorPhrase(pattern);
    }

    /**
     * Only the first two characters are used, as the opening and the closing separator; a string
     * shorter than two throws.
     */
    public ColorPhrase withSeparator(String separator) {
        start = separator.charAt(0);
        end = separator.charAt(1);
        return this;
    }

    public ColorPhrase innerColor(int color) {
        innerColor = color;
        return this;
    }

    public ColorPhrase outerColor(int color) {
        outerColor = color;
        return this;
    }

    public CharSequence format() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        StringBuilder part = new StringBuilder();
        boolean inner = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // An opening separator counts only outside a run and a closing one only inside;
            // otherwise it is kept as text. Example: "a{b}c" yields a, b and c in the outer, inner
            // and outer colors.
            if ((c == start && !inner) || (c == end && inner)) {
                append(builder, part, inner);
                inner = !inner;
            } else {
                part.append(c);
            }
        }
        // Flushes the tail, so an unclosed run such as "a{b" still gets the inner color.
        append(builder, part, inner);
        return builder;
    }

    private void append(SpannableStringBuilder builder, StringBuilder part, boolean inner) {
        // Empty runs, as in "{}" or a pattern that starts with a separator, add neither text nor
        // span.
        if (part.length() == 0) {
            return;
        }
        int from = builder.length();
        builder.append(part);
        builder.setSpan(new ForegroundColorSpan(inner ? innerColor : outerColor), from, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        part.setLength(0);
    }
}
