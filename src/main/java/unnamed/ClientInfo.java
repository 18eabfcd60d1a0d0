package unnamed;

/**
 * Information about the client that sends a LogRequest.
 */
public abstract class ClientInfo {
}
