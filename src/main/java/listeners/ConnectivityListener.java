/*
 * Callbacks for network and GPS state changes, each passing whether it is now connected.
 */
package listeners;

public interface ConnectivityListener {
    void onNetworkConnectionChanged(boolean isConnected);

    void onGpsConnectionChanged(boolean isConnected);
}
