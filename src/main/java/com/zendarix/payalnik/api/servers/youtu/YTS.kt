package com.zendarix.payalnik.api.servers.youtu

import app.SecureConstants
import app.media.fetch.Api
import app.media.fetch.ResolverConstants
import app.media.fetch.StreamExtractor
import app.media.fetch.TrackDownloader
import app.media.fetch.YouTubeTrackResolver
import app.media.fetch.YouTubeUrlResolver
import app.media.fetch.YtRequest
import app.model.Track
import app.music.servers.ApiRequest
import app.prefs.debug.Tracker
import com.zendarix.payalnik.net.ConfigReporter
import org.json.JSONObject
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The YouTube server (type 4). A query lists the videos the YouTube-side search finds, a page at a
 * time; a chosen video's stream is then found by the resolvers (describeTrack).
 */
class YTS : ApiRequest() {

    /** The page of results the next search asks for; "search more" moves it on. */
    var page = 1

    /**
     * Declared first: Kotlin initializes properties in order, and the resolvers below take it in
     * their constructors.
     */
    val config = YtConfig(this)

    /** The converter site (id 2): a video's stream for playing. */
    val trackResolver = YouTubeTrackResolver(config)

    /** The video's page in a hidden WebView (id 3), then served locally (id 4). */
    val urlResolver = YouTubeUrlResolver(config)
    val extractor = StreamExtractor(config)

    /** The conversion API (id 5): a .webm for a download. */
    val downloader = TrackDownloader(config)

    /** The resolver running now, which a cancel reaches, and the one that gave the last stream. */
    @Volatile
    var running: YtRequest? = null
    /**
     * Not cleared after a run, so a later isValidTrack still probes with the resolver of the last
     * stream.
     */
    var lastResolver: YtRequest? = null

    /** The YouTube-side search server's address (ending in "/"), from the settings. */
    override fun getEndpoint(): String = ConfigReporter.getInstance().decodeEntry("ytEndpoint")

    override fun requiresAuth(): Boolean = false

    override fun getApiClass(): Class<*> = Api::class.java

    override fun getServerType(): Int = 4

    /** The name the conversion API is told the requests come from. */
    fun getName(): String = SecureConstants.instance.YT

    override fun prepareSearch(query: String?, type: Int) {
        // A null query means "search more": the stored query and type stay, and only the page
        // moves on.
        if (query != null) {
            setSearchType(type)
            // getTracks pastes the stored query into the URL unchanged.
            setQuery(encodeTags(query))
            page = 1
        } else {
            page++
        }
    }

    override fun cancelRequest() {
        super.cancelRequest()
        running?.cancel()
    }

    /**
     * GET <endpoint>search?q=<query>&page=<n>, answered with {"items": [{"id", "title", "channel",
     * "thumbnail", "duration" (s)}]} or {"error": text}.
     */
    override fun getTracks(): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        try {
            val headers = HashMap<String, String>()
            headers[SecureConstants.instance.staticHeader] = SecureConstants.instance.staticHeaderValue
            // Example: an endpoint e, query "abc" and page 2 give e + "search?q=abc&page=2".
            val call = (getApiClient() as Api).fetchQuery(headers, endpoint + SEARCH_PATH + query + PAGE_PARAM + page)
            setCall(call)
            val response = call.execute()
            // On an error status the error body is parsed instead. An empty text makes JSONObject
            // throw, which the last catch turns into the message.
            val json = JSONObject((response.body() ?: response.errorBody())?.string() ?: "")
            if (json.has(ERROR_KEY)) {
                errorMessage = json.getString(ERROR_KEY)
                return tracks
            }
            val items = json.getJSONArray(ITEMS_KEY)
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                // the 4th argument is the track's path (fallbackPath): the video's page, whose stream
                // describeTrack finds when it is played or downloaded
                val track = Track(4, item.getString(ID_KEY), item.getString(TITLE_KEY), config.pageUrl(item.getString(ID_KEY)))
                // Null rather than an empty text when the item lacks the field.
                track.albumArt = item.optString(COVER_KEY, null)
                track.artist = item.optString(CHANNEL_KEY, null)
                // Seconds to ms: 215 gives 215000. A missing duration gives 0.
                track.duration = item.optLong(DURATION_KEY) * 1000
                tracks.add(track)
            }
        } catch (e: UnknownHostException) {
            errorMessage = config.connectionErrorResult()
        } catch (e: SocketTimeoutException) {
            errorMessage = config.timeoutResult()
        } catch (e: SocketException) {
            errorMessage = config.connectionErrorResult()
        } catch (e: Exception) {
            e.printStackTrace()
            // The list is returned even then, holding the items added before the failure.
            errorMessage = e.message ?: config.failedMessage()
        }
        return tracks
    }

    /**
     * Finds the track's stream with the resolvers in turn: a download (MODE_DOWNLOAD) through the
     * conversion API; playing through the converter site and, when that doesn't find the video,
     * through the video's own page. Returns null once the track holds a stream that answers
     * (track.path then gives it), else the resolver's message. Reports the run to Tracker:
     * 52/53 (54/55 for a download) around each resolver, 47 for a resolver's failure, 50 for a
     * stream that doesn't answer, 51 when no resolver gave one.
     */
    override fun describeTrack(track: Track, mode: Int): String? {
        // A download tries only the conversion API. Playing tries the three in this order and
        // stops at the first working stream.
        val chain: List<YtRequest> = if (mode == MODE_DOWNLOAD) listOf(downloader) else listOf(trackResolver, urlResolver, extractor)
        val tracker = Tracker()
        // Every resolution starts from the video's page: a stream found before may have expired.
        track.streamUrl = null
        track.error = null
        // Points at the page until a stream is accepted; it then becomes the stream.
        track.fallbackPath = config.pageUrl(track.stringId)
        var result: String? = null
        for (resolver in chain) {
            val start = System.currentTimeMillis()
            // Start and end events are paired per resolver. The start carries -1, the end the
            // elapsed ms.
            tracker.sendEvent(if (mode == MODE_DOWNLOAD) Tracker.CODE_FIFTY_FOUR else Tracker.CODE_FIFTY_TWO, ALG + resolver.id, -1, track.id)
            // Cleared so a failure report holds only this run's trace.
            resolver.buffer.setLength(0)
            // Set only while buildUrl runs, so a cancel reaches the resolver at work and no other.
            running = resolver
            result = resolver.buildUrl(track)
            running = null
            tracker.sendEvent(if (mode == MODE_DOWNLOAD) Tracker.CODE_FIFTY_FIVE else Tracker.CODE_FIFTY_THREE, ALG + resolver.id, System.currentTimeMillis() - start, track.id)
            val stream = track.streamUrl
            if (result == null && stream != null) {
                // Recorded before the check, since isValidTrack asks this resolver to probe the
                // stream.
                lastResolver = resolver
                if (isValidTrack(track)) {
                    track.fallbackPath = stream
                    return null
                }
                // A stream that does not answer counts as not found, so the next resolver still
                // gets its turn.
                result = config.failedMessage()
            } else if (result == null) {
                result = config.notFoundResult()
            } else {
                tracker.sendEvent(Tracker.CODE_FORTY_SEVEN, result + config.lineBreak() + resolver.buffer)
            }
            // Cleared on every path that goes on, so a rejected stream reaches neither the next
            // resolver nor the caller.
            track.streamUrl = null
            // Only a video this resolver couldn't find or play is worth the next one.
            if (result != config.notFoundResult() && result != config.noAnswerResult && result != config.failedMessage()) {
                // Any other message, such as cancelled, stopped, a timeout or no connection, ends
                // the chain at once.
                break
            }
        }
        // Reached only when no resolver gave a working stream. The result is the last resolver's
        // message.
        track.error = result
        track.statusText = result
        tracker.sendEvent(Tracker.CODE_FIFTY_ONE, track.stringId + config.lineBreak() + result)
        return result
    }

    /** Whether the stream the last resolver found answers as a whole file (a failure is event 50). */
    fun isValidTrack(track: Track): Boolean {
        // Before any resolver has given a stream, merely having one counts as valid.
        val resolver = lastResolver ?: return track.streamUrl != null
        val valid = resolver.isValidTrack(track)
        if (!valid) {
            Tracker().sendEvent(Tracker.CODE_FIFTY, track.stringId + config.lineBreak() + resolver.buffer)
        }
        return valid
    }

    /**
     * The statuses and texts the resolvers give, and the server they work for (its address and
     * name).
     */
    class YtConfig(val client: YTS) {
        /** The page load was stopped by a cancel. */
        @JvmField val stoppedResult = "Stopped"

        /** The page answered without a stream. */
        @JvmField val noStreamResult = "The page gave no stream"

        /** The page gave no answer in time. */
        @JvmField val noAnswerResult = "The player did not answer in time"

        /** Starts a resolver's own lines in its log. */
        @JvmField val debugTag = "yt: "

        fun lineBreak(): String = ResolverConstants.NEW_LINE

        fun cancelledResult(): String = "Cancelled"

        fun connectionErrorResult(): String = "No connection"

        fun timeoutResult(): String = SecureConstants.instance.timeoutMessage

        fun notFoundResult(): String = "The video was not found"

        fun failedMessage(): String = "No stream was found for the video"

        /** The video's page on the YouTube side. */
        fun pageUrl(videoId: String): String = client.endpoint + WATCH_PATH + videoId
    }

    companion object {
        /** describeTrack's mode for a download (the conversion API's .webm); any other mode plays. */
        const val MODE_DOWNLOAD = 1

        private const val SEARCH_PATH = "search?q="
        private const val PAGE_PARAM = "&page="
        private const val WATCH_PATH = "watch?v="
        private const val ERROR_KEY = "error"
        private const val ITEMS_KEY = "items"
        private const val ID_KEY = "id"
        private const val TITLE_KEY = "title"
        private const val CHANNEL_KEY = "channel"
        private const val COVER_KEY = "thumbnail"
        private const val DURATION_KEY = "duration"
        private const val ALG = "alg "
    }
}
