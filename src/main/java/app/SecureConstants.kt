package app

import com.zendarix.payalnik.net.ConfigReporter

/**
 * The app's fixed names and texts (HTTP methods, header names, MIME types, server names, UI texts).
 * Remote addresses are not kept here: they come from the app's settings (ConfigReporter), read at
 * each use. The local page server lives on this machine's loopback.
 */
class SecureConstants {

    companion object {
        /**
         * Set when the companion is first used; initialization fails if the factory returns
         * something other than a SecureConstants.
         */
        @JvmField val instance: SecureConstants = ServiceFactory.INSTANCE.invoke() as SecureConstants
        @JvmField val shared = instance
        @JvmField val companion = this

        fun getInstance() = instance

        /**
         * The setting is read again at every call, so the getters below follow any change to the
         * settings.
         */
        private fun setting(name: String) = ConfigReporter.getInstance().decodeEntry(name)
    }

    /** Java callers reach the members through these forms too. */
    fun get() = this

    // Addresses, from the settings
    /** Remote config (DDR) address. */
    val endpoint: String get() = setting("endpoint")
    val siteScheme: String get() = setting("siteScheme")
    val siteSubdomain: String get() = setting("siteSubdomain")
    val siteDomain: String get() = setting("siteDomain")
    /** Default report (Tracker) domain; DDR's settings replace it (WebPreferences). */
    @JvmField var domain: String = setting("domain")
    /**
     * Returns the field's current value, which may have been replaced since construction.
     */
    fun getDomain() = domain
    /** The local page server's address before its port. */
    @JvmField val baseUrl = "http://127.0.0.1:"

    // Protocol
    @JvmField val HTTP = "http"
    @JvmField val httpScheme = "http"
    @JvmField val UTF8 = "UTF-8"
    @JvmField val encoding = "UTF-8"
    @JvmField val GET = "GET"
    @JvmField val POST = "POST"
    @JvmField val methodGet = "GET"
    @JvmField val methodPost = "POST"
    @JvmField val postDefault = "POST"
    /** The stream probes' method: a GET, whose answer declares the body's length (a HEAD's gives 0). */
    @JvmField val requestMethod = "GET"
    @JvmField val probeMethod = "GET"
    /**
     * A complete status line, CRLF included; the header lines follow it directly.
     */
    @JvmField val retLine = "HTTP/1.1 200 OK\r\n"
    @JvmField val htmlContentType = "text/html"
    @JvmField val jsContentType = "application/javascript"

    // Header names and values
    @JvmField val contentLengthHeader = "Content-Length"
    @JvmField val contentTypeHeader = "Content-Type"
    @JvmField val acceptRangesHeader = "Accept-Ranges"
    @JvmField val extraHeader = "Connection"
    @JvmField val extraHeaderValue = "close"
    @JvmField val staticHeader = "Accept"
    @JvmField val staticHeaderValue = "application/json"
    @JvmField val secretKeyNameHeader = "X-Secret-Key-Name"
    @JvmField val secretKeyHeader = "X-Secret-Key"
    @JvmField val sessionTokenHeader = "X-Session-Token"
    @JvmField val headerName = "Content-Type"
    @JvmField val headerValue = "application/x-www-form-urlencoded"
    @JvmField val buildKey = "X-Build"
    @JvmField val userAgentKey = "User-Agent"
    @JvmField val contentTypeKey = "Content-Type"
    @JvmField val refererKey = "Referer"
    @JvmField val signingKey = "X-Signature"
    @JvmField val apiKey = "X-Api-Key"
    @JvmField val clientKey = "X-Client"
    @JvmField val clientValue = "android"
    @JvmField val tokenKey = "X-Token"
    fun clientHeader() = clientKey
    fun contentTypeHeader() = contentTypeHeader
    fun keyHeader() = apiKey
    fun keyValue() = "key"
    fun clientNameHeader() = "X-Client-Name"

    // Remote config (DDR) request headers
    @JvmField val languageKey = "language"
    @JvmField val packageKey = "package"
    @JvmField val selfKey = "self"
    @JvmField val versionKey = "version"
    @JvmField val umidKey = "umid"
    @JvmField val umidValue = "umid"

    // Reports (Tracker): markers in the report settings, query names
    @JvmField val TRACK_YT_EVENTS_V = "track_yt_events_v"
    @JvmField val TRACK_DOWNLOAD_CONVERSION = "track_download_conversion"
    @JvmField val TRACK_SERVERS = "track_servers"
    @JvmField val languageParam = "lang"

    // Server names, as the choose-server dialog shows them
    @JvmField val jm = "Jamendo"
    @JvmField val YT = "YouTube"
    @JvmField val xiamiTag = "Xiami"

    // Texts
    @JvmField val DYNAMIC_DATA_DIVIDER = ","
    @JvmField val OFFICAIL_VIDEO = "Official Video"
    @JvmField val OFFICAL_MUSIC_VIDEO = "Official Music Video"
    @JvmField val PATH_DELIMITER = "/"
    @JvmField val SEARCH_MORE = "Search more"
    @JvmField val DOWNLOAD_TRACK = "Download track"
    val waitWhileRequestCompleted = "Wait while the request is completed"
    @JvmField val downloadCompletedText = "Download completed"
    fun getDownloading() = "Downloading"
    @JvmField val brokenLinkMessage = "Broken link"
    @JvmField val partialFileMessage = "The file was downloaded partially"
    @JvmField val notFoundMessage = "File not found"
    @JvmField val proxyMessage = "Proxy error"
    @JvmField val unknownMessage = "Unknown error"
    @JvmField val timeoutMessage = "Connection timed out"
    @JvmField val fileNotVisibleMessage = "The file is not visible to other apps"
}
