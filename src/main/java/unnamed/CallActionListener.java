/*
 * Forwards a click on the incoming-call screen to the activity's respondToCall, passing "answer"
 * when the listener was built with button 0 and "decline" for any other number.
 */
package unnamed;

import android.view.View;

import com.brileno.callalert.IncomingCallActivity;

/**
 * Click listener of the incoming-call buttons: 0 answers, 1 declines.
 */
public final class CallActionListener implements View.OnClickListener {
    public final IncomingCallActivity activity;
    public final int button;

    public CallActionListener(IncomingCallActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        activity.respondToCall(button == 0 ? "answer" : "decline");
    }
}
