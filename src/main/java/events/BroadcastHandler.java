package events;

// Receives StopServiceReceiver's broadcasts of any kind but 0.
public interface BroadcastHandler {
    void handleBroadcast();
}
