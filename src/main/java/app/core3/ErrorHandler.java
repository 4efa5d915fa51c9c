/*
 * Final subclass of BaseErrorHandler that replaces its onError callback for throwables.
 */
package app.core3;

public final class ErrorHandler extends BaseErrorHandler {

    @Override
    public final boolean onError(Throwable options) {
        throw null;
    }
}
