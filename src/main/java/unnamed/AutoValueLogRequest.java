/*
 * Immutable value for one log upload request, with all six fields fixed in the constructor.
 * equals, hashCode and toString cover every field plus the constant default QoS tier. equals and
 * hashCode agree on the same fields, compare the optional source and source name null-safely, and
 * compare client info and the event list directly.
 */
package unnamed;

import java.util.ArrayList;

public final class AutoValueLogRequest extends LogRequest {
    public final long requestTimeMs;
    public final long requestUptimeMs;
    public final ClientInfo clientInfo;
    public final Integer logSource;
    public final String logSourceName;
    /**
     * Raw list of events; equality and hash follow its contents through the list's own equals and
     * hashCode.
     */
    public final ArrayList logEvents;

    public AutoValueLogRequest(long requestTimeMs, long requestUptimeMs, ClientInfo clientInfo,
                               Integer logSource, String logSourceName,
                               ArrayList logEvents) {
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LogRequest)) {
            return false;
        } else {
            AutoValueLogRequest other = (AutoValueLogRequest) o;

            // The QoS tier is always QosTier.DEFAULT, so it never makes two requests differ.
            return this.requestTimeMs == other.requestTimeMs && this.requestUptimeMs == other.requestUptimeMs && this.clientInfo.equals(other.clientInfo) && (this.logSource == null ? other.logSource == null : this.logSource.equals(other.logSource)) && (this.logSourceName == null ? other.logSourceName == null : this.logSourceName.equals(other.logSourceName)) && this.logEvents.equals(other.logEvents);
        }
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit time into 32 bits by XORing its high and low halves, e.g. 0x1_00000002
        // gives 1 ^ 2 = 3; uptime is folded the same way below.
        int timeHash = (int)(this.requestTimeMs ^ this.requestTimeMs >>> 32);
        int clientHash = this.clientInfo.hashCode();
        int sourceHash = this.logSource == null ? 0 : this.logSource.hashCode();
        int sourceNameHash = this.logSourceName == null ? 0 : this.logSourceName.hashCode();

        // Each step multiplies the running value by 1000003 and XORs in the next field in
        // declaration order, so equal values in different fields weigh differently; the QoS tier
        // adds the same constant for every instance.
        return ((((((timeHash ^ 1000003) * 1000003 ^ (int)(this.requestUptimeMs ^ this.requestUptimeMs >>> 32)) * 1000003 ^ clientHash) * 1000003 ^ sourceHash) * 1000003 ^ sourceNameHash) * 1000003 ^ this.logEvents.hashCode()) * 1000003 ^ QosTier.DEFAULT.hashCode();
    }

    @Override
    public final String toString() {
        return "LogRequest{requestTimeMs=" + this.requestTimeMs + ", requestUptimeMs=" + this.requestUptimeMs + ", clientInfo=" + this.clientInfo + ", logSource=" + this.logSource + ", logSourceName=" + this.logSourceName + ", logEvents=" + this.logEvents + ", qosTier=" + QosTier.DEFAULT + "}";
    }
}
