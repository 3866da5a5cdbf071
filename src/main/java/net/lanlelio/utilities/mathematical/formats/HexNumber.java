package net.lanlelio.utilities.mathematical.formats;

import exceptions.FormatException;

public class HexNumber {

    /**
     * Four binary digits to one hex digit, "1101" gives "D".
     */
    public static String binaryToHex(final String binary) {
        if (!binary.matches("[01]{4}")) throw new FormatException("Keine 4 Binärziffern: " + binary);
        return Integer.toHexString(Integer.parseInt(binary, 2)).toUpperCase();
    }
}
