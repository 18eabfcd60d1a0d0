package com.brileno.brileno_call;

import android.app.INotificationManager;
import android.app.NotificationManager;

import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's full-screen intent access for the app (special app access on API 34+), which
 * Robolectric's notification service always denies.
 */
public final class FullScreenAccess {
    public static void set(boolean allowed) {
        INotificationManager service = ReflectionHelpers.callStaticMethod(NotificationManager.class, "getService");
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", Proxy.newProxyInstance(
                INotificationManager.class.getClassLoader(), new Class<?>[]{INotificationManager.class},
                (proxy, method, args) -> method.getName().equals("canUseFullScreenIntent")
                        ? allowed : method.invoke(service, args)));
    }
}
