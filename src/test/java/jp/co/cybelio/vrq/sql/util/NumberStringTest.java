package jp.co.cybelio.vrq.sql.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Numbers read from and written as text. */
public class NumberStringTest {

    @Test
    public void textKeepsTheValue() {
        assertEquals("1.0E-10", NumberString.toString(1e-10));
        assertEquals("2.5", NumberString.toString(2.50));
    }

    @Test
    public void textWithoutANumberGivesTheDefault() {
        // Exponent notation is accepted and scaled, so 1.5e3 gives 1500.
        assertEquals(1500, NumberString.toInt(7, "1.5e3"));
        assertEquals(7, NumberString.toInt(7, "abc"));
        assertEquals(7.5, NumberString.toDouble(7.5, "n/a"), 0);
    }
}
