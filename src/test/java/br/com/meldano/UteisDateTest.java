/*
 * Checks UteisDate formatting, parsing, strict validation, field getters and setters, calendar
 * arithmetic, month and day bounds, and day differences, all from fixed dates built with getDate.
 * Setters and add methods change the Date passed in, so those tests build a fresh Date and read it
 * back as text.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import br.com.meldano.UteisDate.FormatData;

class UteisDateTest {

    /**
     * getDate takes day, month and year, then hour, minute and second, which gives 5 March 2024
     * 14:30:15.
     */
    private static final long DATE = UteisDate.getDate(5, 3, 2024, 14, 30, 15);

    @Test
    void formatsAndParses() {
        assertEquals("05/03/2024 14:30:15", UteisDate.convertDate(DATE));
        // Expects Portuguese weekday and month names.
        assertEquals("terça-feira, 05 de março de 2024", UteisDate.convertDate(new Date(DATE), FormatData.DATA_ESCRITO));
        assertEquals("2024-03-05 14:30:15", UteisDate.convertDate(DATE, FormatData.JAVA_DEFAULT));
        assertEquals("29/02/2024 00:05:09", UteisDate.convertDate(UteisDate.getDate(29, 2, 2024, 0, 5, 9)));
        assertEquals("março", UteisDate.getMonth(3, FormatData.MES_COMPLETO));
        // each month keeps its own name whatever today's day of month is
        assertEquals(12, IntStream.rangeClosed(1, 12).mapToObj(m -> UteisDate.getMonth(m)).distinct().count());
        // The round trip through ISO text gives back the same millis, so the ISO form carries
        // every field DATE holds.
        assertEquals(DATE, UteisDate.convertDate(UteisDate.convertDate(DATE, FormatData.ISO), FormatData.ISO).getTime());
        assertTrue(UteisDate.validate("2024-03-05T14:30:15-03:00", FormatData.ISO));
        assertEquals("", UteisDate.convertDate((Date) null, FormatData.DATA_SIMPLES));
        // Parsing a date-only format yields midnight of that day.
        assertEquals(UteisDate.getDate(5, 3, 2024), UteisDate.convertDate("05/03/2024", FormatData.DATA_SIMPLES).getTime());
        // Formatting with the pattern and reading the result back drops the time of day.
        assertEquals(UteisDate.getDate(5, 3, 2024), UteisDate.convertDate(new java.sql.Date(DATE), "dd/MM/yyyy").getTime());
        assertNull(UteisDate.convertDate("x", FormatData.DATA_SIMPLES));
    }

    @Test
    void validatesStrictly() {
        // Dashes are accepted as well as slashes.
        assertTrue(UteisDate.validate("30-04-2024", FormatData.DATA_SIMPLES));
        // April has 30 days, so strict parsing rejects the 31st instead of rolling into May.
        assertFalse(UteisDate.validate("31/04/2024", FormatData.DATA_SIMPLES));
        assertFalse(UteisDate.validate(" ", FormatData.DATA_SIMPLES));
    }

    @Test
    void readsAndSetsFields() {
        assertEquals(15, UteisDate.getSec(DATE));
        assertEquals(30, UteisDate.getMin(DATE));
        assertEquals(14, UteisDate.getHour(DATE));
        assertEquals(5, UteisDate.getDay(DATE));
        assertEquals(3, UteisDate.getMonth(DATE));
        assertEquals(2024, UteisDate.getYear(DATE));
        assertEquals(0, UteisDate.getDay((Date) null));

        Date d = new Date(DATE);
        UteisDate.setSec(1, d);
        UteisDate.setMin(2, d);
        UteisDate.setHour(3, d);
        UteisDate.setDia(4, d);
        UteisDate.setAno(2020, d);
        java.sql.Date sql = new java.sql.Date(d.getTime());
        UteisDate.setMes(6, sql);
        // Trace: second 1, minute 2, hour 3, day 4, year 2020, then month 6 on the java.sql.Date
        // copy gives 04/06/2020 03:02:01.
        assertEquals("04/06/2020 03:02:01", UteisDate.convertDate(sql.getTime()));
    }

    @Test
    void addsWithCarry() {
        Date d = new Date(UteisDate.getDate(31, 1, 2024));
        // 31 January plus one month is clamped to 29 February, the last day of leap year 2024.
        UteisDate.addMes(1, d);
        assertEquals("29/02/2024", UteisDate.convertDate(d, "dd/MM/yyyy"));
        UteisDate.addDia(1, d);
        UteisDate.addHour(25, d);
        UteisDate.addMin(61, d);
        UteisDate.addSec(61, d);
        UteisDate.addAno(-1, d);
        // Trace from 29/02/2024 00:00:00: plus 1 day gives 01/03, plus 25 hours gives 02/03 01:00,
        // plus 61 minutes gives 02:01, plus 61 seconds gives 02:02:01, and minus 1 year gives
        // 2023.
        assertEquals("02/03/2023 02:02:01", UteisDate.convertDate(d.getTime()));
    }

    @Test
    void firstLastDayAndDayBounds() {
        assertEquals(29, UteisDate.getDay(UteisDate.getUltimoDia(UteisDate.getDate(10, 2, 2024))));
        assertEquals(1, UteisDate.getDay(UteisDate.getPrimeiroDia()));
        Date d = new Date(DATE);
        // Moves to 31 March and keeps 14:30:15.
        UteisDate.setUltimoDia(d);
        assertEquals("31/03/2024 14:30:15", UteisDate.convertDate(d.getTime()));
        assertEquals("05/03/2024 00:00:00.000", UteisDate.convertDate(UteisDate.getMinHora(DATE), "dd/MM/yyyy HH:mm:ss.SSS"));
        assertEquals("05/03/2024 23:59:59.999", UteisDate.convertDate(UteisDate.getMaxHora(DATE), "dd/MM/yyyy HH:mm:ss.SSS"));
    }

    @Test
    void diffDaysIsAbsoluteAndTruncated() {
        Date a = new Date(DATE);
        // 36 hours is 1.5 days; the result is cut to 1 in either order, and a null date gives 0.
        Date b = new Date(DATE + 36 * 3600 * 1000L);
        assertEquals(1f, UteisDate.diffDays(b, a));
        assertEquals(1f, UteisDate.diffDays(a, b));
        assertEquals(0f, UteisDate.diffDays(a, null));
    }

}
