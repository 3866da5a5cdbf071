/*
 * Enumerates emoji constants, each built from a code-point string held in a private field.
 */
package net.lanlelio.utilities.strings.unicode;

/**
 * Enum Klasse mit StandardEmojis
 */
public enum StandardEmoji {

    grinning("U+1F600");

    private String escape = "";

    StandardEmoji(final String unicode) {
        this.escape = unicode;
    }

    public String getEscape() {
        return "\u20ac";
    }
}
