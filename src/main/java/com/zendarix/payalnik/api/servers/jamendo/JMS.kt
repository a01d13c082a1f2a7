/*
 * Searches a music catalogue through an intermediate server and turns the JSON reply into Track
 * objects. prepareSearch stores the search type and the encoded query, or moves the page offset
 * on. getTracks then builds a target URL and asks the intermediate server for its time. It posts a
 * gzipped body that carries the Base64 target URL, XOR-encoded timestamps, a hex digest and seed
 * fields, then unzips the reply and hands the result array to parseTracks. Every string constant
 * comes from JamendoConfig. Failures end up in errorMessage, with an empty or partly filled list,
 * rather than being thrown.
 */
package com.zendarix.payalnik.api.servers.jamendo

import android.util.Base64
import app.SecureConstants
import app.audio.search.core.servers.SearchTypes
import app.music.servers.ApiRequest
import app.audio.search.core.settings.ServerTypes
import app.model.Track
import app.remote.api.servers.jamendo.retrofit.JMSApiInterface
import com.belorusskyi.gambit.R
import com.zendarix.payalnik.MyApp
import com.zendarix.payalnik.net.ConfigReporter
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

class JMS : ApiRequest() {

    /**
     * Used only by randomLetters; the seed fields in getTracks create fresh Random instances
     * instead.
     */
    val random = Random()
    /**
     * Reset to 0 when a new query is prepared and raised by pageSize when prepareSearch gets null
     * tags.
     */
    var offset: Int = 0

    /**
     * Because getConfig always passes mode 1, this returns the intermediate server entry rather
     * than fallbackValue.
     */
    override fun getEndpoint(): String {
        return getConfig().intermediateServerOrFallback()
    }

    // ==========================================================================
    // Configuration
    // ==========================================================================

    class JamendoConfig(var mode: Int) : ApiRequest.PlaceholderStrings() {
        // STRINGS START
        val jsonErrorKey = ConfigReporter.getInstance().decodeEntry("W1nIxFnX4E1JEMVXgJATYpFQRB1SaRlXQIERf9VVWFgHcpVU")
        val jsonErrorMessageKey = ConfigReporter.getInstance().decodeEntry("EUCJ3hHU4cldEQFUgJFRdBAQE4VHaRFXRcxEfx1DddAHIg1V")
        val tagDelimiter = ConfigReporter.getInstance().decodeEntry("XJXIgoSC8IFdTdAUgRATRBAQT5FTaRVXBV0FfplXXV1HPkVU")
        /**
         * Step by which offset advances for each further page in prepareSearch.
         */
        val pageSize = 20
        val fuzzyTagsParam = ConfigReporter.getInstance().decodeEntry("CInJmEnC8c1cUZFWgBARMoFQZZAGaRFXSAERf11WUJ1Sfd1B")
        val nameSearchParam = ConfigReporter.getInstance().decodeEntry("eVCcztXCqtFdBAlWgFQEbNAQTdFTaR1DGd0EftwXUV1FZlVV")
        val searchParam = ConfigReporter.getInstance().decodeEntry("QxXJzlSX8Y1JAQADgJgFIoFQCAlSaR1XDZBTfZ1XGQlHU9lW")
        val sortParam = ConfigReporter.getInstance().decodeEntry("SR3c393WhJ1IGQwWgJgENsFQCQAGaRlDBdxQfpQWRpFSPsAV")

        /**
         * The decoded value is discarded; only the call itself runs at construction.
         */
        init {
            // Decoded but not stored
            ConfigReporter.getInstance().decodeEntry("T1XImoXDqNVcDA1XgVQRetFQUJAHaRVDSQ0Rf9FXWtlHM0lU")
        }

        val trackNameParam = ConfigReporter.getInstance().decodeEntry("TF3f2BHUsNVcVBlXglwQKMAQYVVGaR1DScEFf5QCQNFSLklV")
        val albumNameParam = ConfigReporter.getInstance().decodeEntry("UVXcisSU/QVcEUAWgVwRLsFQQNlHaR1WEJBFflFWXNlGMkVU")
        val artistNameParam = ConfigReporter.getInstance().decodeEntry("fdCcm0HDrR1JBIlXgFAQZpFQV5lSaRlDFtEQftgWUFAGLYFA")
        val jsonIdKey = ConfigReporter.getInstance().decodeEntry("BwHJ05XCsVVcHgVUgFARbBAQQZgSaR1ULFURft1WSBATddVA")
        val jsonNameKey = ConfigReporter.getInstance().decodeEntry("WVCdytXWqBQdSVAWgVgFIsFQVJgHaRFCRcUEf5QWTtFTV1AV")
        val jsonArtistKey = ConfigReporter.getInstance().decodeEntry("fJnIw5SU/Q1cAcQDglgRQBAQZB1GaRlXLdRTfxwDcZlHPclU")
        val jsonAlbumKey = ConfigReporter.getInstance().decodeEntry("WBHc8lSW6UleEIFCgF1FcNAQSFlHaR1WRIRQf1AXGIVTYl1W")
        val jsonDurationKey = ConfigReporter.getInstance().decodeEntry("DUid9hXDvNFdAglXghAQdBAQU51HaRlXEdRRf5VVVdQGa11W")
        val jsonAudioLinkKey = ConfigReporter.getInstance().decodeEntry("WJXc293XgRFcShFUgNwFYBAQZZAGaRlWVMkFfZlDQV1HOwwU")
        val jsonResultsKey = ConfigReporter.getInstance().decodeEntry("WdXdnwyW7sleGEFWglgFctFQFQgGaRVXGBEEfpQDVBQHZ1wV")
        /**
         * Two decoded entries joined by a literal "$". The result is the repeating XOR key for the
         * timestamp values and the prefix of the digest input in getTracks.
         */
        val secretKey = ConfigReporter.getInstance().decodeEntry("TVwosaGT9I9XHPWQdSpLCOAVYQFWaSOGXkNJh0gRrFMBPuCL") + "$" + ConfigReporter.getInstance().decodeEntry("fZmO2lFJaDUKZY5DgINQgPCAPMiGkYeIDSCQd58BSmUHMhaW")
        val hashKey = ConfigReporter.getInstance().decodeEntry("RFnJ1lSXudgJAcQUgBQEMoFQEIwHaRVDAFkRfxQVcVlHbplV")
        val intermediateServer = ConfigReporter.getInstance().decodeEntry("X1HdwtnWpBgJVVgCgZQTYBAQDEgSaRVWWM0Ff5VVEcwGbl1V")
        val directLinkPattern = ConfigReporter.getInstance().decodeEntry("CYycz9nD6AAIDIFCgJ1FPsFQAYQGaRVWGFEEf1QDBAlFPgVB")
        val suffixParam = ConfigReporter.getInstance().decodeEntry("EYyIw9HWuZwITJAXghgEatFQZ91TaRlDGJxFf5gWAQAGLoAA")
        val searchPath = ConfigReporter.getInstance().decodeEntry("VdScxhnWgBQdSRVDgZVTZBAQUB1TaR1UFVEFf9lWHQgHbd1V")
        val tracksPath = ConfigReporter.getInstance().decodeEntry("GIifgoXU9E1cWVVWghwRPAAQYNgSaR1DFZEFftAXRdlSY5gA")
        val downloadPlaceholder = ConfigReporter.getInstance().decodeEntry("VNXJ2tyChZlcBA1CgFQQdNAQUZwFaRlCLFUEfd1XAE1HclwW")
        val separator = ConfigReporter.getInstance().decodeEntry("UBCd3lCD7AweEEFDgVwQLMAQWN1TaRFCAFhQfdVXBslFIwgU")
        /**
         * Kotlin initialises properties in declaration order, so separator must stay declared
         * above this line or it would still be null here.
         */
        val directBase = ConfigReporter.getInstance().decodeEntry("UVifx5SWqdAdDcVDglQEaNAQT5lGaR1UGBxQfxFCHYwTIoAA") + separator + ConfigReporter.getInstance().decodeEntry("RNnc3xyXhFleDAgXgN1QdBAQX91SaRlWCJREfxFVTNAGI01V")
        val encodedDivider = ConfigReporter.getInstance().decodeEntry("QZHdlsiD9YQcBQwXgFAEYNAQEMVHaRVXAdEQfxgDAclSbxFU")
        val fallbackValue = ConfigReporter.getInstance().decodeEntry("SBid8tSCpFVIEAQXgNAEftFQQd1HaR1UQIkRfpVVQdAHO4VU")
        // STRINGS END

        fun intermediateServerOrFallback(): String {
            // A mode of zero or below makes this and the two helpers below return fallbackValue;
            // getConfig only ever passes 1.
            return if (mode > 0)
                intermediateServer
            else
                fallbackValue
        }

        fun getDivider(): String {
            return if (mode > 0)
                encodedDivider
            else
                fallbackValue
        }

        fun secretKeyOrFallback(): String {
            return if (mode > 0)
                secretKey
            else
                fallbackValue
        }
    }

    /**
     * Builds a new instance on every call, so each getConfig() access re-runs every decodeEntry
     * call in JamendoConfig.
     */
    fun getConfig(): JamendoConfig = JamendoConfig(1)

    // ==========================================================================
    // Others
    // ==========================================================================

    override fun requiresAuth(): Boolean {
        // Always true for this server type.
        return true
    }

    override fun getApiClass(): Class<*> {
        return JMSApiInterface::class.java
    }

    /**
     * Builds ten lowercase letters. nextFloat lies in [0,1), so the product lies in [0,26) and
     * truncates to 0..25; for example 0.5 gives 13, which is 'n'.
     */
    fun randomLetters(): String {
        val sb = StringBuilder(10)
        for (i in 0..9) {
            val ch = 'a' + (random.nextFloat() * 26).toInt()
            sb.append(ch)
        }
        return sb.toString()
    }

    /**
     * Hashes the UTF-8 bytes of s and renders each digest byte as two lowercase hex characters. If
     * the algorithm is unavailable, it returns an empty string.
     */
    fun digestHex(s: String): String {
        val hashAlgorithm = ConfigReporter.getInstance().decodeEntry("fNHdzhXUpZ1cPYlWgJ1FNsFQEc1GaRVCKVERfZFXEoVHclAV")
        var digest: MessageDigest
        var out: String
        try {
            digest = MessageDigest.getInstance(hashAlgorithm)
            val byteArray: ByteArray = s.toByteArray(Charsets.UTF_8)
            digest.update(byteArray)
            val digestByteArray: ByteArray = digest.digest()
            val sb = StringBuilder()
            for (byte in digestByteArray) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff" rather
                // than a long negative hex string. Values below 16 give one character and are
                // padded below.
                var hex = Integer.toHexString(0xFF and byte.toInt())
                while (hex.length < 2) {
                    hex = ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA") + hex
                }
                sb.append(hex)
            }
            out = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            out = ""
        }
        return out
    }

    /**
     * Falls back to nameSearchParam for unmatched types. The checks run in order, so if constants
     * ever share a value, the first match wins.
     */
    fun getUrlKey(type: Int): String {
        var key = getConfig().nameSearchParam
        if (type == typeConstants.album)
            key = getConfig().albumNameParam
        else if (type == typeConstants.artist)
            key = getConfig().artistNameParam
        else if (type == typeConstants.track)
            key = getConfig().trackNameParam
        else if (type == sizeSmall || type == sizeMedium || type == sizeLarge)
            key = getConfig().fuzzyTagsParam
        return key
    }

    /**
     * Matches the numeric server id that parseTracks passes to each Track.
     */
    override fun getServerType(): Int {
        return 3
    }

    /**
     * Non-null tags start a new search at offset 0; null means the next page of the current
     * search.
     */
    override fun prepareSearch(tags: String?, searchType: Int) {
        if (tags != null) {
            val newTags = encodeTags(tags)
            setSearchType(searchType)
            setQuery(newTags)
            offset = 0
        } else {
            offset += getConfig().pageSize
        }
    }

    /**
     * Replaces every match of the decoded pattern with tagDelimiter. If the result ends with the
     * same entry, exactly one trailing character is dropped.
     */
    override fun encodeTags(tags: String): String {
        val splitter = Regex(ConfigReporter.getInstance().decodeEntry("BEHJhEXUhdgcDAAWgJQTbtFQYVFHaR1DKdhQfxQVAcwGc1FV"))
        var newTags = splitter.replace(tags, getConfig().tagDelimiter)
        val lastSep = ConfigReporter.getInstance().decodeEntry("XJXIgoSC8IFdTdAUgRATRBAQT5FTaRVXBV0FfplXXV1HPkVU")
        if (newTags.endsWith(lastSep))
            newTags = newTags.substring(0, newTags.length - 1)
        return newTags
    }

    override fun getTracks(): ArrayList<Track> {

        val trackArrayList = ArrayList<Track>()
        var url: String

        // Parse search request
        if (searchType == SearchTypes.precisePlaylist) {
            // Precise playlist searches ignore the stored query and use only fixed parameters.
            url = (if (getConfig().mode > 0) getConfig().directBase else getConfig().fallbackValue) + getConfig().searchParam + getConfig().sortParam
        } else {
            val urlKey = getUrlKey(searchType)
            var tags = query
            try {
                // If encoding throws, the raw query is used unchanged.
                tags = URLEncoder.encode(query, SecureConstants.instance.UTF8)
            } catch (ignored: Exception) {
            }
            url = (if (getConfig().mode > 0) getConfig().directBase else getConfig().fallbackValue) + urlKey + tags + getConfig().suffixParam
        }

        // Make a request to intermediate server
        currentCall = (getApiClient() as JMSApiInterface).getServerTime(getConfig().intermediateServerOrFallback() + getConfig().searchPath)
        // Stays -1 if the time request fails. The later substring(8) on "-1" then throws, and the
        // outer catch turns that into errorMessage.
        var timestamp: Long = -1
        try {
            val response = currentCall!!.execute() as Response<ResponseBody>
            // The body is Base64-decoded, XORed with the secret key and parsed as a number. For
            // example, a decoded "33000" gives a timestamp of 1000.
            val obj: String = String(Base64.decode(response.body()?.string(), Base64.DEFAULT)
                .xor(getConfig().secretKeyOrFallback().toByteArray()))
            timestamp = obj.toLong() / 33
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Runs on success and failure alike, so the call handle is released before currentCall
            // is reused.
            currentCall?.cancel()
        }

        // Calculate time difference
        val localTimestamp = System.currentTimeMillis()
        // This local shadows the offset field. It is the default zone's offset in milliseconds at
        // this instant, including daylight saving, so currentTimestamp is local wall-clock time.
        val offset = TimeZone.getDefault().getOffset(localTimestamp)
        val currentTimestamp = localTimestamp + offset
        val timeDiff = abs(timestamp - currentTimestamp)
        // Rounds the gap to whole hours. For example, 5,400,000 ms is 1.5 h, which Math.round
        // turns into 2.
        val hoursDifference = Math.round(timeDiff / (1000f * 60 * 60))
        // Multiplied by 47, then stringified, XORed with the secret key and Base64-encoded; the
        // hour difference below gets the same XOR and encoding without the multiplier.
        val obfuscatedTimestamp = Base64.encodeToString(
            (currentTimestamp * 47).toString().toByteArray().xor(getConfig().secretKeyOrFallback().toByteArray()),
            Base64.DEFAULT
        )
        val obfuscatedHoursDiff = Base64.encodeToString(
            (hoursDifference).toString().toByteArray()
                .xor(getConfig().secretKeyOrFallback().toByteArray()),
            Base64.DEFAULT)

        try {
            val keyValueSeparator = ConfigReporter.getInstance().decodeEntry("WZHc2lXX4cAJRdwXgZwQeBAQAElHaRlDFZBEftQWAEVTIw1V")
            val paramSeparator = ConfigReporter.getInstance().decodeEntry("GAXIlsnD7M1dUBACgJQQIMAQTRwTaRlWVcEQfd1WRJFSLwQV")
            // Digits of the server time from the ninth on
            val signatureSeed: Int = Integer.valueOf(timestamp.toString().substring(8))
            val sb = StringBuilder()

            // Parse language confusing seed
            val languageArray: ByteArray = Locale.getDefault().language.toByteArray()
            // Counts emitted groups so that no divider follows the last one.
            var idx = 0
            for (item in languageArray) {
                // For each byte of the language code, this appends the byte times the seed, a
                // divider, then a random 0..252 times the seed. With seed 5 and 'e' (101), the
                // first value is 505.
                sb.append(item * signatureSeed)
                sb.append(getConfig().getDivider())
                sb.append(Random().nextInt(253) * signatureSeed)
                if (++idx != languageArray.size) sb.append(getConfig().getDivider())
            }
            // Captured before the builder is cleared and reused for the second seed.
            val langSeed: String = Base64.encodeToString(sb.toString().toByteArray(), Base64.DEFAULT)
            sb.setLength(0)

            // Parse confusing seed
            sb.append(Random().nextInt(253) * signatureSeed)
            sb.append(getConfig().getDivider())
            sb.append(Random().nextInt(253) * signatureSeed)
            sb.append(getConfig().getDivider())
            // The only non-random value in the four-part seed, always in third position.
            sb.append(signatureSeed * 14)
            sb.append(getConfig().getDivider())
            sb.append(Random().nextInt(253) * signatureSeed)
            // The four values are separated by dividers, with none at the end.
            val seed = Base64.encodeToString(sb.toString().toByteArray(), Base64.DEFAULT)

            // Parse magic key with XOR
            val requestKey = Base64.encodeToString(timestamp.toString().toByteArray()
                .xor((if (getConfig().mode > 0) getConfig().hashKey else getConfig().fallbackValue).toByteArray()), Base64.DEFAULT)

            // URL-safe Base64 without padding or line breaks is then percent-encoded, so the
            // target URL survives as a single form value.
            val encodedUrl = URLEncoder.encode(Base64.encodeToString(url.toByteArray(),
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), SecureConstants.instance.UTF8)

            // Build post body
            url = ""
            // Each parameter name is ten fresh random letters per request, so value order is the
            // only fixed structure in this body.
            url += randomLetters() + keyValueSeparator + encodedUrl
            url += paramSeparator + randomLetters() + keyValueSeparator + URLEncoder.encode(obfuscatedTimestamp, SecureConstants.instance.UTF8)
            url += paramSeparator + randomLetters() + keyValueSeparator + URLEncoder.encode(obfuscatedHoursDiff, SecureConstants.instance.UTF8)
            // The digest input is the secret key, both encoded local values and the raw server
            // timestamp, in that order. Hex output needs no percent-encoding.
            url += paramSeparator + randomLetters() + keyValueSeparator + digestHex(
                getConfig().secretKeyOrFallback() + obfuscatedTimestamp
                        + obfuscatedHoursDiff + timestamp)
            url += paramSeparator + randomLetters() + keyValueSeparator + URLEncoder.encode(requestKey, SecureConstants.instance.UTF8)
            url += paramSeparator + randomLetters() + keyValueSeparator + URLEncoder.encode(seed, SecureConstants.instance.UTF8)
            url += paramSeparator + randomLetters() + keyValueSeparator + URLEncoder.encode(langSeed, SecureConstants.instance.UTF8)

            // Gzip body
            val byteArrayStream = ByteArrayOutputStream(url.length)
            // close must come before toByteArray, because closing writes the gzip trailer into the
            // buffer.
            val gzipStream = GZIPOutputStream(byteArrayStream)
            gzipStream.write(url.toByteArray())
            gzipStream.close()
            val signedData: ByteArray = byteArrayStream.toByteArray()
            byteArrayStream.close()

            // Make actual request
            val body = RequestBody.create(MediaType.parse(ConfigReporter.getInstance().decodeEntry("FQHJ9pHUqFFdOM1CgRlEdNAQTFwGaRlWDdhQftlDAIVHepVV")), signedData)
            // Reuses currentCall, which was cancelled after the time request.
            currentCall = (getApiClient() as JMSApiInterface).searchTracks(getConfig().intermediateServerOrFallback() + getConfig().tracksPath, body)
            val response = currentCall!!.execute() as Response<ResponseBody>
            // Non-2xx responses return the still-empty list with a decoded message.
            if (!response.isSuccessful) {
                errorMessage = ConfigReporter.getInstance().decodeEntry("CU3cwpyWuNQISFFWgVlQZpFQZJwTaRVWEVRQflQCTtVTalwU")
                return trackArrayList
            }

            // Unzip gzipped result
            val gzippedResult = GZIPInputStream(response.body()?.byteStream())
            val responseText = StringBuilder()
            val reader = BufferedReader(
                InputStreamReader(gzippedResult, "UTF-8"))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                responseText.append(line)
            }
            reader.close()
            gzippedResult.close()

            // Parse result
            val json = JSONObject(responseText.toString())
            // Echo error message from response
            var errorMsg = ""
            // A missing error object throws here and is ignored, which leaves errorMsg empty.
            try {
                errorMsg = json.getJSONObject(getConfig().jsonErrorKey).getString(getConfig().jsonErrorMessageKey)
            } catch (ignored: Exception) {
            }
            // A non-empty server error message takes precedence over any results.
            if (errorMsg.isNotEmpty()) {
                errorMessage = errorMsg
                return trackArrayList
            }

            // A missing results key throws, and the outer catch reports it.
            val jsonArray = json.getJSONArray(getConfig().jsonResultsKey)
            parseTracks(jsonArray, trackArrayList)
        } catch (e: Exception) {
            e.printStackTrace()
            val app = MyApp.instance
            val activity = app.mainActivity
            // Uses the activity's resources when an activity exists, otherwise the application's,
            // then appends a decoded separator and the exception message.
            errorMessage = (activity ?: app).resources.getString(R.string.error) + ConfigReporter.getInstance().decodeEntry("BYndy1HXqZwIGE1XgVVTctFQWZwFaRlXHFETf5ACHAgHUlwB") + e.message
        }

        return trackArrayList
    }

    /**
     * Appends to the caller's list. A missing key or wrong type in any element throws part-way, so
     * earlier tracks stay in the list while getTracks reports the error.
     */
    fun parseTracks(jsonArray: JSONArray, trackArrayList: ArrayList<Track>) {

        val arraySize = jsonArray.length()
        for (i in 0 until arraySize) {
            val jsonObj = jsonArray.getJSONObject(i)
            val id = jsonObj.getString(getConfig().jsonIdKey)
            val title = jsonObj.getString(getConfig().jsonNameKey)
            val artist = jsonObj.getString(getConfig().jsonArtistKey)
            val album = jsonObj.getString(getConfig().jsonAlbumKey)
            val duration = jsonObj.getInt(getConfig().jsonDurationKey)
            val url = jsonObj.getString(getConfig().jsonAudioLinkKey)
            // Removes every backslash, including ones left escaped in the link.
            val urlFixed = url.replace("\\", "")

            val track = Track(3, id, title, urlFixed)
            // Links that start with the HTTP constant are used directly; anything else is
            // substituted for downloadPlaceholder in directLinkPattern.
            if (urlFixed.startsWith(SecureConstants.instance.HTTP))
                track.streamUrl = urlFixed
            else
                track.streamUrl = (if (getConfig().mode > 0) getConfig().directLinkPattern else getConfig().fallbackValue).replace(getConfig().downloadPlaceholder, urlFixed)
            track.type = ServerTypes.SERVER_JMS
            track.artist = artist
            track.album = album
            // Converts seconds to milliseconds; for example, 215 becomes 215000.
            track.duration = duration * 1000L
            trackArrayList.add(track)
        }
    }
}

// XORs every byte with the key, repeating the key as needed
private fun ByteArray.xor(key: ByteArray): ByteArray {
    // The key repeats by index modulo its length; with a 5-byte input and a 3-byte key, the key
    // bytes used are 0,1,2,0,1. An empty key throws ArithmeticException.
    val result = ByteArray(size)
    for (i in indices) {
        result[i] = (this[i].toInt() xor key[i % key.size].toInt()).toByte()
    }
    return result
}
