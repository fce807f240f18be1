package com.brasanix.vcore.util;

import java.util.Locale;

/**
 * Builds a Locale from a name of the form language, language_COUNTRY or
 * language_COUNTRY_VARIANT; '-' is accepted in place of '_'.
 */
public final class LocaleFactory {

    private LocaleFactory() {
    }

    public static Locale createLocale(final String pSName) {
        final String[] laSParts = pSName.split("[_-]", 3);
        if (laSParts.length == 1) {
            return new Locale(laSParts[0]);
        }
        if (laSParts.length == 2) {
            return new Locale(laSParts[0], laSParts[1]);
        }
        return new Locale(laSParts[0], laSParts[1], laSParts[2]);
    }
}
