package net.lanlelio.utilities.strings.unicode;

public class Unicode {

    private String code = "";

    private Unicode(final String code) {
        this.code = code;
    }

    public Unicode fromCode(final String code) {
        return new Unicode(code);
    }
}
