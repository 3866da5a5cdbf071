/*
 * Color subtype built from red, green and blue components, constructible only from within its
 * package.
 */
package net.lanlelio.utilities.colors;

public class HSL extends Color {
    HSL(final int r, final int g, final int b) {
        super(r, g, b);
    }
}
