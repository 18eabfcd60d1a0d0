/*
 * Closed channel state carrying an optional cause; equality and hash depend only on the cause, so
 * two closed states with null causes are equal and hash to 0.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ClosedState extends ChannelState {
    public final Throwable cause;

    @Override
    public final boolean equals(final Object other) {
        return other instanceof ClosedState && Intrinsics.areEqual(this.cause, ((ClosedState)other).cause);
    }

    @Override
    public final int hashCode() {
        return this.cause != null ? this.cause.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return "Closed(" + this.cause + ")";
    }

    public ClosedState(final Throwable cause) {
        this.cause = cause;
    }
}
