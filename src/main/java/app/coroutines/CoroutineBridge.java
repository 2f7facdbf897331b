/*
 * Starts coroutines from Java by intercepting a continuation so its dispatcher handles it, then
 * resuming it with Unit to begin the body. If creating or dispatching throws, the failure is first
 * delivered to the completion continuation and then rethrown to the caller, so both see it.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineBridge {
    public static final void startCoroutine(Continuation continuation, Continuation completion) {
        try {
            // Interception wraps the continuation with its context's dispatcher, so the resume
            // below goes through that dispatcher; null passes no cancellation handler.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static final void startCoroutineWithReceiver(Function2 function, Object receiver, Continuation completion) {
        try {
            // Builds a fresh coroutine from the suspend lambda with the receiver bound and
            // completion as its final continuation, then intercepts and resumes it as
            // startCoroutine does.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    // Reports the failure to the continuation, then rethrows it.
    public static final void resumeWithException(Continuation continuation, Throwable exception) {
        continuation.resumeWith(ResultKt.createFailure(exception));
        throw sneakyThrow(exception);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so checked throwables pass the compiler; the
        // RuntimeException return type only lets callers write throw and is never produced.
        throw (T) thrown;
    }
}
