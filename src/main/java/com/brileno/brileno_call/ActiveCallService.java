/*
 * Runs a foreground service that holds an ongoing call notification, started by MainActivity's
 * startActiveCall channel method and stopped by stopActiveCall. MainActivity adds each waiting
 * channel result to pendingCalls before starting the service, and onStartCommand uses that list
 * and the shared active flag to decide whether to go foreground or stop at once. Success and
 * failure both end by setting active and calling ActiveCallFlag.setActive with the same value, and
 * onDestroy sets both back to false.
 */
package com.brileno.brileno_call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;

import unnamed.ActiveCallFlag;

// Foreground service shown only while a Brileno call is active.
public final class ActiveCallService extends Service {
 private static final String CHANNEL_ID = "brileno_active_call";
 private static final int NOTIFICATION_ID = 1001;
 /**
  * Static so MainActivity and later start commands see the same state; set true only after
  * startForeground has returned.
  */
 public static boolean active;
 public static final ArrayList
 pendingCalls = new ArrayList<>();
 public static final Handler mainHandler =
 new Handler(Looper.getMainLooper());

 @Override public int onStartCommand(Intent intent, int flags, int startId) {
 // With no call active and no waiting result there is nothing to show, so the service stops
 // without posting a notification.
 if (!active && pendingCalls.isEmpty()) {
 stopSelf();
 return START_NOT_STICKY;
 }
 try {
 // The microphone foreground type used below needs audio permission; throwing here sends a missing
 // grant through the same cleanup as any other startup failure.
 if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
 != PackageManager.PERMISSION_GRANTED) {
 throw new SecurityException();
 }
 NotificationManager manager = getSystemService(NotificationManager.class);
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
 NotificationChannel channel = new NotificationChannel(
 CHANNEL_ID,
 "Active calls",
 NotificationManager.IMPORTANCE_LOW);
 channel.setDescription("Shown only while a Brileno call is active");
 channel.setSound(null, null);
 manager.createNotificationChannel(channel);
 }
 Intent launchIntent = new Intent(this, MainActivity.class)
 .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 // Immutable pending intent; with single-top, tapping the notification brings back a MainActivity
 // already on top instead of stacking a new one.
 PendingIntent reopenIntent = PendingIntent.getActivity(
 this,
 0,
 launchIntent,
 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
 Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
 ? new Notification.Builder(this, CHANNEL_ID)
 : new Notification.Builder(this))
 .setSmallIcon(R.drawable.ic_active_call)
 .setContentTitle("Brileno call in progress")
 .setContentText("Tap to return to your call")
 .setContentIntent(reopenIntent)
 .setCategory(Notification.CATEGORY_CALL)
 .setVisibility(Notification.VISIBILITY_PRIVATE)
 .setPriority(Notification.PRIORITY_LOW)
 .setOngoing(true)
 .build();
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
 startForeground(
 NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
 } else {
 startForeground(NOTIFICATION_ID, notification);
 }
 active = true;
 ActiveCallFlag.setActive(true);
 return START_NOT_STICKY;
 } catch (Exception ignored) {
 active = false;
 ActiveCallFlag.setActive(false);
 stopSelf();
 return START_NOT_STICKY;
 }
 }

 @Override public IBinder onBind(Intent intent) {
 return null;
 }

 @Override public void onDestroy() {
 active = false;
 ActiveCallFlag.setActive(false);
 stopForeground(STOP_FOREGROUND_REMOVE);
 super.onDestroy();
 }
}
