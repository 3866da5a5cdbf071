package net.lanlelio.utilities.mathematical.formats;

public class HexNumber {

    /**
     * Four binary digits to one hex digit, "1101" gives "D".
     */
    public static String binaryToHex(final String binary) {
        return Integer.toHexString(Integer.parseInt(binary, 2)).toUpperCase();
    }
}
