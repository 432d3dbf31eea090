package no.galrinia.android.nuxo.utils;

import java.util.Locale;

public class IsoUtils {

    /**
     * The ISO 3166 two-letter code of a country given by its English name, ignoring case: "Norway"
     * gives "NO". An unknown or missing name gives "".
     */
    public static String getCountryCode(String countryName) {
        if (countryName == null || countryName.trim().isEmpty()) {
            return "";
        }
        String name = countryName.trim();
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name)) {
                return code;
            }
        }
        return "";
    }
}
