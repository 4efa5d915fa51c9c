/*
 * Collects the outcome of a future that must already be complete, so that a failure surfaces as
 * ExecutionException.
 */
package app.check;

import java.util.concurrent.ExecutionException;

import app.callback.CallbackFuture;

public abstract class FutureUtils {
    public static void waitForResult(CallbackFuture future) throws ExecutionException
    {
        // This is a precondition: a future that is not done fails at once with
        // IllegalStateException instead of blocking.
        if (!future.isDone())
        {
            throw new IllegalStateException(String.format("Future was expected to be done: %s", future));
        } else
        {
            boolean interrupted = false;
            try
            {
                // keep waiting through interrupts, restoring the flag afterwards
                while (true)
                {
                    try
                    {
                        // The value is ignored; an ExecutionException from get leaves the method,
                        // and the finally block still restores the interrupt flag.
                        future.get();
                        break;
                    }
                    catch (InterruptedException e)
                    {
                        interrupted = true;
                    }
                }
            }
            finally
            {
                if (interrupted)
                {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

}
