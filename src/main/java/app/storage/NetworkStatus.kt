package app.storage

import android.content.Context
import android.net.ConnectivityManager
import com.zendarix.payalnik.MyApp

/**
 * The device's current connection, described for the resolvers' logs.
 */
class NetworkStatus {

    /** e.g. " WIFI  CONNECTED", or " no network" when there is no active network. */
    fun describeConnection(): String {
        val cm = MyApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active. Each part starts with a space, so
        // the text joins a log line as it is.
        val info = cm.activeNetworkInfo ?: return " no network"
        return " " + info.typeName + " " + info.subtypeName + " " + info.detailedState
    }
}
