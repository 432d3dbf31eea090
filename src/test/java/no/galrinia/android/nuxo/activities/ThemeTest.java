package no.galrinia.android.nuxo.activities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The saved theme name read back (ThemeActivity keeps LIGHT when it reads null). */
public class ThemeTest {

    @Test
    public void savedNamesParseInAnyCaseAndOthersGiveNull() {
        assertEquals(Theme.DARK, Theme.parse("dark"));
        assertEquals(Theme.LIGHT, Theme.parse("Light"));
        assertNull(Theme.parse("blue"));
        assertNull(Theme.parse(null));
        assertEquals(Theme.LIGHT, Theme.DARK.getNextTheme());
        assertEquals(Theme.DARK, Theme.LIGHT.getNextTheme());
    }
}
