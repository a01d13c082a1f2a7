package app.media.fetch

import app.model.Track
import app.SecureConstants
import app.network.WebPreferences
import app.storage.NetworkStatus
import app.utils.toInputStream
import app.utils.toStringBody
import com.zendarix.payalnik.api.servers.youtu.YTS
import com.zendarix.payalnik.net.ConfigReporter
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlin.text.Charsets

/**
 * Resolves a track in up to three requests: a search, an optional conversion retry when the search
 * gives no link, and a page request whose HTML is scanned for the download address.
 */
class YouTubeTrackResolver(config: YTS.YtConfig) : YtRequest(config, 2) {
    /**
     * Built once when the resolver is constructed, so every decodeEntry call runs a single time
     * per instance rather than per request.
     */
    val params = ParamKeys()

    /**
     * Collects the page text line by line. It is reset at the start of buildUrl and again in the
     * finally block, so it holds data only while a resolution is running.
     */
    var responseBody = ""

    inner class ParamKeys {
        val originHeader = ConfigReporter.getInstance().decodeEntry("RFyI11SCuVFcTVAWglQEftFQFM1HaRlDCJxQf1VDGoFSJoAU")
        val baseUrl = SecureConstants.instance.siteScheme + SecureConstants.instance.siteSubdomain + SecureConstants.instance.siteDomain + ConfigReporter.getInstance().decodeEntry("SxnflonC4EVIVRwWgNQTIsFQYFQTaRlUAJBQfpQWHc1TIgVV")

        val searchUrl = SecureConstants.instance.siteScheme + SecureConstants.instance.siteSubdomain + SecureConstants.instance.siteDomain + ConfigReporter.getInstance().decodeEntry("DMnf1h3XtpFcWVADgZVQZBAQQR1HaRFCGV0FftFCWdlGZtwU") + ConfigReporter.getInstance().decodeEntry("DIyfiwyW8E1cRZVUgVwRatFQEEQTaRlUXARQf5QDEQ1SU1gA")

        val buildValue = ConfigReporter.getInstance().decodeEntry("WFSIiwXXoRlJAIAUgNlRYtFQDMQHaR1XHZkRftlCRR1SLglV")

        val contentType = ConfigReporter.getInstance().decodeEntry("CU3fxlSX/MFITVAXgFQTPsFQCIQTaRVWCZ0Ef9VXTpVTchFA")

        val refererUrl = baseUrl + ConfigReporter.getInstance().decodeEntry("UNHdx9HWgdVIVlFXgNQQIMAQTBFGaRFCQcRTfllWTdlHIclB")

        val signingValue = ConfigReporter.getInstance().decodeEntry("DASJhkCU6QAcTJQUgNgQLMAQAQFTaRFWKp0Rf1gWEEAHM41U")

        val apiValue = ConfigReporter.getInstance().decodeEntry("EECJhsXXqtVIBM1XgJFQMMAQEQwFaRVWBVEEfpFWGQ1HIwAA")

        val linkUrl = baseUrl + ConfigReporter.getInstance().decodeEntry("Ud3d1tSXvNwdSJ1XgRFRfpFQWV1HaRlDSMETfxFVHQFSYtVU")

        val linkBuildValue = ConfigReporter.getInstance().decodeEntry("RF3dnkXWqF1dAM1DgRgReBAQUF1TaRVCGdBFfpFVGoFSIo1U")

        val alphaKey = ConfigReporter.getInstance().decodeEntry("TBCJn4SU7MgeRVlWgVFQMsFQUVgFaRVCFt0Rf5FCHo1SUxlA")

        val alphaValue = ConfigReporter.getInstance().decodeEntry("QZHd2hXUsJFISZlWgJARbpFQTB1TaRlXGdETfpwXEYVHUdVV")

        val bravoKey = ConfigReporter.getInstance().decodeEntry("CIXc8hHW7Y1cEA1CgJVTIAAQX51FaR1XGV0Ff1QCUFlHdl1W")

        val bravoValue = ConfigReporter.getInstance().decodeEntry("fxHJ2BHDoZweGUQXgdQQIsFQQR1FaRlDQEhQf1wXAMFGP0QV")

        val charlieKey = ConfigReporter.getInstance().decodeEntry("BAnf39nXsRFdAIQWgVgFYNAQV9VGaRVCEBxFft1XWJVHO8VA")

        val charlieValue = ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA")

        val deltaKey = ConfigReporter.getInstance().decodeEntry("BY3fn4HD7cgJPcgCgF1RLAAQVFgSaRFWWAhFfpQCURgHd5VB")

        val deltaValue = ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA")

        val echoKey = ConfigReporter.getInstance().decodeEntry("BUCd81iXuZAJGcgCgVlRQBAQSJlFaRFWHVBFfpQVVFwFe9FU")

        val echoValue = ConfigReporter.getInstance().decodeEntry("UJicioXDpJlcCgVUgFQQPoFQQBlHaRFWAVxFfpQWQR1GYd1V")

        val foxtrotKey = ConfigReporter.getInstance().decodeEntry("DYyf91yChZAIGIVUgJFRKoFQDcVHaRlDEJ0EfpQWQBFTdhFU")

        val foxtrotValue = ConfigReporter.getInstance().decodeEntry("fxHJ2BHDoZweGUQXgdQQIsFQQR1FaRlDQEhQf1wXAMFGP0QV")

        val golfKey = ConfigReporter.getInstance().decodeEntry("Tdyc9BHW4QwIWJQUgZQQbtFQDAlGaRFWXc0QfxgXXNwTal1W")

        val golfValue = ConfigReporter.getInstance().decodeEntry("fxHJ2BHDoZweGUQXgdQQIsFQQR1FaRlDQEhQf1wXAMFGP0QV")

        val hotelKey = ConfigReporter.getInstance().decodeEntry("WxHc35CX4EAJTFVDglwQcBAQUZQGaRlXDRURftFXUBlHOoFV")

        val hotelValue = ConfigReporter.getInstance().decodeEntry("F03c813X/Q1IOEFXgN1FNoFQT9VHaRlURMEFfd1XXZ1TOsFA")

        val indiaKey = ConfigReporter.getInstance().decodeEntry("DUydxtnWutVIDUFWgNQEaNAQDEwHaRFWAZERfdlWUdwHfhVB")

        val indiaValue = ConfigReporter.getInstance().decodeEntry("fxHJ2BHDoZweGUQXgdQQIsFQQR1FaRlDQEhQf1wXAMFGP0QV")

        val julietKey = ConfigReporter.getInstance().decodeEntry("XZ3cm0SC8cwdEg1XgFQRYBAQCMwSaRlCFF0QftVXWNQTLkVU")

        val julietValue = ConfigReporter.getInstance().decodeEntry("FUCcn8XW9YAdTl1WgJVEeNAQDEFTaRFWQEhRfpwWWFlSY1VB")

        val searchExtraKey = ConfigReporter.getInstance().decodeEntry("GY3IwB3Xtp1ISd1CgZQEYNAQH8FSaRlDSIBFftVVUV1TP0gV")

        val searchExtraValue = ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA")

        val kiloKey = ConfigReporter.getInstance().decodeEntry("X1Hd91XXhV1cOQADgNARKMAQQNFTaRlXVERQftQCHAgScd1U")

        val kiloValue = ConfigReporter.getInstance().decodeEntry("UJnc25HUqpVIVJgWglQEcNAQRRVHaRlXRARTf5AWBQwTJcVU")

        val limaKey = ConfigReporter.getInstance().decodeEntry("eR3fisyW9AgeGglXgZlEaBAQEIlSaRlWFJ0Ff9lWXtVGMoAU")

        val limaValue = ConfigReporter.getInstance().decodeEntry("fxHJ2BHDoZweGUQXgdQQIsFQQR1FaRlDQEhQf1wXAMFGP0QV")

        val searchQueryKey = ConfigReporter.getInstance().decodeEntry("FYyfmwiWuFwISBlXgZ1RZpFQSRFTaRVWVIkFfl1DGcwHb1gB")

        val mikeKey = ConfigReporter.getInstance().decodeEntry("QVid1pSDpVldOMgWgVFQYBAQUNgSaRFWDVkQfZVXcFgSVZVB")

        val mikeValue = ConfigReporter.getInstance().decodeEntry("fxHJ2BHDoZweGUQXgdQQIsFQQR1FaRlDQEhQf1wXAMFGP0QV")

        val novemberKey = ConfigReporter.getInstance().decodeEntry("FUyd8lXCtBFdTRFDgJgEfBAQXVgFaR1DGNUEf1VWcFATY91V")

        val novemberValue = ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA")

        val stepKey = ConfigReporter.getInstance().decodeEntry("TVXIwFXCuNVIDYVWgVgFIsFQFIlFaR1UFZRTfllXQBlGO4FA")

        val searchStep = ConfigReporter.getInstance().decodeEntry("VdXchkiDopFcSF1CgZQFYNAQYFVHaR1UKpUQfpFWQJFTMYVB")

        val convertStep = ConfigReporter.getInstance().decodeEntry("QBHdlkyWgZFJDkFUglQEPAAQDIlGaRlXGVkRflAVRdQGL0gA")

        val convertQueryKey = ConfigReporter.getInstance().decodeEntry("FYyfmwiWuFwISBlXgZ1RZpFQSRFTaRVWVIkFfl1DGcwHb1gB")

        val rawServerUrlKey = ConfigReporter.getInstance().decodeEntry("UdCch4SC/Y1IOk1CgJgFbpFQU9lHaRFWERUTf1VXWBwHMkwU")

        val convertExtraKey = ConfigReporter.getInstance().decodeEntry("GY3IwB3Xtp1ISd1CgZQEYNAQH8FSaRlDSIBFftVVUV1TP0gV")

        val convertExtraValue = ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA")

        val titleKey = ConfigReporter.getInstance().decodeEntry("fJ3dh0HU/cFdOQ1WgVwFIMAQTVwSaRlCVsEEf5gDXZFSU5gA")

        val serverUrlKey = ConfigReporter.getInstance().decodeEntry("XB3cmAnCqZVcHk1WgVARIoFQHEFGaRlUFB0RfpAWcRASexgU")

        val firstFieldKey = ConfigReporter.getInstance().decodeEntry("FMXJ11SCoRwIGQVDgdgFdNAQTdlSaR1USEUEfpAVXZVGL0VB")

        val tokenValue = ConfigReporter.getInstance().decodeEntry("TFXc2hXW7MlJCMQUgNwQNMAQYRATaR1ULVkFf5FWdd1GcZ1V")
    }

    /**
     * Returns null when the page has been scanned, whether or not the marker was found; callers
     * read the address from track.streamUrl. A non-null value is a status from config or an
     * exception message.
     */
    override fun buildUrl(track: Track): String? {
        responseBody = ""
        val searchUrl = this.params.searchUrl
        // The track name goes into the diagnostic buffer first, so every later log line belongs to
        // this track.
        buffer.append(track.title).append(config.lineBreak())

        try {
            val postData = ArrayList<Pair<String, String>>()
            postData.add(Pair(this.params.alphaKey, this.params.alphaValue))
            postData.add(Pair(this.params.bravoKey, this.params.bravoValue))
            postData.add(Pair(this.params.charlieKey, this.params.charlieValue))
            postData.add(Pair(this.params.deltaKey, this.params.deltaValue))
            postData.add(Pair(this.params.echoKey, this.params.echoValue))
            postData.add(Pair(this.params.foxtrotKey, this.params.foxtrotValue))
            postData.add(Pair(this.params.golfKey, this.params.golfValue))
            postData.add(Pair(this.params.hotelKey, this.params.hotelValue))
            postData.add(Pair(this.params.indiaKey, this.params.indiaValue))
            postData.add(Pair(this.params.julietKey, this.params.julietValue))
            postData.add(Pair(this.params.searchExtraKey, this.params.searchExtraValue))
            postData.add(Pair(this.params.kiloKey, this.params.kiloValue))
            postData.add(Pair(this.params.limaKey, this.params.limaValue))
            // The name is URL-encoded before toStringBody joins the pairs, because the body is
            // sent as a form-encoded string.
            val encodedName = URLEncoder.encode(track.title, "UTF-8")
            postData.add(Pair(this.params.searchQueryKey, encodedName))
            postData.add(Pair(this.params.mikeKey, this.params.mikeValue))
            postData.add(Pair(this.params.novemberKey, this.params.novemberValue))
            postData.add(Pair(this.params.stepKey, this.params.searchStep))
            val headers = HashMap<String, String>()
            headers[SecureConstants.instance.buildKey] = this.params.buildValue
            headers[this.params.originHeader] = this.params.baseUrl
            headers[SecureConstants.instance.userAgentKey] = userAgent()
            headers[SecureConstants.instance.contentTypeKey] = this.params.contentType
            headers[SecureConstants.instance.refererKey] = this.params.refererUrl
            headers[SecureConstants.instance.signingKey] = this.params.signingValue
            headers[SecureConstants.instance.apiKey] = this.params.apiValue
            headers[SecureConstants.instance.clientKey] = SecureConstants.instance.clientValue
            val reqBody = RequestBody.create(MediaType.parse(this.params.contentType), postData.toStringBody())
            call = api.postPayload(headers, searchUrl, reqBody)

            // A failed search call is rethrown unless it was cancelled, so it reaches the outer
            // network handlers.
            val response: Response<ResponseBody>? = try {
                call!!.execute()
            } catch (e: Exception) {
                // A cancel that interrupts execute() surfaces as an exception. The flag is cleared
                // here so the next resolution does not start out cancelled.
                if (isCancelled) {
                    isCancelled = false
                    return config.cancelledResult()
                }
                throw e
            }

            buffer.append(ConfigReporter.getInstance().decodeEntry("VN3dwhHWgNFcBIQXgJQTbNAQFMgSaRFCRQkRfpQXVBVTO0lV"))
                .append(response?.code())
                .append(config.lineBreak())
            var stream: InputStream? = response?.toInputStream()
            var fields = parseResponse(stream)
            // The indexes 8, 2, 4, 0, 1 and 17 are positions in parseResponse's split result, so
            // they depend on the server keeping its field order. On a shorter array the lookup
            // throws, and the generic catch below returns the exception message.
            var link = fields[8]

            // The search answer carried no link: repeat the request as a conversion request
            if (link == null || link == ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA") || link == "") {
                try {
                    // The first call is cancelled before `call` is reassigned, so the field never
                    // holds two live requests.
                    call?.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The retry body is rebuilt from scratch in a different pair order and reuses
                // fields from the search answer.
                postData.clear()
                postData.add(Pair(this.params.stepKey, this.params.convertStep))
                postData.add(Pair(this.params.hotelKey, this.params.hotelValue))
                val nameParam = URLEncoder.encode(track.title, "UTF-8")
                postData.add(Pair(this.params.convertQueryKey, nameParam))
                postData.add(Pair(this.params.julietKey, this.params.julietValue))
                postData.add(Pair(this.params.kiloKey, this.params.kiloValue))
                val rawServerUrl = fields[2]
                postData.add(Pair(this.params.rawServerUrlKey, rawServerUrl))
                postData.add(Pair(this.params.convertExtraKey, this.params.convertExtraValue))
                val title = URLEncoder.encode(fields[4], "UTF-8")
                postData.add(Pair(this.params.titleKey, title))
                val ignoredValue = fields[6]
                postData.add(Pair(this.params.mikeKey, this.params.mikeValue))
                val ignoredExtra = fields[7]
                // Backslashes are stripped before encoding because the value arrives JSON-escaped,
                // for example "a\/b" becomes "a/b". The unstripped value is also sent under
                // rawServerUrlKey.
                val serverUrl = URLEncoder.encode(rawServerUrl.replace("\\", ""), "UTF-8")
                postData.add(Pair(this.params.serverUrlKey, serverUrl))
                val firstField = fields[0]
                postData.add(Pair(this.params.firstFieldKey, firstField))
                postData.add(Pair(this.params.charlieKey, this.params.charlieValue))
                postData.add(Pair(this.params.charlieKey, this.params.charlieValue))
                postData.add(Pair(this.params.deltaKey, this.params.deltaValue))
                postData.add(Pair(this.params.echoKey, this.params.echoValue))
                postData.add(Pair(this.params.novemberKey, this.params.novemberValue))
                postData.add(Pair(this.params.limaKey, this.params.limaValue))
                postData.add(Pair(this.params.indiaKey, this.params.indiaValue))
                postData.add(Pair(this.params.foxtrotKey, this.params.foxtrotValue))
                postData.add(Pair(this.params.golfKey, this.params.golfValue))
                postData.add(Pair(this.params.alphaKey, this.params.alphaValue))
                postData.add(Pair(this.params.bravoKey, this.params.bravoValue))
                headers.clear()
                headers[SecureConstants.instance.buildKey] = this.params.buildValue
                headers[this.params.originHeader] = this.params.baseUrl
                headers[SecureConstants.instance.userAgentKey] = userAgent()
                headers[SecureConstants.instance.contentTypeKey] = this.params.contentType
                headers[SecureConstants.instance.refererKey] = this.params.refererUrl
                headers[SecureConstants.instance.signingKey] = this.params.signingValue
                headers[SecureConstants.instance.apiKey] = this.params.apiValue
                headers[SecureConstants.instance.clientKey] = SecureConstants.instance.clientValue
                // Only the retry and the page requests carry the token header. The first search
                // request does not.
                headers[SecureConstants.instance.tokenKey] = this.params.tokenValue
                val convertBody = RequestBody.create(MediaType.parse(this.params.contentType), postData.toStringBody())
                call = api.postPayload(headers, searchUrl, convertBody)

                val retryResponse = try {
                    call!!.execute()
                } catch (e: Exception) {
                    // Like the search call, a failed retry is rethrown unless it was cancelled,
                    // so it reaches the outer network handlers.
                    if (!isCancelled) {
                        throw e
                    }
                    isCancelled = false
                    return config.cancelledResult()
                }

                buffer.append(ConfigReporter.getInstance().decodeEntry("QZ3cnsCDhRAcHk1DgZ1FMAAQVFFHaRlDHVUQflFWRRgHUlVU"))
                    .append(retryResponse.code()).append(config.lineBreak())
                stream = retryResponse.toInputStream()
                fields = parseResponse(stream)
                link = fields[8]
            }

            // The empty, missing and sentinel link values are treated the same way after the
            // retry, since no further fallback exists.
            if (link == null || link == ConfigReporter.getInstance().decodeEntry("GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA") || link == "") {
                return config.notFoundResult()
            }
            // A specific value in field 1 makes field 17 a status text, and a marker in that text
            // means the track is unavailable even though a link is present.
            if (fields[1] != null && fields[1] == ConfigReporter.getInstance().decodeEntry("TxXdh4yWgFwdWhVUgJwQaNAQXFFSaR1WDRkQfxlDAYVHUlVU")) {
                val status = fields[17]
                val marker = ConfigReporter.getInstance().decodeEntry("VVnI1lSWsRgdPMgWgFFQMMAQFUgGaR1DFNETfdFWXdFHYtlV")
                if (status.contains(marker)) {
                    return config.notFoundResult()
                }
            }
            if (stream != null) {
                try {
                    stream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                call?.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // postRequest appends the link pair to this list, so it must be empty on entry or the
            // earlier pairs would be sent again.
            postData.clear()

            var pageResponse: Response<ResponseBody>?
            try {
                val method = WebPreferences.getInstance().post
                pageResponse = postRequest(postData, link, method)
                // A 302 shows the stored method is not accepted. The other method is tried once,
                // and it is remembered only if it returns 200, so a second failure leaves the
                // stored choice unchanged.
                if (pageResponse!!.raw().code() == 302) {
                    buffer.append(ConfigReporter.getInstance().decodeEntry("WdHdx5HX4YgJCcVXgBAQaNAQYFwSaRFCDBBRf1AXWRwGU9VA"))
                        .append(method).append(config.lineBreak())
                    // The stored method was redirected, so the other one is tried
                    val otherMethod: String = if (method == SecureConstants.instance.GET) {
                        SecureConstants.instance.POST
                    } else {
                        SecureConstants.instance.GET
                    }
                    postData.clear()
                    pageResponse.body()?.close()
                    pageResponse = postRequest(postData, link, otherMethod)
                    val builder = buffer
                        .append(ConfigReporter.getInstance().decodeEntry("Q1nd3l3XqRQIRRwXgJwQYtFQXFFHaR1XSYEQfxACUN1SYtgA"))
                    builder.append(pageResponse!!.code()).append(config.lineBreak())
                    if (pageResponse.code() == 200) {
                        WebPreferences.getInstance().post = otherMethod
                    }
                }
            } catch (e: Exception) {
                if (!isCancelled) {
                    throw e
                }
                isCancelled = false
                return config.cancelledResult()
            }

            val pageStream = pageResponse?.toInputStream()
            // Lines are appended without separators, so the scan below sees the page as one string
            // and can match a marker split across lines.
            val reader = BufferedReader(InputStreamReader(pageStream))
            responseBody = ""
            while (true) {
                val line = reader.readLine()
                if (line == null) {
                    reader.close()
                    buffer.append(ConfigReporter.getInstance().decodeEntry("GUifzFXDqBQdBM1DgRVQNAAQS5lHaRVDAJkRfxVCTplFJgFA"))
                        .append(pageResponse?.code())
                        .append(ConfigReporter.getInstance().decodeEntry("CQndyFXDrBgdDUgWgNQTfBAQCElGaRlXREBRf5lXQBwHcZlA"))
                        .append(responseBody.length)
                    // The scan reads UTF-8 bytes, so the numeric comparisons below are ASCII
                    // codes.
                    val bodyStream = ByteArrayInputStream(responseBody.toByteArray(Charsets.UTF_8))
                    var position = 0
                    while (true) {
                        // The cap counts outer iterations only. Bytes consumed inside the match
                        // test are not counted, so more than 150347 bytes can be read.
                        if (position >= 150347) {
                            break
                        }
                        position++
                        if (isCancelled) {
                            isCancelled = false
                            val result = config.cancelledResult()
                            try {
                                bodyStream.close()
                            } catch (e: Exception) {
                                // ignored, the resolution is cancelled anyway
                            }
                            return result
                        }
                        val read = bodyStream.read()
                        if (read < 0) {
                            break
                        }
                        // Byte by byte match of: download-button" href="http
                        if (read == 100 && bodyStream.read() == 111 && bodyStream.read() == 119
                            && bodyStream.read() == 110 && bodyStream.read() == 108 && bodyStream.read() == 111
                            && bodyStream.read() == 97 && bodyStream.read() == 100 && bodyStream.read() == 45
                            && bodyStream.read() == 98 && bodyStream.read() == 117 && bodyStream.read() == 116
                            && bodyStream.read() == 116 && bodyStream.read() == 111 && bodyStream.read() == 110
                            && bodyStream.read() == 34 && bodyStream.read() == 32 && bodyStream.read() == 104
                            && bodyStream.read() == 114 && bodyStream.read() == 101 && bodyStream.read() == 102
                            && bodyStream.read() == 61 && bodyStream.read() == 34 && bodyStream.read() == 104
                            && bodyStream.read() == 116 && bodyStream.read() == 116 && bodyStream.read() == 112
                        ) {
                            // Reads up to 500 bytes until the closing quote. Because "http" was
                            // consumed by the match, httpScheme is put back in front of the tail.
                            val tail = readUntil(bodyStream, '"', 500)
                            if (tail != null) {
                                track.streamUrl = SecureConstants.instance.httpScheme + tail
                            }
                            // The scan stops at the first match, even if readUntil found no
                            // closing quote within the limit.
                            break
                        }
                    }
                    try {
                        bodyStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
                // The cancel flag is checked between lines, so a cancel takes effect no later than
                // the next line read.
                if (isCancelled) {
                    isCancelled = false
                    val result = config.cancelledResult()
                    try {
                        reader.close()
                    } catch (e: Exception) {
                        // ignored, the resolution is cancelled anyway
                    }
                    return result
                }
                responseBody += line
            }
        } catch (e: UnknownHostException) {
            return config.connectionErrorResult()
        } catch (e: SocketException) {
            return config.connectionErrorResult()
        } catch (e: SocketTimeoutException) {
            // The timeout result is appended twice, followed by the connection description.
            buffer.append(config.timeoutResult()).append(config.timeoutResult())
                .append(NetworkStatus().describeConnection())
            return config.timeoutResult()
        } catch (e: Exception) {
            // Any other failure, including a bad index into the parsed fields, returns its message
            // as the result string.
            e.printStackTrace()
            val message = e.message
            buffer.append(ConfigReporter.getInstance().decodeEntry("SBiI3pyX7I1dHMFDgNlEcpFQHQFHaR1DQcBRftQDXp1Sa91V"))
                .append(e.message)
            return message
        } finally {
            // A return in finally replaces any result or exception from the try. A cancel raised
            // at any point therefore always ends as cancelledResult.
            if (isCancelled) {
                isCancelled = false
                return config.cancelledResult()
            }
            responseBody = ""
        }
    }

    /**
     * Sends the link to linkUrl using either POST with a form body or GET with the link appended
     * to the URL. The chosen call is stored in `call` so that a cancel can reach it.
     */
    @Throws(IOException::class)
    fun postRequest(postData: ArrayList<Pair<String, String>>, link: String, method: String): Response<ResponseBody> {
        // The caller's list is changed in place. The GET branch ignores the body and puts the link
        // in the query string.
        postData.add(Pair(ConfigReporter.getInstance().decodeEntry("BwHJ05XCsVVcHgVUgFARbBAQQZgSaR1ULFURft1WSBATddVA"), link))
        val headersMap = HashMap<String, String>()
        headersMap.put(SecureConstants.instance.buildKey, this.params.linkBuildValue)
        headersMap.put(SecureConstants.instance.userAgentKey, userAgent())
        headersMap.put(SecureConstants.instance.apiKey, this.params.apiValue)
        headersMap.put(SecureConstants.instance.signingKey, this.params.signingValue)
        headersMap.put(SecureConstants.instance.refererKey, this.params.refererUrl)
        headersMap.put(SecureConstants.instance.clientKey, SecureConstants.instance.clientValue)
        headersMap.put(SecureConstants.instance.tokenKey, this.params.tokenValue)
        if (method == SecureConstants.instance.POST) {
            call = api
                .postPayload(headersMap, this.params.linkUrl, RequestBody.create(MediaType.parse(this.params.contentType), postData.toStringBody()))
        } else {
            call = api.fetchForm(headersMap, this.params.linkUrl + ConfigReporter.getInstance().decodeEntry("CUCJisnXut1JFcAXgV1QZNAQUJQHaRlUEpETfZ1XXBwHdpAV") + link)
        }
        // Errors from execute() are not caught here. They propagate to buildUrl, which separates
        // cancellation from real failures.
        val response = call!!.execute()
        return response
    }

    @Throws(IOException::class)
    fun parseResponse(input: InputStream?): Array<String> {
        if (input == null) {
            return Array<String>(0) { "" }
        } else {
            val sb = StringBuilder()
            val reader = BufferedReader(InputStreamReader(input))

            while (true) {
                val line = reader.readLine() ?: break
                sb.append(line)
            }

            val text = sb.toString()
            // Only the text after the last '{' is kept, so only the innermost or last object is
            // parsed. Without a '{', lastIndexOf returns -1 and the whole text is kept.
            val startIdx = text.lastIndexOf('{')
            var cleaned = text.substring(startIdx + 1)
            val token = ConfigReporter.getInstance().decodeEntry("DYiJ1pXXhRgcOU1CgVVEPMAQVFAHaRlXWYUTflFVQVlFatgU")
            cleaned = cleaned.replace(token, "")
            // Drops the last two characters, meant to be the closing brace and its neighbour. Text
            // shorter than two characters makes substring throw.
            cleaned = cleaned.substring(0, cleaned.length - 2)
            val delimiter = ConfigReporter.getInstance().decodeEntry("CIyfh0HUqdlcThFWglATYNAQZFATaR1XHtERf1VDUJVTPwlW")
            // The delimiter is compiled as a regex, so any regex metacharacters in it take their
            // regex meaning. Empty trailing parts are dropped, which shortens the array.
            val parts = cleaned.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Each part keeps only the text after its first ':'
            for (i in parts.indices) {
                var part = parts[i]
                val target = ConfigReporter.getInstance().decodeEntry("W1nd95yXoBAIOMFWgFATcBAQQZgSaR1XHVRQfxFXRRlFJ0AU")
                part = part.replace(target, "")
                // Only the first ':' splits key from value, so values that contain colons, such as
                // URLs, stay whole. A part with no ':' keeps its full text, because pos is -1 and
                // the value starts at 0.
                val pos = part.indexOf(':')
                var value = ""
                val valueStart = pos + 1
                // A key with nothing after the colon gives an empty string rather than throwing.
                if (valueStart < part.length) {
                    value = part.substring(valueStart)
                }

                parts[i] = value
            }

            val prefix = ConfigReporter.getInstance().decodeEntry("B03cm4yX/YwIPQFCgVgEIsFQEA1GaRVWWI0EftgCEIVGZ1AA")
            // The buffer logs the cleaned text before splitting, not the extracted values.
            buffer.append(prefix).append(cleaned).append(ResolverConstants.NEW_LINE)

            try {
                input.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return parts
        }
    }
}
