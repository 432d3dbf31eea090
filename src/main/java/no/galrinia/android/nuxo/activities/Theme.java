/*
 * Defines the two app themes, each pairing a stored name with a style resource. parse matches a
 * stored name ignoring case and returns null when nothing matches. getNextTheme switches between
 * the two themes.
 */
package no.galrinia.android.nuxo.activities;

import no.galrinia.android.nuxo.R;

public enum Theme {

    LIGHT("light", R.style.AppTheme_Light), DARK("dark", R.style.AppTheme_Dark);

    private String themeName;
    private int    styleId;

    private Theme(String theme, int styleResourceId) {
        this.themeName = theme;
        this.styleId = styleResourceId;
    }

    public static Theme parse(String theme) {
        for (Theme type : values()) {
            if (type.getThemeName().equalsIgnoreCase(theme)) {
                return type;
            }
        }
        return null;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getStyleId() {
        return styleId;
    }

    public Theme getNextTheme() {
        // With only two themes, this always returns the other one.
        return this.equals(LIGHT) ? DARK : LIGHT;
    }
}
