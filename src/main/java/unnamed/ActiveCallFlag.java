package unnamed;

import com.brileno.brileno_call.ActiveCallService;

/**
 * Tells the calls waiting for the active-call service whether it is active.
 */
public final class ActiveCallFlag {
    /**
     * Answers every waiting result with the flag on the service's main handler and empties the
     * list.
     */
    public static void setActive(boolean active) {
        for (Object pending : ActiveCallService.pendingCalls) {
            MethodChannelResult result = (MethodChannelResult) pending;
            ActiveCallService.mainHandler.post(() -> result.success(active));
        }
        ActiveCallService.pendingCalls.clear();
    }
}
