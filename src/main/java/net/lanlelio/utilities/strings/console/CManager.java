/*
 * Prints a single blank line to standard output whenever send is called.
 */
package net.lanlelio.utilities.strings.console;

public class CManager {

    public static void send(final String... messages) {
       System.out.println();
    }
}
