/*
 * Runs one of two background jobs, chosen by kind and fed by five untyped slots. Kind 0 sets up a
 * shared resource once, runs a Callable and sends its result or exception to a completion source,
 * unless a cancellation token is set. Kind 1 asks a connected service for conditional properties
 * and always hands a list, possibly empty, to a callback.
 */
package app.task;

import S2.v_2;

import W4.e_2;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.b0_2;
import com.google.android.gms.measurement.internal.zzp;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import M4.a_2;

import u3.F_2;
import u3.O0_2;
import u3.Y0_2;
import u3.z1_2;

import x0.U_2;

import y3.h_2;
import y3.n_2;

public final class TaskRunner implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    /**
     * The five slots are read back in run() with casts matching kind, so a slot filled with the
     * wrong type fails there with ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Builds kind 1: the origin and prefix go to the service query and the callback receives its
     * list.
     */
    public TaskRunner(Y0_2 serviceClient, String origin, String prefix, zzp appInfo, b0_2 callback) {
        this.kind = 1;
        this.first = origin;
        this.second = prefix;
        this.third = appInfo;
        this.fourth = callback;
        this.fifth = serviceClient;
    }

    /**
     * Builds kind 0: the callable's outcome goes to the completion source unless the token reports
     * cancellation.
     */
    public TaskRunner(e_2 resource, U_2 token, O0_2 tokenSource, Callable callable, h_2 completionSource) {
        this.kind = 0;
        this.first = resource;
        this.second = token;
        this.third = tokenSource;
        this.fourth = callable;
        this.fifth = completionSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                e_2 resource = (e_2) this.first;
                U_2 token = (U_2) this.second;
                O0_2 tokenSource = (O0_2) this.third;
                Callable callable = (Callable) this.fourth;
                h_2 completionSource = (h_2) this.fifth;
                // Calling getClass() on a null resource throws NullPointerException before any
                // work starts.
                resource.getClass();
                // Cancellation is checked before setup, after setup, after the call and on
                // failure; each time it is set, tokenSource.f() runs and no result or exception is
                // reported.
                boolean cancelled = ((n_2) token.p).i();
                if (cancelled) {
                    tokenSource.f();
                    return;
                }
                try {
                    Object result;
                    try {
                        // Setup runs while flag c is false, and the flag is set only after
                        // resource.i is assigned.
                        if (!resource.c.get()) {
                            synchronized (resource) {
                                resource.i = resource.e.c();
                            }
                            resource.c.set(true);
                        }
                        if (((n_2) token.p).i()) {
                            tokenSource.f();
                            return;
                        }
                        // A checked exception from call() skips the RuntimeException handler and
                        // reaches the outer catch unwrapped.
                        result = callable.call();
                    } catch (RuntimeException e) {
                        throw new a_2("Internal error has occurred when executing ML Kit tasks", e);
                    }
                    // A cancellation seen after the call wins, so a computed result is dropped.
                    if (((n_2) token.p).i()) {
                        tokenSource.f();
                    } else {
                        completionSource.b(result);
                    }
                    return;
                } catch (Exception e) {
                    if (((n_2) token.p).i()) {
                        tokenSource.f();
                        return;
                    } else {
                        completionSource.a(e);
                        return;
                    }
                }
            default:
                zzp appInfo = (zzp) this.third;
                String prefix = (String) this.second;
                String origin = (String) this.first;
                b0_2 callback = (b0_2) this.fourth;
                Y0_2 serviceClient = (Y0_2) this.fifth;
                // Starts empty, so when the service is null or throws, the callback gets an empty
                // list.
                ArrayList list = new ArrayList();
                try {
                    F_2 service = serviceClient.t;
                    if (service != null) {
                        v_2.i(appInfo);
                        list = z1_2.v0(service.r(origin, prefix, appInfo));
                        // The return still passes through the finally block, which delivers list.
                        serviceClient.S();
                        return;
                    }
                    // With no service connected, this logs origin and prefix and falls through to
                    // the finally block.
                    serviceClient.c().v.a(origin, prefix, "Failed to get conditional properties; not connected to service");
                } catch (RemoteException e) {
                    serviceClient.c().v.d("Failed to get conditional properties; remote exception", origin, prefix, e);
                    return;
                } finally {
                    // Runs on every exit, including both returns, so the callback receives list
                    // whether it was filled or not.
                    serviceClient.x().X(callback, list);
                }
                return;
        }
    }
}
