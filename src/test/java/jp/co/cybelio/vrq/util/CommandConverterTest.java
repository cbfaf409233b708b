/*
 * Checks the converters that the shared VrqObjectConfiguration hands out for the TOTAL, SORT and
 * DISP commands. toTitle maps a command to its title in a locale, toCommand maps a title back, and
 * the DISP converter also matches titles to kinds of display. The second test covers how
 * L10nUtilities picks the nearest configured locale, and how a converter falls back to its own
 * locale when none is passed. The converters are shared, so a test that changes a locale restores
 * it in finally.
 */
package jp.co.cybelio.vrq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import jp.co.cybelio.vrq.VrqObjectConfiguration;

import org.junit.Test;

/** Titles of the TOTAL, SORT and DISP commands per locale, and back. */
public class CommandConverterTest {

    private static final VrqObjectConfiguration CONFIG = VrqObjectConfiguration.getInstance();

    private static final Locale JA_JP = new Locale("ja", "JP");

    @Test
    public void titlesInEachLocaleAndBack() {
        TotalCommandConverter total = CONFIG.getTotalCommandConverter();
        assertEquals(12, total.getCommands().length);
        assertEquals("Sum", total.toTitle("SUM", Locale.ENGLISH));
        assertEquals("合計", total.toTitle("SUM", JA_JP));
        assertEquals("STDEV", total.toCommand("標準偏差", JA_JP));
        assertEquals("WHERE", total.toCommand("Where", Locale.US));
        // A title is looked up only among the given locale's titles, so the English title under a
        // Japanese locale gives an empty string.
        assertEquals("", total.toCommand("Sum", JA_JP));

        SortCommandConverter sort = CONFIG.getSortCommandConverter();
        assertEquals("Descending", sort.toTitle("DESC", Locale.ENGLISH));
        assertEquals("ASC", sort.toCommand("昇順", JA_JP));

        DispCommandConverter disp = CONFIG.getDispCommandConverter();
        assertEquals("列見出し", disp.toTitle("COL_LABEL", JA_JP));
        // No locale is passed here, yet the Japanese title is still recognised.
        assertEquals("ROW_LABEL", disp.toNewCommand("行見出し"));
        // Matching ignores case and accepts titles in either language.
        assertTrue(disp.matchShowCommand("select"));
        assertTrue(disp.matchRowLabelCommand("Row label"));
        assertTrue(disp.matchColLabelCommand("列見出し"));
        assertTrue(disp.matchValueCommand("値"));
        assertFalse(disp.matchValueCommand("Show"));
    }

    @Test
    public void nearestConfiguredLocale() {
        assertEquals(JA_JP, L10nUtilities.getAvailableLocale(JA_JP));
        // ja with another country still maps to ja_JP, while bare ja, another language or null
        // falls back to English.
        assertEquals(JA_JP, L10nUtilities.getAvailableLocale(new Locale("ja", "US")));
        assertEquals(Locale.ENGLISH, L10nUtilities.getAvailableLocale(new Locale("ja")));
        assertEquals(Locale.ENGLISH, L10nUtilities.getAvailableLocale(Locale.FRANCE));
        assertEquals(Locale.ENGLISH, L10nUtilities.getAvailableLocale(null));

        SortCommandConverter sort = CONFIG.getSortCommandConverter();
        Locale before = sort.getLocale();
        try {
            sort.setLocale(new Locale("ja", "US"));
            assertEquals("降順", sort.toTitle("DESC"));
        } finally {
            sort.setLocale(before);
        }
    }
}
