/*
 * Wraps a compiled pattern with an optional error message: isValid tests the whole string, while
 * get, find, findStart and findEnd look only at the first match, each through a fresh Matcher. The
 * static helpers turn a mask, where '#' is a digit and '?' a letter, into regex text:
 * getRegexGroup captures each run, and getReplacementRegex puts the separators back around those
 * captures.
 */
package br.com.meldano;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex implements Serializable {

    private Pattern p;
    private String errorMessage;

    /**
     * Receiva um regex para testes
     */
    public Regex(String regex) {
        this(regex, null);
    }

    public Regex(String regex, String errorMessage) {
        p = Pattern.compile(regex);
        this.errorMessage = errorMessage;
    }

    /**
     * matches() needs the whole value to fit, so "12a" fails against [0-9]+ even though find would
     * accept it.
     */
    public boolean isValid(String value) {
        return p.matcher(value).matches();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Gives the requested group of the first match, or an empty string when nothing matches.
     */
    public String get(String str, int idxGroup) {
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.group(idxGroup);
        }
        return "";
    }

    public boolean find(String str) {
        Matcher m = p.matcher(str);
        return m.find();
    }

    public int findStart(String str) {
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.start();
        }
        return -1;
    }

    public int findEnd(String str) {
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.end();
        }
        return -1;
    }

    /**
     * Builds a replacement string that puts the mask's separators back between the groups made by
     * getRegexGroup. For "###.###-##" it gives "$1\.$2\-$3", for "(##) ####" "\($1\)\ $2".
     */
    public static String getReplacementRegex(String mask) {
        String str = "";
        int cont = 0;
        char[] arrRpl = mask.toCharArray();
        char anterior = ' ';
        for (char c : arrRpl) {
            if (c != '#' && c != '?') {
                // a group goes before the separator that ends its run
                if (anterior == '#' || anterior == '?') {
                    cont++;
                    str = str + "$" + cont;
                }
                str = str + "\\" + c;
            }
            anterior = c;
        }
        // Counts the runs, dropping a leading separator so that no empty first piece appears. For
        // "###.###-##" the loop emitted $1 and $2, and the last run, which has no separator after
        // it, adds $3.
        String[] arrPat = mask.replaceAll("[^#?]+", ".").replaceFirst("^\\.", "").split("\\.");
        if (cont < arrPat.length) {
            cont++;
            str += "$" + cont;
        }
        return str;
    }

    public static String getRegexGroup(String mask) {
        String str = "";
        // For "(##) ####" the dotted mask splits into empty pieces around "##" and "####"; the
        // empty pieces fit neither branch and add no group.
        String[] arrPatt = mask.replaceAll("[^\\#\\?]", ".").split("[\\.]");
        for (String pat : arrPatt) {
            if (pat.contains("#")) {
                str += "([" + pat.replaceAll("[\\#]+", "0-9") + "]{" + pat.length() + "})";
            } else if (pat.contains("?")) {
                str += "([" + pat.replaceAll("[\\?]+", "a-zA-Z") + "]{" + pat.length() + "})";
            }
        }
        return str;
    }

    public static String getRegexValid(String mask) {
        char[] arrMask = mask.toCharArray();
        String str = "";
        for (char c : arrMask) {
            // Collects each separator once, escaped unless it is a space. "###.###-##" ends as
            // "^[0-9\.\-]*$", with 0-9 placed first because the mask starts with '#'.
            if (c != '?' && c != '#' && str.indexOf(c) == -1) {
                str += (c != ' ' ? "\\" + c : c);
            }
        }
        if (mask.contains("#")) {
            if (mask.startsWith("#")) {
                str = "0-9" + str;
            } else {
                str += "0-9";
            }
        }
        if (mask.contains("?")) {
            str = "a-zA-Z" + str;
        }
        return "^[" + str + "]*$";
    }

}
