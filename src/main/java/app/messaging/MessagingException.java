/*
 * Checked exception carrying a message and, optionally, its cause.
 */
package app.messaging;

public final class MessagingException extends Exception {
    public MessagingException(String str) {
        super(str);
    }

    public MessagingException(String str, Throwable th) {
        super(str, th);
    }
}
