package com.brileno.brileno_call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.brileno.callalert.IncomingCallActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.BinaryMessenger;

/**
 * The app's start, under Robolectric as Android's host (README: the start command). It creates
 * MainActivity from the launcher's intent, then plays the Dart side once: shows an incoming call,
 * opens the call screen from the notification's full-screen intent, taps Answer and hands the
 * intent that starts to MainActivity, printing each answer and the call that reaches the Dart side.
 * Its name is no test name to surefire, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        FullScreenAccess.set(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        BinaryMessenger dart = main.get().messenger;
        dart.listen("com.brileno/call", (call, result) ->
                System.out.println("Dart side got '" + call.method + "': " + call.arguments));

        HashMap<String, Object> alert = new HashMap<>();
        alert.put("id", "brileno_call_0001_start");
        alert.put("notificationId", 7);
        alert.put("expires", System.currentTimeMillis() + 60000L);
        System.out.println("show " + alert.get("id") + ": " + dart.send("com.brileno/call_alert", "show", alert));

        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        Intent full = shadowOf(posted.fullScreenIntent).getSavedIntent();
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, full).setup().get();
        ArrayList<View> answer = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(answer, "Answer", View.FIND_VIEWS_WITH_TEXT);
        answer.get(0).performClick();
        System.out.println("tapped Answer; call screen finishing: " + screen.isFinishing());
        main.newIntent(shadowOf(screen).getNextStartedActivity());
    }
}
