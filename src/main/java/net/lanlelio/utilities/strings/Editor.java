package net.lanlelio.utilities.strings;

/**
 * Edits a text.
 */
public class Editor {
    private final String text;

    private Editor(final String text) {
        this.text = text;
    }

    public static Editor edit(final String text) {
        return new Editor(text);
    }

    /**
     * Pads the text with fill to |length| characters: in front when length is negative, behind
     * when it is positive. A text that is long enough stays as it is.
     */
    public String setLength(final int length, final char fill) {
        final String padding = String.valueOf(fill).repeat(Math.max(0, Math.abs(length) - this.text.length()));
        return length < 0 ? padding + this.text : this.text + padding;
    }
}
