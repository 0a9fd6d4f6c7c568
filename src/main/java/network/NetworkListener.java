package network;

/**
 * Hears NetworkMonitor: the connection state on a check, and its later changes.
 */
public interface NetworkListener {

    void onConnected();

    void onConnectionChanged();

    void onDisconnected();
}
