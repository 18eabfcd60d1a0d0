/*
 * Drives the "com.brileno/call_alert" channel through MainActivity's messenger, as the Dart side
 * would. Each test then checks what a method leaves behind: stored deadlines, posted
 * notifications, started settings screens, the ringtone state in RingtonePlayer's statics and the
 * stored appearance. Replies are compared by their printed form, such as "success null" or "error
 * expired", which pins the outcome together with the value or the error code. advance moves the
 * main looper's clock, so the posted timed stops of the ringtone and the preview run at their set
 * time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.brileno.brileno_call.FullScreenAccess;
import com.brileno.brileno_call.MainActivity;
import com.brileno.callalert.IncomingCallActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CallAlertPluginTest {
    private static final String ID = "brileno_call_0001_plugin";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private BinaryMessenger dart;

    @Before
    public void attach() {
        // Ringtone state is static, so each test starts with nothing playing and no timed stop
        // pending.
        RingtonePlayer.stopRingtone();
        FullScreenAccess.set(true);
        // The device's default ringtone, as a file the media player can open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().messenger;
    }

    /**
     * Builds the arguments from alternating keys and values, and keys must be strings. An odd
     * count throws at the last key. With no pairs the method still receives an empty map, not
     * null.
     */
    private BinaryMessenger.Reply send(String method, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return dart.send("com.brileno/call_alert", method, arguments);
    }

    /**
     * expires is an absolute time in epoch milliseconds, now plus expiresIn; an expiresIn of 60000
     * puts the deadline one minute ahead.
     */
    private BinaryMessenger.Reply show(String id, Object notificationId, long expiresIn) {
        return send("show", "id", id, "notificationId", notificationId, "expires", System.currentTimeMillis() + expiresIn);
    }

    /**
     * Runs every main-looper task that falls due within the given time, moving the clock forward
     * as it goes.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showPostsInsistentFullScreenCallAndCancelRemovesIt() {
        SharedPreferences calls = app.getSharedPreferences("brileno_call_alerts", Context.MODE_PRIVATE);
        // An entry that expired 1 ms ago must be gone after show, while the new call is stored
        // with its future deadline.
        calls.edit().putLong("brileno_call_0000_old", System.currentTimeMillis() - 1L).commit();
        assertEquals(Boolean.TRUE, show(ID, 7, 60000L).value);
        assertFalse(calls.contains("brileno_call_0000_old"));
        assertTrue(calls.getLong(ID, 0) > System.currentTimeMillis());

        Notification posted = shadowOf(notifications).getNotification(7);
        // The call notification is insistent and goes to the ringtone channel. Its full-screen
        // intent opens IncomingCallActivity with the call id and notification id 7.
        assertTrue((posted.flags & Notification.FLAG_INSISTENT) != 0);
        assertEquals("brileno_incoming_calls_ringtone_v2", posted.getChannelId());
        Intent screen = shadowOf(posted.fullScreenIntent).getSavedIntent();
        assertEquals(IncomingCallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(ID, screen.getStringExtra("id"));
        assertEquals(7, screen.getIntExtra("notificationId", -1));

        // cancel answers null and removes both the notification and the stored deadline.
        assertEquals("success null", send("cancel", "id", ID, "notificationId", 7).toString());
        assertNull(shadowOf(notifications).getNotification(7));
        assertFalse(calls.contains(ID));
    }

    @Test
    public void showRefusesMalformedCallsAndExpiriesOutsideFiveMinutes() {
        // A malformed id or a null notification id gives "invalid". A deadline of now (0 ms ahead)
        // or 301 s ahead, just past five minutes, gives "expired", and so does a missing expires.
        // None of these calls stores a deadline or posts a notification.
        assertEquals("error invalid", show("short_id", 7, 60000L).toString());
        assertEquals("error invalid", show(ID, null, 60000L).toString());
        assertEquals("error expired", show(ID, 7, 0L).toString());
        assertEquals("error expired", show(ID, 7, 301000L).toString());
        assertEquals("error expired", send("show", "id", ID, "notificationId", 7).toString());
        assertTrue(app.getSharedPreferences("brileno_call_alerts", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void withoutFullScreenAccessOnlyAPlainNotificationIsPosted() {
        // Without full-screen access, permission answers false. show still posts notification 7
        // but with only a content intent, and it answers false.
        FullScreenAccess.set(false);
        assertEquals(Boolean.FALSE, send("permission").value);
        assertEquals(Boolean.FALSE, show(ID, 7, 60000L).value);
        assertNull(shadowOf(notifications).getNotification(7).fullScreenIntent);
        assertNotNull(shadowOf(notifications).getNotification(7).contentIntent);

        // settings answers null and opens the system screen that grants full-screen intent access.
        // Once access is allowed again, permission turns true.
        assertNull(send("settings").value);
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, shadowOf(app).getNextStartedActivity().getAction());
        FullScreenAccess.set(true);
        assertEquals(Boolean.TRUE, send("permission").value);
    }

    @Test
    public void settingsScreensOpenInANewTask() {
        // Each of these methods answers success null and starts its system screen with
        // FLAG_ACTIVITY_NEW_TASK. That flag is needed here because the screens are started from
        // the application context rather than from an activity.
        Map<String, String> screens = Map.of(
                "callChannelSettings", Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS,
                "notificationSettings", Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                "wifiSettings", Settings.ACTION_WIFI_SETTINGS,
                "bluetoothSettings", Settings.ACTION_BLUETOOTH_SETTINGS,
                "appSettings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        for (Map.Entry<String, String> screen : screens.entrySet()) {
            assertEquals("success null", send(screen.getKey()).toString());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screen.getValue(), started.getAction());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // missedChannelSettings names the missed-calls channel and the app's package in its
        // extras, and that channel must be registered.
        send("missedChannelSettings");
        Intent missed = shadowOf(app).getNextStartedActivity();
        assertEquals("brileno_missed_calls_v1", missed.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(app.getPackageName(), missed.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertNotNull(notifications.getNotificationChannel("brileno_missed_calls_v1"));

        // settingsStatus answers a map of booleans. In this environment notifications and
        // full-screen access read true and bluetooth reads false.
        Map<?, ?> status = (Map<?, ?>) send("settingsStatus").value;
        assertEquals(Boolean.TRUE, status.get("notifications"));
        assertEquals(Boolean.TRUE, status.get("fullScreen"));
        assertEquals(Boolean.FALSE, status.get("bluetooth"));
    }

    @Test
    public void callRingtoneRingsUntilStoppedOrTimedOutAndRefusesPreviews() {
        // While a call ringtone plays, previewRingtone answers busy and stopPreview leaves the
        // ringtone alone; only stopRingtone clears it.
        assertEquals("success null", send("startRingtone").toString());
        assertNotNull(RingtonePlayer.ringtone);
        assertEquals("error busy", send("previewRingtone").toString());
        send("stopPreview");
        assertNotNull(RingtonePlayer.ringtone);
        send("stopRingtone");
        assertNull(RingtonePlayer.ringtone);

        // A call ringtone stops itself after 90 s: it is still set at 89 s and cleared one second
        // later.
        send("startRingtone");
        advance(89000L);
        assertNotNull(RingtonePlayer.ringtone);
        advance(1000L);
        assertNull(RingtonePlayer.ringtone);
    }

    @Test
    public void previewStopsAfterFiveSecondsWithoutCuttingANewerSound() {
        send("previewRingtone");
        assertTrue(RingtonePlayer.previewing);
        send("stopPreview");
        assertNull(RingtonePlayer.ringtone);

        // A preview started at 0 s would stop at 5 s. startRingtone at 3 s drops that timed stop,
        // so at 6 s the call ringtone still plays and previewing is false.
        send("previewRingtone");
        advance(3000L);
        send("startRingtone");
        advance(3000L);
        assertNotNull(RingtonePlayer.ringtone);
        assertFalse(RingtonePlayer.previewing);

        send("stopRingtone");
        // A preview on its own ends by itself after 5000 ms.
        send("previewRingtone");
        advance(5000L);
        assertNull(RingtonePlayer.ringtone);
    }

    @Test
    public void shownCallNotificationPlaysTheRingtoneItself() {
        // Once show has posted a call, startRingtone still answers success but plays nothing,
        // because the notification's channel carries the sound.
        show(ID, 7, 60000L);
        assertEquals("success null", send("startRingtone").toString());
        assertNull(RingtonePlayer.ringtone);
    }

    @Test
    public void appearanceRefusesUnknownModesAndAccents() {
        // An unknown mode or accent gives "unavailable". A valid pair is stored. light is stored
        // as false rather than left out, even though the mode is light, because no light argument
        // was sent.
        assertEquals("error unavailable", send("appearance", "mode", "sepia", "accent", "cyan").toString());
        assertEquals("error unavailable", send("appearance", "mode", "dark", "accent", "red").toString());
        assertEquals("success null", send("appearance", "mode", "light", "accent", "mint").toString());
        SharedPreferences appearance = app.getSharedPreferences("brileno_appearance", Context.MODE_PRIVATE);
        assertEquals("light", appearance.getString("mode", null));
        assertEquals("mint", appearance.getString("accent", null));
        assertFalse(appearance.getBoolean("light", true));
    }

    @Test
    public void missedCallIsPostedOnTheMissedChannelAndOpensTheApp() {
        // missed answers null and posts notification 41001 on the missed-calls channel, and its
        // content intent opens MainActivity.
        assertEquals("success null", send("missed").toString());
        Notification missed = shadowOf(notifications).getNotification(41001);
        assertEquals("brileno_missed_calls_v1", missed.getChannelId());
        Intent open = shadowOf(missed.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // A method the plugin doesn't handle answers notImplemented, even when it carries valid
        // call arguments.
        assertEquals("notImplemented", send("ring", "id", ID, "notificationId", 7).toString());
    }
}
