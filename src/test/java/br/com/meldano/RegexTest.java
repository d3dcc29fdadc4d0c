/*
 * Checks the mask helpers of Regex, its find, position and group lookups, and two number and date
 * formatters. Each assertion feeds in a fixed string and compares the exact output.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class RegexTest {

    @Test
    void masksFormatAndValidate() {
        String mask = "###.###-##";
        assertEquals("([0-9]{3})([0-9]{3})([0-9]{2})", Regex.getRegexGroup(mask));
        assertEquals("$1\\.$2\\-$3", Regex.getReplacementRegex(mask));
        assertEquals("123.456-78", "12345678".replaceAll(Regex.getRegexGroup(mask), Regex.getReplacementRegex(mask)));
        assertEquals("^[0-9\\.\\-]*$", Regex.getRegexValid(mask));
        // The ? positions take the letters A and B where # positions take digits.
        assertEquals("AB-12", "AB12".replaceAll(Regex.getRegexGroup("??-##"), Regex.getReplacementRegex("??-##")));
        // The test expects an incomplete value such as AB-1 to pass, since only its characters are
        // checked.
        assertTrue(new Regex(Regex.getRegexValid("??-##")).isValid("AB-1"));
        assertFalse(new Regex(Regex.getRegexValid(mask)).isValid("12a"));
        // masks that start or end with a separator, or hold two in a row
        assertEquals("(11) 9876-5432", "1198765432".replaceAll(Regex.getRegexGroup("(##) ####-####"), Regex.getReplacementRegex("(##) ####-####")));
        assertEquals("(123)", "123".replaceAll(Regex.getRegexGroup("(###)"), Regex.getReplacementRegex("(###)")));
    }

    @Test
    void findsAndGetsGroups() {
        Regex r = new Regex("(\\d+)-(\\d+)", "invalido");
        assertTrue(r.find("ab 12-34 cd"));
        assertEquals(3, r.findStart("ab 12-34 cd"));
        assertEquals(8, r.findEnd("ab 12-34 cd"));
        assertEquals("34", r.get("ab 12-34 cd", 2));
        assertEquals("", r.get("nada", 1));
        assertEquals(-1, r.findStart("nada"));
        assertEquals(-1, r.findEnd("nada"));
        // isValid must match the whole string while find searches inside it, so the same text
        // passes find and fails isValid.
        assertFalse(r.isValid("ab 12-34"));
        assertEquals("invalido", r.getErrorMessage());
    }

    @Test
    void utilNumeroAndUtilData() {
        assertEquals("0042", UtilNumero.formatarNumeroQuantidadeCasas(4, 42));
        // A number longer than the width is kept whole, not cut.
        assertEquals("123456", UtilNumero.formatarNumeroQuantidadeCasas(4, 123456));
        assertEquals("05/03/2024", UtilData.formatarData(new Date(UteisDate.getDate(5, 3, 2024)), "dd/MM/yyyy"));
    }

}
