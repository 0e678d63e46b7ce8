/*
 * Starts or resumes a coroutine by resuming its intercepted continuation with Unit in a
 * cancellable way. If that throws, the completion receives a failure result and the throwable is
 * rethrown unchecked.
 */
package app.coroutine;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public abstract class CoroutineLauncher
{
    /**
     * Reports the failure to the completion first, then rethrows. sneakyThrow never returns; the
     * throw is there only so Java sees the method end.
     */
    private static final void failCoroutine(Continuation completion, Throwable e) {
        completion.resumeWith(ResultKt.createFailure(e));
        throw sneakyThrow(e);
    }

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        try {
            // Builds the coroutine from the block with the given receiver; intercepted then routes
            // it through the context's dispatcher.
            Continuation coroutine = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(coroutine), Unit.INSTANCE, null);
        } catch (Throwable e) {
            failCoroutine(completion, e);
        }

    }

    public static final void resumeCoroutine(Continuation continuation, Continuation completion) {
        try {
            // Resumes an existing continuation instead of creating a new one.
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(continuation), Unit.INSTANCE, null);
        } catch (Throwable e) {
            failCoroutine(completion, e);
        }

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
