/*
 * Normalizes and checks user input: phone numbers, text length, letter-and-digit passwords, and
 * removal of other characters.
 */
package com.app.utils;

/**
 * 输入校验
 */
public class RegularHelper {

    /**
     * 去掉空格、横线和国家码 +86
     */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // Example: "+86 138-0000-0000" becomes "13800000000"; only whitespace and hyphens are
        // removed, so any other character stays.
        String digits = phone.replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        }
        return digits;
    }

    /**
     * 11位手机号码
     */
    public static boolean isPhoneNumber(String phone) {
        // Requires eleven digits, starting with 1 followed by a digit from 3 to 9; null becomes ""
        // and fails.
        return formatPhone(phone).matches("1[3-9]\\d{9}");
    }

    public static boolean isLengthBetween(String text, int min, int max) {
        return text != null && text.length() >= min && text.length() <= max;
    }

    /**
     * min-max 位字母或数字
     */
    public static boolean isValidPassword(String password, int min, int max) {
        // The length check runs first and also rejects null before matches is called.
        return isLengthBetween(password, min, max) && password.matches("[A-Za-z0-9]+");
    }

    /**
     * 只保留字母和数字
     */
    public static String filterInput(String input) {
        return input == null ? "" : input.replaceAll("[^A-Za-z0-9]", "");
    }
}
