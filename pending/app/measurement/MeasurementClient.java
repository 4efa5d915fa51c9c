package app.measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import app.check.AlertCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps the platform MeasurementManager and adapts its callback calls to Kotlin suspend functions
 * through a continuation.
 */
public final class MeasurementClient {
    public final MeasurementManager manager;

    /**
     * Construction fails at once if the context gives no MeasurementManager, because the null
     * checks below throw instead of storing null.
     */
    public MeasurementClient(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object systemService = context.getSystemService(MeasurementManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService…:class.java\n            )");
        MeasurementManager measurementManager = (MeasurementManager) systemService;
        Intrinsics.checkNotNullParameter(measurementManager, "mMeasurementManager");
        this.manager = measurementManager;
    }

    public Object deleteRegistrations(DeletionRequest request, Continuation $completion) {
        new W5.f(1, AlertCallback.wrap($completion)).v();
        MeasurementRequests.prepareDeletion();
        throw null;
    }

    /**
     * Unlike the register calls, this returns the continuation result unchanged, because the
     * status value is the answer.
     */
    public Object getMeasurementApiStatus(Continuation $completion) {
        W5.f continuation = new W5.f(1, AlertCallback.wrap($completion));
        continuation.v();
        this.manager.getMeasurementApiStatus(new ResultCallback(), new L.f(continuation));
        return continuation.u();
    }

    public Object registerSource(Uri attributionSource, InputEvent inputEvent, Continuation $completion) {
        W5.f continuation = new W5.f(1, AlertCallback.wrap($completion));
        continuation.v();
        this.manager.registerSource(attributionSource, inputEvent, new ResultCallback(), new L.f(continuation));
        Object result = continuation.u();
        // COROUTINE_SUSPENDED must be returned as is so the caller suspends. Any other value means
        // the call finished, and that is reported as Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object registerTrigger(Uri trigger, Continuation $completion) {
        W5.f continuation = new W5.f(1, AlertCallback.wrap($completion));
        continuation.v();
        this.manager.registerTrigger(trigger, new ResultCallback(), new L.f(continuation));
        Object result = continuation.u();
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object registerWebSource(WebSourceRequest request, Continuation $completion) {
        new W5.f(1, AlertCallback.wrap($completion)).v();
        MeasurementRequests.prepareWebSource();
        throw null;
    }

    public Object registerWebTrigger(WebTriggerRequest request, Continuation $completion) {
        new W5.f(1, AlertCallback.wrap($completion)).v();
        MeasurementRequests.prepareWebTrigger();
        throw null;
    }

}
