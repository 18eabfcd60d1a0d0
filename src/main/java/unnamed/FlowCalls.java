package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * Suspending calls written as Kotlin compiles them, with SuspendingCall as their frame.
 */
public final class FlowCalls {
    /**
     * Hands the value to the flow and returns its answer, or COROUTINE_SUSPENDED while the flow
     * suspends; when resumed, the frame returns the answer the flow resumed it with.
     */
    public static Object call(CallFlow flow, Object value, Continuation continuation) {
        SuspendingCall frame;
        if (continuation instanceof SuspendingCall
                && (((SuspendingCall) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SuspendingCall) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendingCall(continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.owner = flow;
                frame.label = 1;
                // The flow's answer, or COROUTINE_SUSPENDED when it suspends.
                return flow.emit(value, frame);
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
