package com.zendarix.payalnik

import android.content.Context
import android.net.ConnectivityManager
import app.common.AppPrefs
import app.download.notification.NetworkChangeReceiver
import app.playback.service.MusicServiceConnector
import com.squareup.picasso.Picasso
import androidx.multidex.MultiDexApplication
import com.zendarix.payalnik.net.ConfigReporter

open class MyApp : MultiDexApplication() {

    // Объекты контекста приложения
    lateinit var musicServiceHelper: MusicServiceConnector
        private set
    private lateinit var connectionEventsAndCancelNotificationReceiver: NetworkChangeReceiver
    var mainActivity: MainActivity? = null

    // Время текущего запуска и время первого запуска
    var launchTime: Long = 0
        private set
    var firstLaunchTime: Long = 0
        private set


    /**
     * Проверка наличия Интернета
     */
    val isNetworkConnected: Boolean
        get() {
            // False both when there is no active network and when one exists but is not connected.
            var isConnected = false
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            if (ni != null && ni.isConnected) {
                isConnected = true
            }

            return isConnected
        }


    companion object {
        // Методы для получения объекта приложения
        lateinit var instance: MyApp
            private set
        fun getMainActivity() = instance.mainActivity
        fun getContext(): Context = instance
        fun getAppContext(): Context = instance.applicationContext
    }

    public fun initMusicService(){
        musicServiceHelper.bind()
    }

    override fun onCreate() {
        super.onCreate()

        // Set first so the companion getters work for code called below; reading instance before
        // this throws, since it is lateinit.
        instance = this

        ConfigReporter.getInstance().initialize(this)
        connectionEventsAndCancelNotificationReceiver = NetworkChangeReceiver()
        musicServiceHelper = MusicServiceConnector()
        // The service is bound at every app start, before any activity exists.
        initMusicService()

        Picasso.setSingletonInstance(Picasso.Builder(this).build())

        firstLaunchTime = AppPrefs.instance.getInstallTime()
        launchTime = System.currentTimeMillis()

        // A stored value of zero or less means nothing was saved yet, so this launch is recorded
        // as the install time and both fields end up equal.
        if (firstLaunchTime <= 0) {
            AppPrefs.instance.setInstallTime(launchTime)
            firstLaunchTime = launchTime

        }

    }



    // Методы для подключения/отключения объектов, приложения для отслеживания изменения состояния компонент
    fun addConnectionListener(listener: NetworkChangeReceiver.ConnectionListener) {
        // Calling this before onCreate throws, because the receiver is lateinit.
        connectionEventsAndCancelNotificationReceiver.addListener(listener)
    }

    fun removeConnectionListener(listener: NetworkChangeReceiver.ConnectionListener) {
        connectionEventsAndCancelNotificationReceiver.removeListener(listener)
    }


    fun isPackageInstalled(targetPackage: String): Boolean {
        val packageManager = packageManager
        // Flag 0 asks for no extra metadata; the check is a linear scan over every installed app.
        val apps = packageManager.getInstalledApplications(0)

        for (appInfo in apps) {
            if (appInfo.packageName == targetPackage) {
                return true
            }
        }

        return false
    }

}
