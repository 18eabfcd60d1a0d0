package unnamed;

/**
 * The timed stop of the ringtone or vibration that the call-alert plugin started.
 */
public final class RingtoneTimeout implements Runnable {
    @Override
    public void run() {
        RingtonePlayer.stopRingtone();
    }
}
