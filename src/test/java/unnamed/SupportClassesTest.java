/*
 * These tests check that log requests compare, hash and print by their fields, and that closed
 * states compare by their cause. They also check that FlowCalls.call passes on a flow's immediate
 * answer or its suspension marker, then delivers a later resumed value to the original caller. The
 * last test checks that hover events reach the accessibility bridge only while touch exploration
 * is on. Robolectric supplies the Android accessibility service and its shadow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportClassesTest {
    @Test
    public void logRequestsAreComparedHashedAndPrintedByTheirFields() {
        ClientInfo client = new ClientInfo() {
            @Override
            public String toString() {
                return "client";
            }
        };
        ArrayList<Object> events = new ArrayList<>(List.of("event"));
        // 0x100000002L is 2^32 + 2, so the expected text 4294967298 shows the full 64-bit time is
        // printed.
        AutoValueLogRequest request = new AutoValueLogRequest(0x100000002L, 5L, client, null, "source", events);
        // The events list is a separate copy with equal contents, so equality must compare list
        // contents, not identity.
        AutoValueLogRequest same = new AutoValueLogRequest(0x100000002L, 5L, client, null, "source", new ArrayList<>(events));
        assertEquals(request, same);
        assertEquals(request.hashCode(), same.hashCode());
        // Null against 3 for logSource checks that a null field on one side breaks equality.
        assertNotEquals(request, new AutoValueLogRequest(0x100000002L, 5L, client, 3, "source", events));
        assertNotEquals(request, new AutoValueLogRequest(0x100000002L, 5L, client, null, null, events));
        // 2L differs from 0x100000002L only above bit 31, so equality must compare the whole long.
        assertNotEquals(request, new AutoValueLogRequest(2L, 5L, client, null, "source", events));
        assertFalse(request.equals("source"));
        // qosTier is not a constructor argument, yet the printed form expects DEFAULT for it.
        assertEquals("LogRequest{requestTimeMs=4294967298, requestUptimeMs=5, clientInfo=client, logSource=null, "
                + "logSourceName=source, logEvents=[event], qosTier=DEFAULT}", request.toString());
    }

    @Test
    public void closedStatesAreEqualByTheirCause() {
        IllegalStateException cause = new IllegalStateException("gone");
        assertEquals(new ClosedState(cause), new ClosedState(cause));
        assertEquals(new ClosedState(null), new ClosedState(null));
        // With a null cause the expected hash is 0.
        assertEquals(0, new ClosedState(null).hashCode());
        // Both argument orders are checked, so equals must handle a null cause on either side.
        assertNotEquals(new ClosedState(cause), new ClosedState(null));
        assertNotEquals(new ClosedState(null), new ClosedState(cause));
        assertEquals("Closed(null)", new ClosedState(null).toString());
    }

    /**
     * Receives what a suspended call finally returns.
     */
    private static final class Caller implements Continuation<Object> {
        Object outcome;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            outcome = result;
        }
    }

    @Test
    public void flowCallsReturnTheFlowsAnswerAlsoAfterSuspending() {
        Caller caller = new Caller();
        // The flow answers without suspending, so its value comes straight back as the result of
        // call.
        assertEquals("ANSWER", FlowCalls.call((value, continuation) -> value.toString().toUpperCase(), "answer", caller));

        Continuation[] suspended = new Continuation[1];
        CallFlow waiting = (value, continuation) -> {
            suspended[0] = continuation;
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        };
        // When the flow suspends, call returns the suspension marker unchanged.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), FlowCalls.call(waiting, "answer", caller));
        // The continuation handed to the flow is a SuspendingCall whose owner is that flow.
        assertSame(waiting, ((SuspendingCall) suspended[0]).owner);
        // Resuming that continuation must forward the value to the caller.
        suspended[0].resumeWith("resumed");
        assertEquals("resumed", caller.outcome);
    }

    @Test
    public void hoverEventsGoToTheBridgeOnlyWhileTouchExplorationIsOn() {
        AccessibilityManager accessibility = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        HoverAwareSurfaceView view = new HoverAwareSurfaceView(RuntimeEnvironment.getApplication(), 10, 10, 0);
        view.delegate = new HoverEventDelegate();
        view.delegate.bridge = new io.flutter.view.a(accessibility);
        // The arguments are down time 0, event time 0, coordinates (1, 1) and meta state 0.
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        // Touch exploration is off here, so the bridge refuses the event and the view reports it
        // unhandled.
        assertFalse(view.onHoverEvent(hover));
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        assertTrue(view.onHoverEvent(hover));
    }
}
