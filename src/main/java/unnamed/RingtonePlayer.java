package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * The ringtone or vibration that the call-alert plugin started, and the notification channels its
 * settings and sounds rely on.
 */
public final class RingtonePlayer {
    /**
     * Timed stops are posted here; stopRingtone drops the ones still pending.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Ringtone ringtone;
    public static Vibrator vibrator;
    public static boolean previewing;

    /**
     * From API 26, creates the incoming-call channel as "show" does, and the missed-call channel.
     * Re-creating an existing channel keeps the user's settings.
     */
    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifications = context.getSystemService(NotificationManager.class);
            NotificationChannel calls = new NotificationChannel(
                    "brileno_incoming_calls_ringtone_v2",
                    "Incoming calls (phone ringtone)",
                    NotificationManager.IMPORTANCE_HIGH);
            calls.setSound(Settings.System.DEFAULT_RINGTONE_URI, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            notifications.createNotificationChannel(calls);
            notifications.createNotificationChannel(new NotificationChannel(
                    "brileno_missed_calls_v1", "Missed calls", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Ends what plays or vibrates and drops a pending timed stop, so an old timer never cuts a
     * newer sound.
     */
    public static void stopRingtone() {
        mainHandler.removeCallbacksAndMessages(null);
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        previewing = false;
    }
}
