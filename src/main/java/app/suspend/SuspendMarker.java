package app.suspend;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** The value a suspending call returns when it suspended instead of finishing. */
public final class SuspendMarker {
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private SuspendMarker() {
    }
}
