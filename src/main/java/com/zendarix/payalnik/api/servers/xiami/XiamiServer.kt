package com.zendarix.payalnik.api.servers.xiami

import app.SecureConstants
import app.network.MusicManager
import app.prefs.debug.Tracker
import app.music.servers.ApiRequest
import app.player.core.api.servers.xiami.XiamiApiInterface
import app.model.Track
import com.zendarix.payalnik.net.ConfigReporter
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.SecureRandom

class XiamiServer : ApiRequest() {
    /**
     * Page sent to the server, starting at 1; a new query resets it and a null query advances it.
     */
    private var page = 1

    /**
     * With a null query the searchType argument is ignored and the type is set to 11.
     */
    override fun prepareSearch(query: String?, searchType: Int) {
        if(query != null) {
            val encoded = encodeTags(query)
            setSearchType(searchType)
            // The encoded form is stored; buildSignedParams inserts it without further encoding.
            setQuery(encoded)
            page = 1
        } else {
            // Пустой ответ: следующая попытка запросит следующую страницу
            page++
            setSearchType(11)
        }
    }

    override fun getEndpoint(): String =
        xiamiConfig.BASE_URL

    override fun getApiClass(): Class<XiamiApiInterface> =
        XiamiApiInterface::class.java

    override fun getTracks(): ArrayList<Track>
        {
            val results = arrayListOf<Track>()
            // Body text and signed parameters use the same page value, so they always agree.
            val signed = xiamiConfig.buildSignedParams(query, page)
            val bodyText: String = signed.first
            val signedPayload = signed.second
            val body = RequestBody.create(MediaType.parse(xiamiConfig.contentType), bodyText)
            val params = HashMap<String, String>()

            params[SecureConstants.getInstance().staticHeader] = SecureConstants.getInstance().staticHeaderValue
            params[xiamiConfig.appIdKey] = xiamiConfig.appId
            params[SecureConstants.getInstance().extraHeader] = SecureConstants.getInstance().extraHeaderValue
            params[SecureConstants.getInstance().secretKeyNameHeader] = xiamiConfig.secretKeyName
            params[SecureConstants.getInstance().secretKeyHeader] = xiamiConfig.secretKey
            params[SecureConstants.getInstance().contentTypeHeader] = xiamiConfig.contentType
            params[SecureConstants.getInstance().sessionTokenHeader] = xiamiConfig.sessionToken
            // Taken from the built body, so it must come after body is created and matches the
            // bytes sent.
            params[SecureConstants.getInstance().contentLengthHeader] = body.contentLength().toString()


            call = (getApiClient() as XiamiApiInterface).fetchSongs(
                params, signedPayload, body
            )

            try {
                @Suppress("UNCHECKED_CAST")
                val response = call!!.execute() as Response<XL>

                if (response.isSuccessful) {
                    val xiamiBody = response.body()
                    if (xiamiBody != null) {
                        val xiamiPaginatedData = xiamiBody.data
                        if (xiamiPaginatedData != null) {
                            val songs = xiamiPaginatedData.songs
                            if (songs != null) {
                                // An empty song list sets no error and returns an empty list.
                                if (songs.isNotEmpty()) {
                                    var urlFailed = 0
                                    for (xiamiSong in songs) {
                                        // Null songs and songs without a listen file are skipped
                                        // and not counted.
                                        val isListenFileEmpty = xiamiSong?.listenFile.isNullOrEmpty()
                                        if (isListenFileEmpty) {
                                            continue
                                        }
                                        // Type 5 must match getServerType; listenFile is given
                                        // both to the constructor and as streamUrl.
                                        val track = Track(
                                            5,
                                            xiamiSong.songId,
                                            xiamiSong.songName,
                                            xiamiSong.listenFile
                                        ).apply {
                                            artist = xiamiSong.artistName
                                            albumArt = xiamiSong.albumLogo
                                            streamUrl = xiamiSong.listenFile
                                        }

                                        results.add(track)
                                        // urlFailed rises once per added track.
                                        urlFailed++
                                    }
                                    if (!results.isEmpty()) {
                                        return results
                                    }
                                    // Reached only when every song was skipped, so urlFailed is
                                    // still 0 here.
                                    if (urlFailed == 0) {
                                        setErrorMessage(
                                            ConfigReporter.getInstance().decodeEntry("FQ3c2FnW4oFdEA1CgJ1QNMAQDEwFaRFWGVxFfZ1DHYVHPsgW")
                                        )
                                    }
                                }
                            } else {
                                setErrorMessage(
                                    ConfigReporter.getInstance().decodeEntry("eFSJ8pCUqZAJSFlCgJgFapFQHYFHaR1WSYBFflVXUBAHetAV")
                                )
                            }
                        } else {
                            setErrorMessage(
                                ConfigReporter.getInstance().decodeEntry("eFidhsnC4QVIGQQXgBATYpFQQFgHaR1UXUkFf1VXEo1SVdlA")
                            )
                        }
                    } else {

                        setErrorMessage(
                            ConfigReporter.getInstance().decodeEntry("TZydxl3CvRweUNwCgJVTftFQQZQHaRVWEVREfhVVHU1Gb5lB")
                        )
                    }
                } else {
                    setErrorMessage(
                        ConfigReporter.getInstance().decodeEntry("TZifw9nWvF1cGUFDglgEbpFQWVVTaRVCDVkQftFXEo1GYtFV")
                    )
                }
            } catch (e1: SocketTimeoutException) {
                setErrorMessage(SecureConstants.getInstance().timeoutMessage)
            } catch (e1: Exception) {
                // Unknown-host failures are only reported; any other exception also sends tracker
                // event 200 containing the request body.
                if (e1 !is UnknownHostException) {
                    val tracker = Tracker()
                    tracker.sendEvent(
                        code = 200,
                        _text = ConfigReporter.getInstance().decodeEntry("S1HdyhXXpJ1dWBwDghQTIoFQQVFHaRVDKV0FflAVXZQTe51W") + bodyText + ConfigReporter.getInstance().decodeEntry("Td3IikXUgdgJRNwCgVlEPoFQQNASaRVWSAhFfpAWHAFHZlwB")
                    )
                }
                // If the exception has no message, the text begins with "null", because a nullable
                // String is concatenated directly.
                setErrorMessage(
                    e1.message + (ConfigReporter.getInstance().decodeEntry("TJid2tXXvZweGYFWgVVQfBAQFQVGaRlURERTflVXcplFVpQA") + bodyText)
                )
            }
            // Every error path falls through to here with an empty list.
            return results
        }

    /**
     * Must stay equal to the first Track argument used in getTracks.
     */
    override fun getServerType() = 5

    override fun requiresAuth() = false

    /**
     * Created on first use, so values are decoded and the session token is generated once per
     * XiamiServer, not once per request.
     */
    val xiamiConfig: XiamiConfig by lazy {
        XiamiConfig()
    }

    /**
     * All fields are fixed at construction; an instance never changes afterwards.
     */
    inner class XiamiConfig {

        val BASE_URL: String

        val appIdKey: String
        val appId: String

        val secretKeyName: String
        val secretKey: String

        val contentType: String
        val sessionToken: String

        init {
            BASE_URL = ConfigReporter.getInstance().decodeEntry("C0Xc193Xrd1cFgVWgFwQPMAQU51GaRFXXURRf1gDHE1SVp1V")
            appIdKey = ConfigReporter.getInstance().decodeEntry("CYHdmwSUtBVdAMADgJQTRtFQRZlFaRFXFBxFfdVDHYQHPgVV")
            appId = ConfigReporter.getInstance().decodeEntry("XJyc3tSXsNAcOgVWgdQTctFQY9FGaRlCSsEQf1lCDI1HIcVV")
            secretKeyName = ConfigReporter.getInstance().decodeEntry("VR9piqSX/noNCFJIvRUHAoDISPeSdHjLBfNNi4tOId0GkvvD")
            secretKey = ConfigReporter.getInstance().decodeEntry("UBgU04vH/Q5RAPRTdA0FjfJJPMULxZ2DVgMHbjiTyVpYfqlR")
            contentType = ConfigReporter.getInstance().decodeEntry("G0HJwt3Xqd1JUdVUgZgFMoFQVR1TaRlDKJUTfxFCEI1Gc5gV")
            // Префикс + 32 случайных символа из алфавита + суффикс
            val tokenPrefix = ConfigReporter.getInstance().decodeEntry("GAycnsXUvdFJPM1WgFQFLoFQEIwHaR1UXQEQf91DUJ1HI41W")
            val alphabet = ConfigReporter.getInstance().decodeEntry("EUSc8lXXudweEQVXgZFQeNAQWRVHaRlXVERRfpAVEAATax1V") + ConfigReporter.getInstance().decodeEntry("QdSdisnW9oFcSdVUgJVTetFQXF1GaRlUFdBQftlXAc1ScdFV") + ConfigReporter.getInstance().decodeEntry("BcXd0pXD6oVcFEVDgZlEZpFQEYFHaRVCXMURfhlWEYlHOkQA")
            // SecureRandom.nextInt throws IllegalArgumentException for 0, so the joined alphabet
            // must not be empty. Characters are drawn with replacement.
            val random = SecureRandom()
            sessionToken =
                tokenPrefix +
                        (1..32).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("") + ConfigReporter.getInstance().decodeEntry("WJSJiwnDodwcTNlXgN1QYpFQR9VTaRlWXoEQf1ACSBQTIogW")
        }

        /**
         * Returns the body text with q and currentPage spliced in, plus the signed parameters; q
         * is inserted exactly as given.
         */
        fun buildSignedParams(
            q: String,
            currentPage: Int
        ): Pair<String, HashMap<String, String>> {
            val bodyText: String = ConfigReporter.getInstance().decodeEntry("XN3d9tyXud1JAQAUgJATaNAQEEgHaRFXVsERftgCEsVHd9VU") + q + ConfigReporter.getInstance()
                .decodeEntry("GYCcnwXCqRgJSBgCgdAEbpFQRJwSaRVDGREQf1VCSpFHLslV") + currentPage + ConfigReporter.getInstance()
                .decodeEntry("EQXI09XCuJFcVNlCgVlFaNAQFcVHaR1DKtkRft1DGIFGap1V")
            val signedPayload = HashMap<String, String>()
            signedPayload[ConfigReporter.getInstance()
                .decodeEntry("GY3IxhnWtRFdDUwDghQQZBAQUNATaRFXFFBTf5FCcRFGepgW")] =
                ConfigReporter.getInstance().decodeEntry("TdCJyx3XgZldFIFCgRlEeBAQAYlGaRlCCVhRfxVDWplSP41B")
            // Current time in milliseconds, so two calls for the same page still produce different
            // parameters.
            signedPayload[ConfigReporter.getInstance()
                .decodeEntry("DUHdxlXC6o1eWh1CghgRbpFQAMFHaRlXCBBTf5AVHI1SbxAU")] = System.currentTimeMillis().toString()
            // Same value as the page in the body text, since both come from currentPage.
            signedPayload[ConfigReporter.getInstance()
                .decodeEntry("UVnJypiXvZgdHIVXgRAEZBAQYBVHaR1XEVkFfh1WGIFGV5FV")] = currentPage.toString()
            signedPayload[ConfigReporter.getInstance()
                .decodeEntry("WdXdnwyW7sleGEFWglgFctFQFQgGaRVXGBEEfpQDVBQHZ1wV")] =
                ConfigReporter.getInstance().decodeEntry("eNnfzBnD8AlJUhVXglATfBAQCYgGaRlUXcEQflVXGUVTdpQA")
            signedPayload[ConfigReporter.getInstance()
                .decodeEntry("XVCcxpSX4s1dFcVUglgENsFQR9lFaRlXEF0Qf1AWHAgFMkwV")] =
                ConfigReporter.getInstance().decodeEntry("F03c813X/Q1IOEFXgN1FNoFQT9VHaRlURMEFfd1XXZ1TOsFA")
            return Pair(bodyText,signedPayload)
        }
    }
}
