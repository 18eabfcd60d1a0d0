package unnamed;

/**
 * A task posted to run later; kind 3 is the timed stop of the ringtone.
 */
public final class DelayedTask implements Runnable {
    public final int kind;

    public DelayedTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            RingtonePlayer.stopRingtone();
        }
    }
}
