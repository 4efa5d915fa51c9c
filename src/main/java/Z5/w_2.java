/*
 * Suspend lambda of arity two that takes an integer and yields whether it is greater than zero.
 * create copies the number into t on a fresh instance. invoke builds that instance and runs its
 * body at once with Unit as the result, so each call works on its own copy; a value that is not a
 * Number fails the cast.
 */
package Z5;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class w_2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public int t;

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows the held throwable when result is a Result.Failure. Otherwise this yields
        // whether t is positive.
        ResultKt.throwOnFailure(result);
        return this.t > 0;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        int n = ((Number) value).intValue();
        return ((w_2) this.create(n, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        w_2 lambda = new w_2(2, completion);
        lambda.t = ((Number) value).intValue();
        return lambda;
    }

    public w_2(int arity, Continuation completion) {
        super(arity, completion);
    }
}
