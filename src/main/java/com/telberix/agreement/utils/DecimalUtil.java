package com.telberix.agreement.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats body temperatures with one decimal, e.g. 36.55f gives "36.6".
 */
public class DecimalUtil {

    /** Celsius value as given. */
    public static String decimalformat(float celsius) {
        return format(celsius);
    }

    /** The Celsius value converted to Fahrenheit, e.g. 37.0f gives "98.6". */
    public static String decimalformatFahrenheit(float celsius) {
        return format(celsius * 9f / 5f + 32f);
    }

    private static String format(float value) {
        // Rounds the value as printed ("36.55"), not its binary form (36.5499...), and always
        // uses a dot, whatever the locale.
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }
}
