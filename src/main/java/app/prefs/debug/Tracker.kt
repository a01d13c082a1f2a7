/*
 * Sends diagnostic reports to a tracking endpoint over HttpURLConnection, each one skipped when
 * WebPreferences.enabled is false. Most reports also require the preference title to contain a
 * marker from SecureConstants. sendEvent builds a form-style body from the message, the numeric
 * code and device fields, then posts it from a new thread after retrying the connection open. The
 * other report methods put everything into the query string and run on the caller's thread. Every
 * connection comes from openConnection, and start and end reports share the companion's statusById
 * map keyed by id: a start stores its status, and the matching end waits for that entry, sends,
 * then removes it.
 */
package app.prefs.debug

import android.util.Base64
import android.util.Log
import android.util.LongSparseArray
import app.SecureConstants
import app.network.WebPreferences
import com.zendarix.payalnik.MyApp
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class Tracker {

    private val logTag = Tracker::class.java.simpleName
    private val secureConstants = SecureConstants.instance

    private val pacParam = "pac="
    private val assignOp = "="
    private val paramSeparator = "&"
    private val appVersionParam = "app_v"
    private val actionPrefix = "?action="

    /**
     * The lock and condition exist only to pause up to 500 ms between failed attempts; nothing in
     * this class signals the condition, so each await ends by timing out.
     */
    private val retryLock = ReentrantLock()
    private val retryCondition = retryLock.newCondition()

    companion object {
        const val CODE_TWELVE = 12
        const val CODE_FOUR = 4
        const val CODE_FIVE = 5
        const val CODE_SIX = 6
        const val CODE_FORTY_THREE = 43
        const val CODE_FORTY_TWO = 42
        const val CODE_FORTY_SEVEN = 47
        const val CODE_FIFTY = 50
        const val CODE_FIFTY_ONE = 51
        const val CODE_FIFTY_TWO = 52
        const val CODE_FIFTY_THREE = 53
        const val CODE_FIFTY_FOUR = 54
        const val CODE_FIFTY_FIVE = 55
        const val CODE_TWO_HUNDRED = 200
        const val CODE_TWO_OH_FIVE = 205
        const val CODE_THIRTY_FIVE = 35
        const val CODE_THIRTY_FOUR = 34

        // Lives in the companion, so it is shared by every Tracker instance: id of a start report
        // mapped to the status it received, which is 200 whenever an entry exists.
        private val statusById = LongSparseArray<Int>()
        // Exposes the companion object itself as a static field, so Java can reach the getters
        // below as Tracker.codes.getCodeTwelve() and so on.
        @JvmField val codes = this

        /** Java's call with defaults: mask bit 4 leaves time at -1, bit 8 leaves id at -1. */
        @JvmStatic fun sendEvent(tracker: Tracker, code: Int, text: String, time: Long, id: Long, mask: Int) =
            tracker.sendEvent(code, text, if (mask and 4 != 0) -1 else time, if (mask and 8 != 0) -1 else id)

        // Each getter returns the constant of the same name unchanged.
        val codeTwelve: Int
            get() = CODE_TWELVE

        val codeFour: Int
            get() = CODE_FOUR

        val codeFive: Int
            get() = CODE_FIVE

        val codeFiftyFive: Int
            get() = CODE_FIFTY_FIVE

        val codeFiftyThree: Int
            get() = CODE_FIFTY_THREE

        val codeThirtyFive: Int
            get() = CODE_THIRTY_FIVE

        val codeThirtyFour: Int
            get() = CODE_THIRTY_FOUR

        val codeTwoOhFive: Int
            get() = CODE_TWO_OH_FIVE

        val codeFiftyFour: Int
            get() = CODE_FIFTY_FOUR

        val codeFiftyTwo: Int
            get() = CODE_FIFTY_TWO

        val codeTwoHundred: Int
            get() = CODE_TWO_HUNDRED

        val codeFiftyOne: Int
            get() = CODE_FIFTY_ONE

        val codeFifty: Int
            get() = CODE_FIFTY
    }


    /**
     * Returns quickly apart from the optional increment_failure request; the main report runs on
     * its own thread. time and id matter only for codes 52 to 55, and the default of -1 is sent as
     * is.
     */
    fun sendEvent(code: Int, _text: String, time: Long = -1, id: Long = -1) {
        var message = _text

        val pref = WebPreferences.getInstance()

        // A disabled preference skips everything, including the thread.
        if (!pref.enabled) {
            return
        }

        // Pads the collector value with two spaces each side, e.g. "x" with tag "t" becomes "x
        // (t)  ".
        if (code == CODE_SIX) {
            message = message + "  (" + DebugInfoCollector.getInstance().tag + ")  "
        } else if (code == CODE_FORTY_TWO || code == CODE_FORTY_THREE) {
            message = message + "  (" + DebugInfoCollector.getInstance().label + ")  "
        }

        // Runs on the caller's thread before the report. With five attempts, 500 ms pauses and 50
        // s timeouts, it can block for minutes when the endpoint is unreachable.
        if (code == CODE_FORTY_SEVEN || code == CODE_FIFTY || code == CODE_FIFTY_ONE) {
            val page = pref.title
            val info = SecureConstants.instance.TRACK_YT_EVENTS_V
            if (page != null && page.contains(info) && WebPreferences.getInstance().enabled) {
                // up to five attempts, pausing after each failure
                for (index in 0..4) {
                    try {
                        // Produces "?action=increment_failure&app_v=14&pac=<package>", so
                        // openConnection picks methodPost and doOutput false.
                        val conn = openConnection("${actionPrefix}increment_failure${paramSeparator}${appVersionParam}${assignOp}14$paramSeparator${pacParam}${MyApp.instance.packageName}")
                        conn.connect()
                        Log.v(logTag, " status : " + conn.responseCode)
                        // Any readable response code ends the loop whatever its value; only an
                        // exception leads to another attempt.
                        break
                    } catch (e: Exception) {
                        retryLock.withLock { retryCondition.await(500, TimeUnit.MILLISECONDS) }
                    }
                }
            }
        }

        val reportTask = Runnable {
            try {
                var connection: HttpURLConnection? = null
                // Up to 20 attempts 500 ms apart. If all fail, connection stays null and the
                // thrown NullPointerException is caught by the outer catch, dropping the report.
                for (index in 0..19) {
                    try {
                        connection = openConnection(null)
                        break
                    } catch (e: Exception) {
                        retryLock.withLock { retryCondition.await(500, TimeUnit.MILLISECONDS) }
                    }

                }
                if (connection == null) {
                    throw NullPointerException()
                }

                // Each '&' in the message becomes "_amp_" so it cannot split fields, and the
                // message is wrapped in underscores. Message "a&b" with code 6 gives
                // "message=_a_amp_b_&rqst=6&v=<sdk>&app_v=14&model=<maker>_<model>&pac=<package>".
                var sendMessage = "message=_" + Regex(paramSeparator).replace(message, "_amp_") + "_" + paramSeparator +
                        "rqst=" + code +
                        paramSeparator + "v=" + android.os.Build.VERSION.SDK_INT + paramSeparator + "app_v=14" + paramSeparator +
                        "model=" + android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL +
                        paramSeparator + "pac=" + MyApp.instance.packageName

                // Codes 52 and 54 mark a start, and 53 and 55 an end with its time. With id 7 and
                // time 1200, an end appends "&action=alg_end&time=1200&id=7".
                if (code == codeFiftyTwo) {
                    sendMessage += paramSeparator + "action=alg_start" + paramSeparator + "id=" + id
                } else if (code == codeFiftyFour) {
                    sendMessage += paramSeparator + "action=alg_start" + paramSeparator + "id=" + id
                } else if (code == codeFiftyThree) {
                    sendMessage += paramSeparator + "action=alg_end" + paramSeparator + "time=" + time + paramSeparator + "id=" + id
                } else if (code == codeFiftyFive) {
                    sendMessage += paramSeparator + "action=alg_end" + paramSeparator + "time=" + time + paramSeparator + "id=" + id
                }

                val postDataBytes = sendMessage.toByteArray(charset("UTF-8"))

                // Uses the UTF-8 byte count, not the character count, so "é" counts as 2.
                connection.setRequestProperty(secureConstants.contentLengthHeader, Integer.toString(postDataBytes.size))

                // an end report waits until the matching start report has been acknowledged
                if (code == codeFiftyThree || code == codeFiftyFive) {
                    // Polls every 500 ms, 30 times, so an end report waits about 15 s at most. If
                    // no acknowledged start appears, the report is dropped without being sent.
                    val maxPolls = 30
                    var i = 0
                    while (true) {
                        if (statusById[id] != null)
                            break
                        if (i == maxPolls)
                            return@Runnable
                        Thread.sleep(500)
                        i++
                    }
                }

                var os: OutputStream? = null
                try {
                    // A failure to obtain the stream ends the task after disconnecting, so nothing
                    // is written.
                    os = connection.outputStream
                } catch (e: Exception) {
                    e.printStackTrace()
                    connection.disconnect()
                    return@Runnable
                }

                try {
                    if (os == null) {
                        throw NullPointerException()
                    }
                    os.write(postDataBytes)


                    connection.connect()
                    // Reading responseCode sends the written body and waits for the status line.
                    val status = connection.responseCode
                    // A start that does not get 200 stores nothing, so its end report times out in
                    // the poll above. An end removes the entry whatever its status, so each stored
                    // id serves one end report.
                    if (code == codeFiftyTwo || code == codeFiftyFour) {
                        if (status == CODE_TWO_HUNDRED) {
                            statusById.put(id, status)
                        }
                    } else if (code == codeFiftyThree) {
                        statusById.remove(id)
                    } else if (code == codeFiftyFive) {
                        statusById.remove(id)
                    }
                    try {
                        // Close failures are ignored; reading inputStream can throw for error
                        // statuses.
                        connection.inputStream.close()
                    } catch (e: Exception) {
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs after success or failure so the stream and the connection are released
                    // on every path past the write.
                    os?.close()
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // If starting the thread throws an Exception, a garbage collection is requested and
            // one more start is tried. A second failure reaches the caller.
            Thread(reportTask).start()
        } catch (e: Exception) {
            e.printStackTrace()
            System.gc()
            Thread(reportTask).start()
        }
    }

    /**
     * Blocks the caller for the whole request, since it connects on the current thread. The gate
     * is the TRACK_DOWNLOAD_CONVERSION marker in the title, and every exception is swallowed.
     */
    fun reportConversionFailure(message: String, ytLink: String, directUrl: String) {
        val pref = WebPreferences.getInstance()

        if (!pref.enabled) {
            return
        }
        val page = pref.title
        if (page != null && page.contains(SecureConstants.instance.TRACK_DOWNLOAD_CONVERSION)) {
            try {
                val report = message + "\n" + ytLink + "\n" + directUrl
                val byteArray = report.toByteArray(charset("UTF-8"))
                // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the text on
                // one line so it fits in the query. Padding stays, e.g. "ab" encodes to "YWI=".
                val encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP or Base64.URL_SAFE)

                val conn = openConnection("${actionPrefix}dnd_conversion_failure${paramSeparator}" +
                        "$appVersionParam${assignOp}14" +
                        "$paramSeparator$pacParam${MyApp.instance.packageName}" +
                        paramSeparator + "message=" + encoded)
                conn.connect()
                Log.v(logTag, ">>>> " + conn.responseCode)
            } catch (e: Exception) {
            }

        }
    }


    /**
     * Uses the same gate and error handling as reportConversionFailure but sends no message.
     */
    fun reportConversionSuccess() {

        val pref = WebPreferences.getInstance()

        if (!pref.enabled) {
            return
        }
        val page = pref.title
        if (page != null && page.contains(SecureConstants.instance.TRACK_DOWNLOAD_CONVERSION)) {
            try {
                val conn = openConnection("${actionPrefix}dnd_conversion_success${paramSeparator}" +
                        "$appVersionParam${assignOp}14" +
                        "$paramSeparator$pacParam${MyApp.instance.packageName}")
                conn.connect()
                Log.v(logTag, ">>>> " + conn.responseCode)
            } catch (e: Exception) {
            }

        }
    }


    /**
     * Sends only when the title contains the server tracking marker; count goes out as "result",
     * serverId as "server", and the device language is added.
     */
    fun reportTracksCompleted(count: Int, serverId: Int, message: String) {
        val pref = WebPreferences.getInstance()
        if (!pref.enabled) {
            return
        }


        val page = pref.title
        if (page != null && page.contains(SecureConstants.instance.TRACK_SERVERS)) {
            try {
                val byteArray = message.toByteArray(charset("UTF-8"))
                val encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP or Base64.URL_SAFE)

                // With count 3, serverId 2 and an English locale this gives
                // "?action=tracks_completed&app_v=14&pac=<package>&result=3&server=2&message=<base64>&<languageParam>=en".
                val conn = openConnection("${actionPrefix}tracks_completed${paramSeparator}$appVersionParam" +
                        "${assignOp}14$paramSeparator" +
                        "${pacParam}${MyApp.instance.packageName}${paramSeparator}result=$count" +
                        "$paramSeparator" + "server$assignOp$serverId$paramSeparator" +
                        "message=${encoded}${paramSeparator}" +
                        "${SecureConstants.instance.languageParam}$assignOp${Locale.getDefault().language}")
                conn.connect()
                Log.v(logTag, "}}}}}} " + conn.responseCode)
            } catch (e: Exception) {
            }

        }
    }


    /**
     * Creates a connection to the tracking endpoint.
     * @param params query appended to the base URL; when null the connection is opened for writing a request body
     */
    fun openConnection(params: String?): HttpURLConnection {
        // The query is appended right after "/", e.g. "?action=x" gives
        // "<scheme>://<domain>/?action=x"; with null the URL ends in "/".
        val fullUrl = secureConstants.httpScheme + "://" + secureConstants.domain + "/" + (params ?: "")
        val url = URL(fullUrl)
        Log.v(logTag, " :::::::::: " + fullUrl)

        val conn = url.openConnection() as HttpURLConnection
        // 50 000 ms each, so one blocked attempt can take that long before its exception reaches a
        // retry loop or catch.
        conn.readTimeout = 50000
        conn.connectTimeout = 50000
        // A query call gets methodPost with doOutput false, while a null call, used for
        // sendEvent's body, gets methodGet with doOutput true.
        conn.requestMethod = if(params == null) secureConstants.methodGet else secureConstants.methodPost
        // Every request carries this one header from SecureConstants.
        conn.setRequestProperty(secureConstants.headerName, secureConstants.headerValue)
        conn.doInput = true
        conn.doOutput = params == null

        return conn
    }

}
