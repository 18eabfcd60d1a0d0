package unnamed;

/**
 * Quality-of-service tier of a LogRequest.
 */
public enum QosTier {
    DEFAULT
}
