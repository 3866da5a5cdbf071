/*
 * Wraps a code string in an instance that can only be created through the static fromCode factory.
 */
package net.lanlelio.utilities.strings.unicode;

public class Unicode {

    private String code = "";

    private Unicode(final String code) {
        this.code = code;
    }

    public static Unicode fromCode(final String code) {
        return new Unicode(code);
    }
}
