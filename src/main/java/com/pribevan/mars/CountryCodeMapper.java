package com.pribevan.mars;

import android.icu.util.Region;
import android.os.Build;

import java.util.Locale;

/**
 * Turns a country code ("TW", "JP") into the region id of the billing product filter: its ISO 3166
 * numeric code (TW 158, JP 392). An empty or unknown code gives 0, no region.
 */
public class CountryCodeMapper {
    public static int toId(String countryCode) {
        if (countryCode == null || countryCode.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return 0;
        try {
            return Math.max(Region.getInstance(countryCode.toUpperCase(Locale.ROOT)).getNumericCode(), 0);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
