package app.download.notification

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import com.zendarix.payalnik.MyApp

// INFO: Одиночка для управления блокировками процессора и WiFi
class PhoneLock private constructor() {
    companion object {
        private var instance : PhoneLock? = null
        /**
         * Lazy creation with no locking; calls are expected from one thread.
         */
        fun getInstance() : PhoneLock {
            if (instance == null) {
                instance    = PhoneLock()
            }
            return instance!!
        }
    }
    /**
     * Each pid appears at most once, though every acquire call still acquires both locks again.
     */
    private val heldLocks       =  mutableListOf<Long>()// Список PID процессов, для которых активированы
                                                // блокировки
    private val wakeLock        : PowerManager.WakeLock
    private var wifiLock        : WifiManager.WifiLock? = null

    init {
        //  Блокировка процессора
        val ownerActivity       = MyApp.instance
        val pm                  = ownerActivity.getSystemService(android.content.Context.POWER_SERVICE)
                                            as PowerManager
        // A partial wake lock keeps the CPU running with the screen off, and the WiFi lock keeps
        // the radio in high-performance mode.
        wakeLock                = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:WLT")
        val wifiManager         = ownerActivity.applicationContext
                                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock                = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WFT")
    }
    protected fun finalize()    {
        instance = null
    }
    // Активация блокировок для потока с заданным PID процесса
    fun acquire(pid: Long)      {
        try {
            if (!heldLocks.contains(pid)) {
                heldLocks.add(pid)
            }
            // Any exception from acquiring is swallowed, so callers cannot tell whether the locks
            // are held.
            wakeLock.acquire()
            wifiLock!!.acquire()
        } catch (ignore: Throwable) {

        }
    }
    // Удаление PID процесса из списка потоков, использующих блокировки
    fun release(pid: Long)      {
        try {
            // The locks are reference counted (one acquire per call), so they are released as
            // often as they were taken once no pid holds them.
            heldLocks.remove(pid)
            if (heldLocks.isEmpty()) {
                while (wakeLock.isHeld) wakeLock.release()
                while (wifiLock!!.isHeld) wifiLock!!.release()
            }
        } catch (ignore: Throwable) {

        }
    }
}
