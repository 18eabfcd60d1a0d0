/*
 * Continuation for FlowCalls.call: on resume it stores the result, sets the top bit of label and
 * re-enters call with null arguments and itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingCall extends ContinuationImpl {
    public CallFlow owner;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;

        return FlowCalls.call(null, null, this);
    }

    public SuspendingCall(final Continuation continuation) {
        super(continuation);
    }
}
