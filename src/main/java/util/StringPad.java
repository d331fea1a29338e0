/*
 * Both methods return prefix followed by the decimal value; a negative value keeps its sign, so
 * "0" and -5 give "0-5".
 */
package util;

/**
 * Joins a padding prefix and a number, as used for two-digit minutes ("0" + 5 gives "05").
 */
public final class StringPad {

    public static String pad(String prefix, int value) {
        return prefix + value;
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }
}
