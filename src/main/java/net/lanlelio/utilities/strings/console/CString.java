/*
 * Builds ANSI 24-bit foreground colour escapes from a Color's RGB values.
 */
package net.lanlelio.utilities.strings.console;

import net.lanlelio.utilities.colors.Color;

public class CString {
    private static final String ANSI_RESET = "\u001B[0m";

    public static String format(final Color color) {
        return String.format("\u001B[38;2;%s;%s;%sm", color.getR(), color.getG(), color.getB());
    }

    public static String sequence(final Color color, final String message) {
        // A reset is put before the colour so earlier styling does not mix in, and after the
        // message so the text that follows reverts.
        return ANSI_RESET + String.format("\u001B[38;2;%s;%s;%sm", color.getR(), color.getG(), color.getB()) + message + ANSI_RESET;
    }
}
