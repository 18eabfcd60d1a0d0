package unnamed;

import com.brileno.callalert.IncomingCallActivity;

/**
 * Closes the incoming-call screen once its call is no longer valid, checking again every second
 * until then.
 */
public final class TimeoutRunnable implements Runnable {
    public final IncomingCallActivity activity;

    public TimeoutRunnable(IncomingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isCallValid()) {
            activity.handler.postDelayed(this, 1000L);
        } else {
            activity.finishAndRemoveTask();
        }
    }
}
