package app.coroutines;

import A4.m_2;
import A4.n_2;
import A4.t_2;

import D4.f_2;

import M4.p_2;

import b5.i_2;

public abstract class CoroutineBridge {
    /**
     * Any throwable raised while starting is passed to completion as a failure and then rethrown
     * to the caller.
     */
    public static final void startCoroutine(f_2 continuation, f_2 completion) {
        try {
            f_2 intercepted = E4.b_2.c(continuation);
            m_2.a_2 companion = m_2.g;
            i_2.b(intercepted, m_2.b(t_2.a));
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * Same as startCoroutine, but the receiver and completion are bound into the function before
     * it is started.
     */
    public static final void startCoroutineWithReceiver(p_2 function, Object receiver, f_2 completion) {
        try {
            f_2 intercepted = E4.b_2.c(E4.b_2.a(function, receiver, completion));
            m_2.a_2 companion = m_2.g;
            i_2.b(intercepted, m_2.b(t_2.a));
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    // Reports the failure to the continuation, then rethrows it.
    public static final void resumeWithException(f_2 continuation, Throwable exception) {
        m_2.a_2 companion = m_2.g;
        continuation.resumeWith(m_2.b(n_2.a(exception)));
        throw sneakyThrow(exception);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
