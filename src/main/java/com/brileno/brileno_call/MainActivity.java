/*
 * Bridges the app's method channel to call state: it reports and clears the call action carried in
 * the launch intent, switches the window into a lock-screen call-only mode and back, and starts or
 * stops ActiveCallService. Call extras arrive in intents from the incoming call screen;
 * getCallExtras accepts them only while a stored deadline for that id lies in the future, and
 * onNewIntent forwards valid ones to the channel as an action call. callOnlyMode links
 * showCallOnly and close, which undo each other's window changes.
 */
package com.brileno.brileno_call;

import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import unnamed.BaseActivity;
import unnamed.BinaryMessenger;
import unnamed.CallAlertPlugin;
import unnamed.MethodCall;
import unnamed.MethodChannel;
import unnamed.MethodChannelResult;

public final class MainActivity extends BaseActivity {
 private static final String CALL_EXTRA_ID = "brileno_call_id";
 private static final String CALL_EXTRA_ACTION = "brileno_call_action";
 private static final String CALL_ALERTS_PREFS = "brileno_call_alerts";
 public MethodChannel channel;
 public boolean callOnlyMode;

 // Handles calls arriving on the method channel.
 public static void handleMethodCall(MainActivity activity, MethodCall call, MethodChannelResult result) {
 String method = call.method;
 if (method.equals("close")) {
 // Captured before the reset so only a screen opened in call-only mode is sent to the back on
 // close.
 boolean wasCallOnly = activity.callOnlyMode;
 activity.callOnlyMode = false;
 // Removing the extras makes later pending and showCallOnly calls see no call.
 activity.getIntent().removeExtra(CALL_EXTRA_ID);
 activity.getIntent().removeExtra(CALL_EXTRA_ACTION);
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
 activity.setShowWhenLocked(false);
 activity.setTurnScreenOn(false);
 }
 activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
 | WindowManager.LayoutParams.FLAG_SECURE);
 if (wasCallOnly) {
 activity.moveTaskToBack(true);
 }
 result.success(null);
 return;
 }
 if (method.equals("pending")) {
 result.success(activity.getCallExtras());
 return;
 }
 if (method.equals("showCallOnly")) {
 // Replies false unless already in call-only mode or the current intent carries a valid, unexpired
 // call.
 if (!activity.callOnlyMode && activity.getCallExtras() == null) {
 result.success(Boolean.FALSE);
 return;
 }
 activity.callOnlyMode = true;
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
 activity.setShowWhenLocked(true);
 activity.setTurnScreenOn(true);
 } else {
 activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
 }
 // FLAG_SECURE keeps the call screen out of screenshots and the recents preview until close clears
 // it.
 activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
 result.success(Boolean.TRUE);
 return;
 }
 if (method.equals("startActiveCall")) {
 // ActiveCallFlag answers once the service went foreground or failed.
 ActiveCallService.pendingCalls.add(result);
 // On O and later a foreground-service start requires the service to call startForeground
 // promptly, which onStartCommand does.
 Intent service = new Intent(activity, ActiveCallService.class);
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
 activity.startForegroundService(service);
 } else {
 activity.startService(service);
 }
 return;
 }
 if (method.equals("stopActiveCall")) {
 // Stopping a running service runs its onDestroy, which clears both active flags.
 activity.stopService(new Intent(activity, ActiveCallService.class));
 result.success(null);
 return;
 }
 result.notImplemented();
 }

 @Override public void configureFlutterEngine(BinaryMessenger messenger) {
 channel = new MethodChannel(messenger, "com.brileno/call");
 channel.setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
 addPlugin(new CallAlertPlugin());
 }

 @Override public void onNewIntent(Intent intent) {
 super.onNewIntent(intent);
 // Replacing the intent lets getCallExtras read the new call's extras; invalid or expired ones are
 // not forwarded, and nothing is sent before the channel exists.
 setIntent(intent);
 LinkedHashMap action = getCallExtras();
 if (action != null && channel != null) {
 channel.invokeMethod("action", action, null);
 }
 }

 public LinkedHashMap getCallExtras() {
 String id = getIntent().getStringExtra(CALL_EXTRA_ID);
 String action = getIntent().getStringExtra(CALL_EXTRA_ACTION);
 if (id == null || action == null) return null;
 // Example: an id of 20 letters with action answer passes; a 10-character id, or action mute,
 // returns null.
 if (!Pattern.compile("[A-Za-z0-9_-]{16,80}").matcher(id).matches()
 || !CollectionsKt.listOf(new String[]{"answer", "decline"}).contains(action)) {
 return null;
 }
 // Deadlines are stored per call id in milliseconds; an unknown id reads 0, which is never later
 // than now, so it counts as expired.
 long deadline = getSharedPreferences(CALL_ALERTS_PREFS, MODE_PRIVATE).getLong(id, 0);
 if (deadline <= System.currentTimeMillis()) return null;
 Pair[] pairs = {new Pair("id", id), new Pair("action", action)};
 // Insertion order keeps id before action in the map sent over the channel.
 LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(2));
 for (int i = 0; i < 2; i++) {
 Pair pair = pairs[i];
 map.put(pair.getFirst(), pair.getSecond());
 }
 return map;
 }

}
