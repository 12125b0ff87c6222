package app.lambdas

import android.net.ConnectivityManager
import android.net.Network

/**
 * The callback a kind-18 SessionStore registers: a network that comes up counts as connected, one
 * that is lost as not, and every other network is judged by its capabilities.
 */
class NetworkStateCallback(private val store: SessionStore) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        SessionStore.updateNetworkState(store, network, true)
    }

    override fun onLost(network: Network) {
        SessionStore.updateNetworkState(store, network, false)
    }
}
