package app.download.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import com.zendarix.payalnik.MyApp

// INFO: Класс для обработки изменений состояния интернет-соединения WiFi
class NetworkChangeReceiver : BroadcastReceiver() { // Приёмник событий изменения сети
    /**
     * Set only when the first connected event reports IP 0; the next event with a nonzero IP then
     * reports a restored connection and clears it.
     */
    private var waitingForIp = false                // Флаг ожидания назначения IP-адреса

    interface ConnectionListener {                  // Интерфейс для обработки событий
        fun onConnectionChanged(            // WiFi-соединения
            isConnected: Boolean,
            connectionLost: Boolean)
        fun onPidEvent(pid : Long, state: Boolean): Int
    }

    companion object {
        fun getTypeKey()            = "DT"
        fun getPidKey()             = "DPID"
        fun getActionName()         = "ZZF"
    }

    /**
     * Starts at -1 so the very first connection is never reported as lost; afterwards holds the
     * last WiFi IP seen on a first event.
     */
    private var lastIpAddress   = -1                 // Идентификатор соединения
    private var firstEvent      = true                  // Признак первого события
    private val listeners: MutableList<ConnectionListener> = mutableListOf()

    init {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(getActionName())
        // Only the app's own "ZZF" (its notifications' delete intent) may reach it; the system's
        // connectivity broadcast still does.
        if (Build.VERSION.SDK_INT >= 33) MyApp.instance.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        else MyApp.instance.registerReceiver(this, filter)
    }

    fun addListener(listener: ConnectionListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ConnectionListener) {
        listeners.remove(listener)
    }
    // INFO: Метод вызывается при изменении состояния сети
    override fun onReceive(context: Context, intent: Intent) {
        // Проверяем, изменилось ли состояние WiFi
        val action = intent.action
        // Both the system connectivity broadcast and the app's own action arrive here, because the
        // init block registers the receiver for both.
        if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
            val connManager     = context.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo     = connManager.activeNetworkInfo
            if (networkInfo != null) {  // Есть активное сетевое соединение
                val status      = networkInfo.state
                val wifiManager = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo    = wifiManager.connectionInfo
                val ipAddress   = wifiInfo.ipAddress    // Получаем IP-адрес WiFi-соединения
                // Only the first event after a loss of the active network compares IPs; later
                // events go to the other branch until a null network resets this flag.
                if (firstEvent) {   // Первое событие о соединении
                    // Проверяем, полностью ли установлено соединение и определяем признак -
                    // Соединение было восстановлено
                    val connectionLost  = lastIpAddress != -1 &&
                                (lastIpAddress != ipAddress || ipAddress == 0)
                    lastIpAddress   = ipAddress             // Запоминаем идентификатор соединения
                    // Событие соединения с сетью
                    for (listener in listeners) {
                        listener.onConnectionChanged(status == NetworkInfo.State.CONNECTED,
                                                connectionLost)
                    }
                    firstEvent = false                      // Признак первого события -
                    if (ipAddress == 0) {                   // IP-адрес не назначен
                        waitingForIp = true                 // Ждем IP-адреса
                    }
                } else {            // Последующие события
                    if (waitingForIp && ipAddress != 0) {   // Дождались назначения IP-адреса
                        // Listeners hear of the restored connection 500 ms later, on the looper of
                        // the thread running this receiver.
                        Handler().postDelayed( {            // Небольшая задержка
                            for (listener in listeners) {
                                listener.onConnectionChanged(true, true)
                            }
                        }, 500)
                        waitingForIp = false
                    } else {                        // Другие события
                        for (listener in listeners) {
                            listener.onConnectionChanged(false, false)
                        }
                    }
                }
            } else {            // Нет активного сетевого соединения
                waitingForIp    = false
                // The next event with an active network is treated as a first event again and
                // compares against the stored IP.
                firstEvent      = true
                for (listener in listeners) {
                    listener.onConnectionChanged(false, false)
                }
            }
        } else if (action == getActionName()) {    // Передаём PID слушателям
            // A missing extra arrives at listeners as pid -1; the value returned by onPidEvent is
            // not used.
            val pid         = intent.getLongExtra(getPidKey(), -1)
            for (listener in listeners) {
                listener.onPidEvent(pid, false)
            }
        }
    }
}
