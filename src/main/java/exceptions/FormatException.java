/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package exceptions;

public class FormatException extends RuntimeException {
    public FormatException(String ErrorMessage) {
        super(ErrorMessage);
    }
}
