/*
 * Gives the current default network, or null, by delegating to getActiveNetwork().
 */
package app.system

import android.net.ConnectivityManager
import android.net.Network

val ConnectivityManager.activeNetwork: Network?
    get() = getActiveNetwork()
