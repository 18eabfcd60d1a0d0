package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A flow that takes values through one suspending method, in Kotlin's compiled form: it returns
 * the answer, or COROUTINE_SUSPENDED and later resumes the continuation with the answer.
 */
public interface CallFlow {
    Object emit(Object value, Continuation continuation);
}
