package unnamed;

/**
 * State of a channel; ClosedState is the closed one.
 */
public abstract class ChannelState {
}
