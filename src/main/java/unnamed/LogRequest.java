package unnamed;

/**
 * A request to upload log events; AutoValueLogRequest holds its fields.
 */
public abstract class LogRequest {
}
