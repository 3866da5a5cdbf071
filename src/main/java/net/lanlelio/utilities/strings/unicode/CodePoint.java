package net.lanlelio.utilities.strings.unicode;

/**
 * Kleine Beispiel Klasse mit Unicode Codepunkten
 */
public enum CodePoint {
    exclamation_mark("U+0021");


    private String code = "";

    CodePoint(final String code) {
        this.code = code;
    }
}
