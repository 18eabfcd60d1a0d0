/*
 * Checks the incoming-call screen under Robolectric: when it stays open or closes itself, which
 * colors it shows, what its two buttons do and how it treats a new intent. Each test stores a
 * deadline for a call id in the "brileno_call_alerts" preferences. It then opens the screen with
 * an intent that carries that id and notification id 7. That is the same shape as the full-screen
 * intent that "show" posts. A MainActivity is created first, so its messenger can send the
 * call_alert methods the way the Dart side would.
 */
package com.brileno.callalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brileno.brileno_call.FullScreenAccess;
import com.brileno.brileno_call.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.BinaryMessenger;
import unnamed.RingtonePlayer;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {
    private static final String ID = "brileno_call_0001_screen";
    private final Application app = RuntimeEnvironment.getApplication();
    private BinaryMessenger dart;

    @Before
    public void attach() {
        // The ringtone lives in RingtonePlayer's static fields, so a sound or timed stop left by
        // an earlier test would otherwise carry over.
        RingtonePlayer.stopRingtone();
        // Robolectric's notification service denies full-screen access unless this proxy allows
        // it.
        FullScreenAccess.set(true);
        // This activity is needed only for its messenger; each test opens the call screen
        // separately.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().messenger;
    }

    private void storeDeadline(String id, long deadline) {
        app.getSharedPreferences("brileno_call_alerts", Context.MODE_PRIVATE).edit().putLong(id, deadline).commit();
    }

    private Intent screenIntent(String id) {
        return new Intent(app, IncomingCallActivity.class).putExtra("id", id).putExtra("notificationId", 7);
    }

    private IncomingCallActivity open(Intent intent) {
        return Robolectric.buildActivity(IncomingCallActivity.class, intent).setup().get();
    }

    /**
     * Returns the first view on the screen whose text contains the string, ignoring case. If no
     * view matches, get(0) throws.
     */
    private static TextView view(IncomingCallActivity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void opensOnlyForAValidUnexpiredCall() {
        // An id whose deadline has passed and an id with no stored deadline both make the screen
        // finish as soon as it is created.
        storeDeadline("brileno_call_0002_gone", System.currentTimeMillis() - 1L);
        assertTrue(open(screenIntent("brileno_call_0002_gone")).isFinishing());
        assertTrue(open(screenIntent("short")).isFinishing());

        storeDeadline(ID, System.currentTimeMillis() + 60000L);
        IncomingCallActivity screen = open(screenIntent(ID));
        assertFalse(screen.isFinishing());
        // A valid call shows over the lock screen. With no appearance ever sent, the title is
        // white and the brand line has the screen's fallback color.
        assertTrue(shadowOf(screen).getShowWhenLocked());
        assertEquals(Color.WHITE, view(screen, "Incoming call").getCurrentTextColor());
        assertEquals(Color.rgb(79, 231, 246), view(screen, "BRILENO CALLS").getCurrentTextColor());
    }

    @Test
    public void showsTheStoredAppearance() {
        HashMap<String, Object> appearance = new HashMap<>();
        appearance.put("mode", "light");
        appearance.put("accent", "violet");
        appearance.put("light", true);
        // The appearance is sent before the screen is opened, and the screen picks it up when it
        // is created.
        dart.send("com.brileno/call_alert", "appearance", appearance);
        storeDeadline(ID, System.currentTimeMillis() + 60000L);
        IncomingCallActivity screen = open(screenIntent(ID));
        // The light mode and the violet accent change both the title color and the brand-line
        // color.
        assertEquals(Color.rgb(16, 35, 58), view(screen, "Incoming call").getCurrentTextColor());
        assertEquals(Color.rgb(145, 116, 232), view(screen, "BRILENO CALLS").getCurrentTextColor());
    }

    @Test
    public void answerAndDeclineStopRingingAndHandTheCallToMainActivity() {
        // Registers the device's default ringtone as media the shadow player can open, so
        // startRingtone gets something to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The ringtone is started before show. Once a call has been shown, startRingtone plays
        // nothing, so this order is what leaves RingtonePlayer.ringtone set here.
        dart.send("com.brileno/call_alert", "startRingtone", null);
        assertNotNull(RingtonePlayer.ringtone);
        HashMap<String, Object> call = new HashMap<>();
        call.put("id", ID);
        call.put("notificationId", 7);
        call.put("expires", System.currentTimeMillis() + 60000L);
        dart.send("com.brileno/call_alert", "show", call);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Takes the full-screen intent from the posted notification rather than building one, so
        // the test also covers the extras that show writes.
        Intent fullScreen = shadowOf(shadowOf(notifications).getNotification(7).fullScreenIntent).getSavedIntent();

        IncomingCallActivity screen = open(fullScreen);
        // Answer stops the ringtone, cancels notification 7 and finishes the screen. It then
        // starts MainActivity with the call id and "answer" under the extras MainActivity reads.
        view(screen, "Answer").performClick();
        assertNull(RingtonePlayer.ringtone);
        assertNull(shadowOf(notifications).getNotification(7));
        assertTrue(screen.isFinishing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ID, started.getStringExtra("brileno_call_id"));
        assertEquals("answer", started.getStringExtra("brileno_call_action"));

        // A fresh screen is opened from the same intent because the first one is finishing. The
        // call's deadline is still ahead, so it opens, and Decline hands over "decline" the same
        // way.
        screen = open(fullScreen);
        view(screen, "Decline").performClick();
        assertEquals("decline", shadowOf(screen).getNextStartedActivity().getStringExtra("brileno_call_action"));
    }

    @Test
    public void closesByItselfWhenTheDeadlinePasses() {
        storeDeadline(ID, System.currentTimeMillis() + 60000L);
        IncomingCallActivity screen = open(screenIntent(ID));
        // The screen checks the deadline once a second. After 3 s, with the deadline a minute
        // ahead, it is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(screen.isFinishing());
        // Moving the stored deadline 1 ms into the past makes the next check, within one second,
        // close the screen.
        storeDeadline(ID, System.currentTimeMillis() - 1L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newIntentReplacesTheCallOrClosesTheScreen() {
        storeDeadline(ID, System.currentTimeMillis() + 60000L);
        storeDeadline("brileno_call_0004_next", System.currentTimeMillis() + 60000L);
        IncomingCallActivity screen = open(screenIntent(ID));
        // A new intent with another valid id switches callId and keeps the screen open. An intent
        // with an id that has no deadline finishes the screen.
        screen.onNewIntent(screenIntent("brileno_call_0004_next"));
        assertEquals("brileno_call_0004_next", screen.callId);
        assertFalse(screen.isFinishing());
        screen.onNewIntent(screenIntent("short"));
        assertTrue(screen.isFinishing());
    }
}
