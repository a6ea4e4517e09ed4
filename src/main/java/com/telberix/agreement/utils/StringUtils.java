package com.telberix.agreement.utils;

import java.util.regex.Pattern;

/**
 * Account and number checks used by the account screens and the player.
 */
public class StringUtils {
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    // Phone accounts are offered in the "CN" area only: mainland mobile numbers, 11 digits from 1.
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** True for null, "" or text of blanks only. */
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str.trim()).matches();
    }

    /** Password length rule: 6 to 12 characters. */
    public static boolean isLength6To12(String str) {
        return str != null && str.length() >= 6 && str.length() <= 12;
    }

    /** The number in str, 0 when it is null or not a whole number, e.g. "720" gives 720. */
    public static int toInt(String str) {
        if (str == null) return 0;
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
