/*
 * Checks under Robolectric how MainActivity answers methods on the "com.brileno/call" channel and
 * how it drives ActiveCallService. Most tests store a call deadline in the "brileno_call_alerts"
 * preferences, then launch the activity with an intent that carries a call id and an action. They
 * send methods through the activity's messenger and read the reply's value or outcome. The service
 * tests start ActiveCallService from the intent the activity recorded. They read the
 * startActiveCall reply only after the service's start command has run and the main looper has
 * been idled.
 */
package com.brileno.brileno_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import unnamed.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ID = "brileno_call_0001_main";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ActiveCallService keeps its active flag and pending-call list in statics that outlive a
     * test, so each test starts with no active call and nothing waiting.
     */
    @Before
    public void noActiveCall() {
        ActiveCallService.active = false;
        ActiveCallService.pendingCalls.clear();
    }

    /**
     * Stores the deadline in epoch milliseconds under the call id. It uses commit rather than
     * apply, so the write has finished before the activity reads it.
     */
    private void storeDeadline(String id, long deadline) {
        app.getSharedPreferences("brileno_call_alerts", Context.MODE_PRIVATE).edit().putLong(id, deadline).commit();
    }

    /**
     * Builds the intent a call screen hands to MainActivity, with the call id and the action under
     * the extras that MainActivity reads.
     */
    private Intent callIntent(String id, String action) {
        return new Intent(app, MainActivity.class).putExtra("brileno_call_id", id).putExtra("brileno_call_action", action);
    }

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Sends a method with no arguments and keeps only the reply's value, dropping its outcome.
     */
    private Object send(MainActivity activity, String method) {
        return activity.messenger.send("com.brileno/call", method, null).value;
    }

    /**
     * A call with a future deadline and a known action comes back as an id/action map. An unknown
     * action ("hold"), an id with no stored deadline ("short_id") and an id whose deadline passed
     * 1 ms ago each give null.
     */
    @Test
    public void pendingAnswersOnlyValidUnexpiredAllowedCalls() {
        storeDeadline(ID, System.currentTimeMillis() + 60000L);
        storeDeadline("brileno_call_0002_gone", System.currentTimeMillis() - 1L);
        assertEquals(Map.of("id", ID, "action", "decline"), send(launch(callIntent(ID, "decline")), "pending"));
        assertNull(send(launch(callIntent(ID, "hold")), "pending"));
        assertNull(send(launch(callIntent("short_id", "answer")), "pending"));
        assertNull(send(launch(callIntent("brileno_call_0002_gone", "answer")), "pending"));
    }

    @Test
    public void showCallOnlyNeedsAValidCallAndCloseUndoesIt() {
        // Without call extras the activity refuses showCallOnly with false.
        assertEquals(Boolean.FALSE, send(launch(new Intent(app, MainActivity.class)), "showCallOnly"));

        storeDeadline(ID, System.currentTimeMillis() + 60000L);
        MainActivity activity = launch(callIntent(ID, "answer"));
        assertEquals(Boolean.TRUE, send(activity, "showCallOnly"));
        // For a valid call, showCallOnly shows the activity over the lock screen and sets
        // FLAG_SECURE on its window.
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // close clears both window settings and moves the task to the back. It also drops the
        // call: pending then answers null even though the deadline is still a minute ahead.
        assertNull(send(activity, "close"));
        assertFalse(shadowOf(activity).getShowWhenLocked());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(send(activity, "pending"));
    }

    @Test
    public void newIntentWithValidCallIsPassedToDart() {
        storeDeadline(ID, System.currentTimeMillis() + 60000L);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        ArrayList<Object> received = new ArrayList<>();
        // Records each call that reaches the Dart side as its method name followed by its
        // arguments.
        activity.messenger.listen("com.brileno/call", (call, result) -> received.add(call.method + " " + call.arguments));

        // The intent for the id with no deadline is ignored. Only the valid call arrives, as one
        // "action" call whose arguments map holds the id and the action.
        activity.onNewIntent(callIntent("short_id", "answer"));
        activity.onNewIntent(callIntent(ID, "answer"));
        assertEquals(java.util.List.of("action {id=" + ID + ", action=answer}"), received);
        // hangUp is not handled on this channel, so the reply's outcome is notImplemented.
        assertEquals("notImplemented", activity.messenger.send("com.brileno/call", "hangUp", null).outcome);
    }

    /**
     * Starts the service that startActiveCall asked for, as Android would.
     */
    private ServiceController<ActiveCallService> startActiveCall(MainActivity activity, BinaryMessenger.Reply[] reply) {
        // The reply is kept here and read by the caller only after the service has run.
        reply[0] = activity.messenger.send("com.brileno/call", "startActiveCall", null);
        // Robolectric records a started service but does not run it. The test therefore checks the
        // recorded intent's target, builds the service from it and calls onStartCommand with flags
        // 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActiveCallService.class.getName(), started.getComponent().getClassName());
        ServiceController<ActiveCallService> service =
                Robolectric.buildService(ActiveCallService.class, started).create().startCommand(0, 1);
        // Runs what was posted to the main looper, before the caller looks at the reply.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void activeCallRunsInForegroundUntilStopped() {
        // With the microphone permission granted, the pending call is answered true and the
        // service runs in the foreground.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        BinaryMessenger.Reply[] reply = new BinaryMessenger.Reply[1];
        ServiceController<ActiveCallService> service = startActiveCall(activity, reply);
        ShadowService shadow = shadowOf(service.get());
        assertEquals(Boolean.TRUE, reply[0].value);
        assertTrue(ActiveCallService.active);
        // The foreground notification uses id 1001, and its content intent reopens MainActivity.
        assertEquals(1001, shadow.getLastForegroundNotificationId());
        Intent reopen = shadowOf(shadow.getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());

        // stopActiveCall answers null and asks Android to stop the service. Robolectric only
        // records that request, so the test destroys the service itself before checking that it
        // left the foreground and cleared active.
        assertNull(send(activity, "stopActiveCall"));
        assertEquals(ActiveCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadow.isForegroundStopped());
        assertFalse(ActiveCallService.active);
    }

    @Test
    public void activeCallWithoutMicrophoneAnswersFalseAndStops() {
        // Without the microphone permission the service answers false and stops itself. Its last
        // foreground id stays 0, so it never entered the foreground, and no call is left waiting.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        BinaryMessenger.Reply[] reply = new BinaryMessenger.Reply[1];
        ServiceController<ActiveCallService> service = startActiveCall(launch(new Intent(app, MainActivity.class)), reply);
        assertEquals(Boolean.FALSE, reply[0].value);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(ActiveCallService.pendingCalls.isEmpty());
    }

    @Test
    public void serviceWithNothingActiveOrPendingStopsWithoutForeground() {
        // Started with no startActiveCall before it, the service has nothing active or pending, so
        // it stops itself without posting any foreground notification.
        ServiceController<ActiveCallService> service =
                Robolectric.buildService(ActiveCallService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }
}
