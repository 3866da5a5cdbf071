/*
 * Turns a binary digit string into hex by padding it, cutting it into four-bit groups and
 * converting each group.
 */
package net.lanlelio.utilities.mathematical.formats;

import net.lanlelio.utilities.strings.Editor;

public class HexDec {

    public static String ofBinary(final String binaryValue) {
        // The target length is length+4-(length%4); for example, 6 gives 8 and 8 gives 12.
        final String bin = Editor.edit(binaryValue).setLength(-(binaryValue.length() + 4-(binaryValue.length() % 4)), '0');
        final String[] binary = new String[bin.length() / 4];

        for (int i = 0; i < (bin.length() / 4); i++) {
            binary[i] = bin.substring(i*4, (i*4) + 4);
        }

        String hexString = "";
        for (int i = 0; i < binary.length; i++) {
            // Only the first group is dropped when it is "0000"; later zero groups still produce
            // digits.
            if (i == 0 && binary[i].equals("0000")) continue;
            hexString += HexNumber.binaryToHex(binary[i]);
        }
        return hexString;
    }
}
