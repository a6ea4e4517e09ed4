package com.telberix.agreement.utils;

import java.util.Locale;

/**
 * Language of the phone, for web pages and server requests.
 */
public class LanguageUtils {

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** The language code, e.g. "en" or "zh". */
    public static String getLanguage() {
        String lang = Locale.getDefault().getLanguage();
        return lang == null || lang.isEmpty() ? "en" : lang;
    }

    /** Language and country as a tag, e.g. "zh-CN" or "en-US"; just the language without a country. */
    public static String getLanguageForOss() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (country == null || country.isEmpty()) {
            return getLanguage();
        }
        return getLanguage() + "-" + country;
    }
}
