package app.coroutine;

import functions.SuspendBlock;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import dispatch.DispatchUtil;

import game.support.UnitObject;

import continuation.Continuation;

public abstract class CoroutineLauncher
{
    private static final void failCoroutine(Continuation completion, Throwable e) {
        Result.Companion companion = Result.Companion;
        // The completion is resumed with a failure result before the same throwable is rethrown
        // unchecked. The caller sees the error both through the continuation and as a thrown
        // exception.
        completion.resumeWith(Result.b(ResultKt.createFailure(e)));
        throw sneakyThrow(e);
    }

    public static final void startCoroutine(SuspendBlock block, Object receiver, Continuation completion) {
        try {
            Result.Companion companion = Result.Companion;
            // The coroutine is created without an interceptor and then wrapped with intercepted,
            // so its first step goes through the dispatcher. It starts by being resumed with the
            // unit value.
            Continuation coroutine = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
            DispatchUtil.dispatch(IntrinsicsKt.intercepted(coroutine), Result.b(UnitObject.instance));
        } catch (Throwable e) {
            failCoroutine(completion, e);
        }

    }

    /**
     * This resumes an existing continuation with the unit value. Any failure during dispatch is
     * reported to the given completion and rethrown.
     */
    public static final void resumeCoroutine(Continuation continuation, Continuation completion) {
        try {
            Result.Companion companion = Result.Companion;
            DispatchUtil.dispatch(IntrinsicsKt.intercepted(continuation), Result.b(UnitObject.instance));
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
