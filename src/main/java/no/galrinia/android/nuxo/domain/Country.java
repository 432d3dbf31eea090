package no.galrinia.android.nuxo.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country by its English name and its ISO 3166 two-letter code, e.g. "Norway" and "NO". The
 * name is what a player's country holds.
 */
public class Country {

    private final String name;
    private final String code;

    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Every ISO 3166 country, sorted by name.
     */
    public static List<Country> all() {
        List<Country> countries = new ArrayList<Country>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country country1, Country country2) {
                return country1.getName().compareToIgnoreCase(country2.getName());
            }
        });
        return countries;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
