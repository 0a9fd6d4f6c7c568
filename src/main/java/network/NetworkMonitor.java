/*
 * Reports connectivity to NetworkListener objects through one process-wide instance. The public
 * context field must be set before any call, since ConnectivityManager is reached through it.
 * checkConnection tells one listener the current state. register adds a default-network callback
 * that passes each change on to every listener in the public list.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {

    private static NetworkMonitor instance;

    public Context context;
    public List<NetworkListener> listeners = new ArrayList<>();
    private Context registeredWith;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /** Makes the listeners hear later changes of the default network, once, on the main thread. */
    public void register() {
        context = context.getApplicationContext();
        // Checked by identity, and every activity yields the same application context, so repeated
        // calls from screens add one system callback per process.
        if (registeredWith == context) return;
        registeredWith = context;
        connectivity().registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                for (NetworkListener listener : listeners) listener.onConnected();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                for (NetworkListener listener : listeners) listener.onConnectionChanged();
            }

            @Override
            public void onLost(Network network) {
                for (NetworkListener listener : listeners) listener.onDisconnected();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public void checkConnection(NetworkListener listener) {
        // A null result, which means no active network, counts as disconnected just like a network
        // that is present but not connected.
        NetworkInfo active = connectivity().getActiveNetworkInfo();
        if (active != null && active.isConnected()) {
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
