/*
 * Immutable RGB triple with one getter per part; the constructor stores the values as given, so
 * callers must keep each from 0 to 255.
 */
package net.lanlelio.utilities.colors;

/**
 * An RGB colour, each part from 0 to 255.
 */
public class Color {
    private final int r;
    private final int g;
    private final int b;

    public Color(final int r, final int g, final int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR() {
        return this.r;
    }

    public int getG() {
        return this.g;
    }

    public int getB() {
        return this.b;
    }
}
