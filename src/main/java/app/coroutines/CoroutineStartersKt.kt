package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed

/**
 * Runs [block] right away on the current thread inside the context of [completion], without dispatching,
 * and forwards its result or failure to [completion].
 */
internal fun <R, T> startCoroutineUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    // Registers the coroutine with the debug probes so that debugging tools can track it; the
    // returned continuation is what the rest of this function uses.
    val cont = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        val context = cont.context
        // Thread-context elements of the context are put in place only for the synchronous part of
        // the block, and the finally block restores the previous values even if the block throws.
        val oldState = updateThreadContext(context, null)
        try {
            probeCoroutineResumed(cont)
            result = block.startCoroutineUninterceptedOrReturn(receiver, cont)
        } finally {
            restoreThreadContext(context, oldState)
        }
    } catch (e: Throwable) {
        // Resume the completion with the exception directly on the same thread.
        cont.resumeWith(Result.failure(e))
        // Returning here keeps the completion from being resumed a second time below.
        return
    }
    // If the coroutine hasn't completed synchronously, then it will invoke the completion later.
    if (result !== COROUTINE_SUSPENDED)
        // A value returned synchronously means the block will not resume the continuation itself,
        // so it must be resumed here.
        cont.resumeWith(Result.success(result as T))
}

/**
 * Runs [block] without dispatching and completes this scope coroutine with its result.
 * Returns [COROUTINE_SUSPENDED] while the block or the scope's children have not finished yet,
 * rethrows a failure, and otherwise returns the unboxed result.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    }
    catch (e: Throwable) {
        // A thrown exception is wrapped so it goes through makeCompletingOnce like a normal
        // result, which still waits for the scope's children.
        CompletedExceptionally(e)
    }

    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
    else when (val state = makeCompletingOnce(result)) {
        // Children are still running, so the scope resumes the caller once they finish.
        COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        is CompletedExceptionally -> throw state.cause
        else -> state.unboxState()
    }
}
