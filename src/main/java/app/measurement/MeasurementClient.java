/*
 * Adapts the platform MeasurementManager's callback methods to Kotlin suspend calls written in
 * Java. Each working method wraps the caller's continuation in a CancellableContinuationImpl and
 * passes it to the manager as an OutcomeReceiver. It then returns getResult(), which is
 * COROUTINE_SUSPENDED while the platform has not answered. The receiver later resumes the caller
 * with the outcome or the error.
 */
package app.measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import androidx.core.os.OutcomeReceiverKt;

import kotlinx.coroutines.CancellableContinuationImpl;
import measurement.ResultCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MeasurementClient {
    /**
     * Obtained once from the context and shared by every call.
     */
    public final MeasurementManager manager;

    public MeasurementClient(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object systemService = context.getSystemService(MeasurementManager.class);
        // getSystemService returns null where the service is unavailable; this check then fails at
        // construction rather than at the first call.
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService…:class.java\n            )");
        MeasurementManager measurementManager = (MeasurementManager) systemService;
        Intrinsics.checkNotNullParameter(measurementManager, "mMeasurementManager");
        this.manager = measurementManager;
    }

    public Object deleteRegistrations(DeletionRequest request, Continuation $completion) {
        new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1).initCancellability();
        MeasurementRequests.prepareDeletion();
        throw null;
    }

    public Object getMeasurementApiStatus(Continuation $completion) {
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1);
        continuation.initCancellability();
        // ResultCallback fills the Executor parameter of the platform call, so the receiver runs
        // wherever that executor runs it. The status the platform delivers is what the caller
        // resumes with, and getResult is returned unchanged.
        this.manager.getMeasurementApiStatus(new ResultCallback(), OutcomeReceiverKt.asOutcomeReceiver(continuation));
        return continuation.getResult();
    }

    public Object registerSource(Uri attributionSource, InputEvent inputEvent, Continuation $completion) {
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1);
        continuation.initCancellability();
        this.manager.registerSource(attributionSource, inputEvent, new ResultCallback(), OutcomeReceiverKt.asOutcomeReceiver(continuation));
        Object result = continuation.getResult();
        // A suspended result goes back to the coroutine machinery. Otherwise the call has already
        // finished, and the caller gets Unit while the outcome value is dropped.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object registerTrigger(Uri trigger, Continuation $completion) {
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1);
        continuation.initCancellability();
        this.manager.registerTrigger(trigger, new ResultCallback(), OutcomeReceiverKt.asOutcomeReceiver(continuation));
        Object result = continuation.getResult();
        // Same handling as in registerSource: the suspension marker is passed up, and a finished
        // call returns Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object registerWebSource(WebSourceRequest request, Continuation $completion) {
        new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1).initCancellability();
        MeasurementRequests.prepareWebSource();
        throw null;
    }

    public Object registerWebTrigger(WebTriggerRequest request, Continuation $completion) {
        new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1).initCancellability();
        MeasurementRequests.prepareWebTrigger();
        throw null;
    }

}
