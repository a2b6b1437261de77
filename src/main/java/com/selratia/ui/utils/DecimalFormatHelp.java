/*
 * Formats a double with grouping separators and at most two decimals, so 1234567.891 gives
 * 1,234,567.89 and 5.0 gives 5.
 */
package com.selratia.ui.utils;

import java.text.DecimalFormat;

/**
 * 数字格式化
 */
public class DecimalFormatHelp {

    private static DecimalFormat formatter = new DecimalFormat("###,###.##");

    /**
     * 千位分隔符 最多保留两位小数
     */
    public static String format(double number) {
        return formatter.format(number);
    }
}
