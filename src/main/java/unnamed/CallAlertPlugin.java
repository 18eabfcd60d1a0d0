/*
 * Answers Flutter method-channel calls for an incoming-call alert feature through one static
 * dispatcher, which the handler registered in onAttachedToEngine reaches and which branches on the
 * method name. Settings screens, ringtone preview and playback, vibration, appearance preferences
 * and the missed-call notification run inside a single try block whose failures all become an
 * "unavailable" error. That block shares playback state through RingtonePlayer's static fields and
 * its main-thread handler. Call alerts are shown or cancelled only after an id and a notification
 * number pass validation, and each shown alert's expiry is kept in a private preferences file that
 * is pruned on every show.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.brileno.callalert.IncomingCallActivity;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Flutter plugin for the "com.brileno/call_alert" channel. It handles ringtone and settings
 * helpers, plus showing and cancelling incoming-call alerts.
 */
public final class CallAlertPlugin implements FlutterPlugin {
    /**
     * Channel ID shared by the call notification, the ringtone and vibration checks, the
     * active-notification scan and the channel settings screen; a different value makes show()
     * create a fresh channel with the defaults below.
     */
    private static final String CALL_CHANNEL_V2 = "brileno_incoming_calls_ringtone_v2";
    /**
     * Channel ID for missed-call notifications on API 26+, also opened by missedChannelSettings.
     */
    private static final String MISSED_CHANNEL = "brileno_missed_calls_v1";
    /**
     * Used both as the missed notification's ID and as its PendingIntent request code, so each new
     * missed alert replaces the previous one instead of stacking.
     */
    private static final int MISSED_NOTIFICATION_ID = 41001;

    /**
     * Created in onAttachedToEngine; on detach only its handler is removed.
     */
    public MethodChannel channel;

    /**
     * Static so the lambda registered on the channel can call it with the application context;
     * every path sends exactly one success, error or notImplemented reply and then returns.
     */
    public static void handleMethodCall(Context context, MethodCall call, MethodChannelResult result) { Handler handler = RingtonePlayer.mainHandler;
    // Method names handled inside the try block; any exception thrown there, including the
    // IllegalArgumentException and IllegalStateException from appearance, is answered as an
    // "unavailable" error instead of propagating.
    if (Arrays.asList("settingsStatus","callChannelSettings","missedChannelSettings",
            "notificationSettings","bluetoothSettings","wifiSettings","appSettings","previewRingtone",
            "startRingtone","stopPreview","stopRingtone","appearance","missed").contains(call.method)) {
        try {
            RingtonePlayer.initialize(context);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (call.method.equals("settingsStatus")) {
                HashMap state = new HashMap<String, Object>();
                // BLUETOOTH_CONNECT is a runtime permission only from API 31, so earlier versions
                // report true without checking.
                state.put(
                        "bluetooth",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                                context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) ==
                                        PackageManager.PERMISSION_GRANTED);
                state.put("notifications", notificationManager.areNotificationsEnabled());
                // canUseFullScreenIntent exists only from API 34; below that full-screen intents
                // need no special access, so the answer is true.
                state.put(
                        "fullScreen", Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || notificationManager.canUseFullScreenIntent());
                state.put("device", Build.MANUFACTURER + " " + Build.MODEL);
                state.put("android", Build.VERSION.RELEASE);
                result.success(state);
                return;
            } else if (call.method.equals("appearance")) {
                String mode = (String) call.argument("mode");
                String accent = (String) call.argument("accent");
                Boolean light = (Boolean) call.argument("light");
                // Mode and accent must each belong to a fixed set, and a null or unknown value
                // throws; a missing light flag is stored as false.
                if (mode == null ||
                        !Arrays.asList("default", "light", "dark", "system").contains(mode) ||
                        accent == null ||
                        !Arrays.asList("cyan", "blue", "mint", "violet").contains(accent)) {
                    throw new IllegalArgumentException();
                } else if (!context
                        .getSharedPreferences("brileno_appearance", Context.MODE_PRIVATE)
                        .edit()
                        .putString("mode", mode)
                        .putString("accent", accent)
                        .putBoolean("light", Boolean.TRUE.equals(light))
                        .commit()) {
                    // commit writes synchronously and returns false when the write fails, which is
                    // then reported as "unavailable".
                    throw new IllegalStateException();
                }
            } else if (call.method.equals("stopPreview")) {
                // Stops only a preview, so this never silences a ringing call's ringtone.
                if (RingtonePlayer.previewing) {
                    RingtonePlayer.stopRingtone();
                }
            } else if (call.method.equals("stopRingtone")) {
                RingtonePlayer.stopRingtone();
            } else if (call.method.equals("previewRingtone") || call.method.equals("startRingtone")) {
                // A non-null ringtone that is not a preview means a call is ringing, so a preview
                // request gets "busy" instead of cutting it off; startRingtone always replaces
                // whatever is playing.
                if (call.method.equals("previewRingtone") && RingtonePlayer.ringtone != null && !RingtonePlayer.previewing) {
                    result.error("busy", "A call is ringing", null);
                    return;
                } else {
                    RingtonePlayer.stopRingtone();
                    // Set before playback so stopPreview and the busy check above can tell a
                    // preview from a call.
                    RingtonePlayer.previewing = call.method.equals("previewRingtone");
                    AudioManager audioManager = context.getSystemService(AudioManager.class);
                    // Sound needs notifications enabled, the ringer in normal mode and Do Not
                    // Disturb off (filter ALL); a vibrate or silent ringer suppresses it.
                    boolean play =
                            notificationManager.areNotificationsEnabled() &&
                                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL &&
                                    notificationManager.getCurrentInterruptionFilter() ==
                                            NotificationManager.INTERRUPTION_FILTER_ALL;
                    Uri sound = Settings.System.DEFAULT_RINGTONE_URI;
                    // On API 26+ the call channel's own importance and sound decide, so a user who
                    // drops the channel below default importance or clears its sound also silences
                    // this player.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel callChannel =
                                notificationManager.getNotificationChannel(CALL_CHANNEL_V2);
                        play &= callChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT;
                        sound = callChannel.getSound();
                    }
                    boolean callNotificationActive = false;
                    // For a real call, a call-channel notification that is already posted came
                    // from show() with the insistent flag and the channel's sound, so the player
                    // is skipped to avoid a second ringtone.
                    if (call.method.equals("startRingtone") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        for (StatusBarNotification item : notificationManager.getActiveNotifications()) {
                            if (CALL_CHANNEL_V2.equals(item.getNotification().getChannelId())) {
                                callNotificationActive = true;
                            }
                        }
                    }
                    if (play && sound != null && !callNotificationActive) {
                        // getRingtone returns null for a sound it cannot load; the timeout below
                        // is still scheduled in that case.
                        RingtonePlayer.ringtone = RingtoneManager.getRingtone(context, sound);
                        if (RingtonePlayer.ringtone != null) {
                            // Ringtone usage makes playback follow the ring volume.
                            RingtonePlayer.ringtone.setAudioAttributes(
                                    new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                            .build());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // Only the incoming-call ringtone loops; previews play once.
                                RingtonePlayer.ringtone.setLooping(call.method.equals("startRingtone"));
                            }
                            RingtonePlayer.ringtone.play();
                        }
                        // Schedules a RingtoneTimeout 5 s after a preview and 90 s after a call
                        // starts.
                        handler.postDelayed(
                                new RingtoneTimeout(),
                                call.method.equals("previewRingtone") ? 5000L : 90000L);
                    }
                    // Vibration is decided apart from sound: a vibrate ringer still allows it,
                    // while a silent ringer, Do Not Disturb, pre-26 devices or an already posted
                    // call notification prevent it.
                    if (call.method.equals("startRingtone") &&
                            !callNotificationActive &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            notificationManager.areNotificationsEnabled() &&
                            audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT &&
                            notificationManager.getCurrentInterruptionFilter() ==
                                    NotificationManager.INTERRUPTION_FILTER_ALL) {
                        NotificationChannel callChannel =
                                notificationManager.getNotificationChannel(CALL_CHANNEL_V2);
                        if (callChannel.shouldVibrate() &&
                                callChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
                            RingtonePlayer.vibrator = context.getSystemService(Vibrator.class);
                            // A channel pattern that is null or has one element is replaced by a 0
                            // ms wait, 500 ms on and 800 ms off; repeat index 0 loops the whole
                            // waveform until it is cancelled.
                            long[] pattern = callChannel.getVibrationPattern();
                            if (RingtonePlayer.vibrator != null && RingtonePlayer.vibrator.hasVibrator()) {
                                RingtonePlayer.vibrator.vibrate(
                                        VibrationEffect.createWaveform(
                                                pattern == null || pattern.length <= 1
                                                        ? new long[]{0, 500, 800}
                                                        : pattern, 0),
                                        new AudioAttributes.Builder()
                                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                                .build());
                            }
                            // Vibration posts its own 90 s timeout, so a call with both sound and
                            // vibration schedules two.
                            handler.postDelayed(new RingtoneTimeout(), 90000L);
                        }
                    }
                }
            } else if (call.method.equals("missed")) {
                // With notifications off nothing is posted, and the call still answers success.
                if (notificationManager.areNotificationsEnabled()) {
                    // The icon is looked up by resource name at runtime; getIdentifier returns 0
                    // when the drawable is missing.
                    int icon =
                            context
                                    .getResources()
                                    .getIdentifier("ic_active_call", "drawable", context.getPackageName());
                    // Channels exist only from API 26, so older versions build without one.
                    Notification.Builder missed =
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    ? new Notification.Builder(context, MISSED_CHANNEL)
                                    : new Notification.Builder(context);
                    // A tap opens the app's launch activity. FLAG_IMMUTABLE is required for
                    // PendingIntents on API 31+, UPDATE_CURRENT refreshes one with the same
                    // request code, and private visibility hides the content on a secure lock
                    // screen.
                    notificationManager.notify(
                            MISSED_NOTIFICATION_ID,
                            missed
                                    .setSmallIcon(icon)
                                    .setContentTitle("Missed Acme call")
                                    .setContentText("Open Calls to view your history")
                                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                                    .setAutoCancel(true)
                                    .setContentIntent(
                                            PendingIntent.getActivity(
                                                    context,
                                                    MISSED_NOTIFICATION_ID,
                                                    context
                                                            .getPackageManager()
                                                            .getLaunchIntentForPackage(context.getPackageName()),
                                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                                    .build());
                }
            } else {
                Intent settings;
                // Only the six settings-opening names reach this branch, so the final else serves
                // appSettings alone.
                if (call.method.equals("callChannelSettings") || call.method.equals("missedChannelSettings")) {
                    settings =
                            new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                                    .putExtra(
                                            Settings.EXTRA_CHANNEL_ID,
                                            call.method.equals("callChannelSettings") ? CALL_CHANNEL_V2 : MISSED_CHANNEL);
                } else if (call.method.equals("notificationSettings")) {
                    settings =
                            new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else if (call.method.equals("wifiSettings")) {
                    settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                } else if (call.method.equals("bluetoothSettings")) {
                    settings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                } else {
                    settings =
                            new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName()));
                }
                // Channel and app notification settings screens need API 26, so older versions
                // fall back to the app details page; contains("Channel") matches both channel
                // methods.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        && (call.method.contains("Channel") || call.method.equals("notificationSettings"))) {
                    settings =
                            new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName()));
                }
                // The context is the application context, which needs FLAG_ACTIVITY_NEW_TASK to
                // start an activity.
                context.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // Every branch that did not already reply answers null here, including appearance,
            // both stops, missed and the settings screens.
            result.success(null);
            return;
        } catch (Exception error) {
            result.error("unavailable", "Android setting is unavailable", null);
            return;
        }
    }
    NotificationManager notifications = context.getSystemService(NotificationManager.class);
    // Reports whether alerts can go full screen, by the same API 34 rule as settingsStatus.
    if (call.method.equals("permission")) {
        result.success(Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || notifications.canUseFullScreenIntent());
        return;
    }
    if (call.method.equals("settings")) {
        // On API 34+ opens the per-app full-screen-intent access page; earlier versions have no
        // such page and get the app notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.startActivity(
                    new Intent(
                                    Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                                    Uri.parse("package:" + context.getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            context.startActivity(
                    new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        result.success(null);
        return;
    }
    String id = (String) call.argument("id");
    Number notificationId = (Number) call.argument("notificationId");
    // The id must be 16 to 80 letters, digits, underscores or hyphens, and a notification number
    // must be present. This runs before the method name is matched, so an unknown method without a
    // valid id answers "invalid" rather than notImplemented.
    if (id == null || !id.matches("[A-Za-z0-9_-]{16,80}") || notificationId == null) {
        result.error("invalid", "Invalid call alert", null);
        return;
    }
    // Accepts either Integer or Long from the codec; intValue keeps only the low 32 bits of a
    // larger value.
    int notification = notificationId.intValue();
    SharedPreferences calls =
            context.getSharedPreferences("brileno_call_alerts", Context.MODE_PRIVATE);
    if (call.method.equals("cancel")) {
        // Needs no stored entry: removing a missing key and cancelling an absent notification both
        // do nothing.
        calls.edit().remove(id).commit();
        notifications.cancel(notification);
        result.success(null);
        return;
    } else if (!call.method.equals("show")) {
        result.notImplemented();
        return;
    }
    Number expires = (Number) call.argument("expires");
    long now = System.currentTimeMillis();
    // The expiry must lie after now and at most five minutes ahead: with now = 1,000,000 ms,
    // values from 1,000,001 to 1,300,000 pass and anything else answers "expired".
    if (expires == null || expires.longValue() <= now || expires.longValue() > now + 300000L) {
        result.error("expired", "Call expired", null);
        return;
    }
    // Drop stored alerts that have already expired.
    SharedPreferences.Editor editor = calls.edit();
    // One editor carries both the purge and the new entry into a single commit; an entry that
    // expires exactly now is dropped.
    for (String key : calls.getAll().keySet()) {
        if (calls.getLong(key, 0) <= now) {
            editor.remove(key);
        }
    }
    editor.putLong(id, expires.longValue()).commit();
    AudioAttributes audio =
            new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
    // Creating a channel that already exists keeps the user's edits to its sound and importance,
    // so these values apply only the first time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel =
                new NotificationChannel(
                        CALL_CHANNEL_V2,
                        "Incoming calls (phone ringtone)",
                        NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(Settings.System.DEFAULT_RINGTONE_URI, audio);
        notifications.createNotificationChannel(channel);
    }
    // The request code equals the notification number, so each alert gets its own PendingIntent
    // whose extras UPDATE_CURRENT refreshes when the number is reused. SINGLE_TOP delivers to an
    // IncomingCallActivity already on top instead of stacking another, and the same intent serves
    // as both the tap and the full-screen action.
    PendingIntent full =
            PendingIntent.getActivity(
                    context,
                    notification,
                    new Intent(context, IncomingCallActivity.class)
                            .putExtra("id", id)
                            .putExtra("notificationId", notification)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    int icon =
            context.getResources().getIdentifier("ic_active_call", "drawable", context.getPackageName());
    Notification.Builder alert =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, CALL_CHANNEL_V2)
                    : new Notification.Builder(context);
    // Max priority ranks the alert highest on pre-26 devices, where channel importance does not
    // apply; with auto-cancel off a tap leaves it posted until cancel or its timeout.
    alert
            .setSmallIcon(icon)
            .setContentTitle("Incoming Acme call")
            .setContentText("Tap for Answer or Decline")
            .setCategory(Notification.CATEGORY_CALL)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(full)
            .setAutoCancel(false);
    // API 26+ removes the notification at expiry, e.g. expires = now + 30,000 ms removes it after
    // 30 s; older versions get no timeout, but the sound has to go on the notification itself.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        alert.setTimeoutAfter(expires.longValue() - now);
    } else {
        alert.setSound(Settings.System.DEFAULT_RINGTONE_URI, audio);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !notifications.canUseFullScreenIntent()) {
        // Full-screen intents need special app access on API 34+; without it, post a plain notification.
    } else {
        alert.setFullScreenIntent(full, true);
    }
    Notification built = alert.build();
    // The insistent flag repeats the sound until the notification is cancelled or the shade is
    // opened.
    built.flags |= Notification.FLAG_INSISTENT;
    notifications.notify(notification, built);
    // Tells Dart whether the alert could go full screen; false on API 34+ means only a plain
    // notification was posted.
    result.success(
            Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || notifications.canUseFullScreenIntent());
}

@Override
    public final void onAttachedToEngine(FlutterPluginBinding binding)
{
    // The application context is captured once and passed to every call.
    Context context = binding.applicationContext;
    channel =
            new MethodChannel(binding.binaryMessenger, "com.brileno/call_alert");
    channel.setMethodCallHandler(
            (MethodCall call, MethodChannelResult result) -> {
                handleMethodCall(context, call, result);
            });
}

@Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Stops further calls from reaching handleMethodCall; the channel field itself stays set.
    channel.setMethodCallHandler(null);
}
}
