/*
 * Holds one playable audio item: its ids, display text, a download state with an error counter,
 * and the places its audio can come from. The path property picks a source in order: an explicit
 * localPath, then a cached copy named by stringId under the storage root's cachedmedia folder,
 * then fallbackPath. The uri property offers streamUrl only when it has the HTTP prefix. Titles
 * pass through sanitizeName, which trims them, strips set phrases and turns characters illegal in
 * file names into underscores, and findUniquePath avoids name clashes in a directory by inserting
 * "(COPY)".
 */
package app.model

import android.graphics.Bitmap
import android.net.Uri
import app.SecureConstants
import app.download.notification.DownloadListener
import app.storage.StorageUtils
import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Random
import kotlin.jvm.Transient

class Track :
    Serializable {
    /**
     * Kind of item; only type 4 lets clearFallbackPath drop fallbackPath.
     */
    @JvmField public var type: Int = 0
    /**
     * Text form of the id; every setId call assigns it, and path uses it as the cached file's
     * name.
     */
    lateinit var stringId: String
        public set
    @JvmField var localPath: String? = null
    @JvmField var duration: Long = 0
    var streamUrl: String? = null
    /**
     * Setting UNKNOWN_TITLE is ignored, so a title once set cannot go back to it; any other value
     * is stored after sanitizeName.
     */
    var title: String = UNKNOWN_TITLE
        set(n) {
            if (n != UNKNOWN_TITLE) {
                field = sanitizeName(n)
            }
        }
    var trackNumber = -1
    /**
     * Transient and weak, so serialization skips it and the bitmap can be collected at any time.
     */
    @Transient
    var cachedBitmap: WeakReference<Bitmap>? = null
    var  albumArt: String? = null

    public var extension: String = ".mp3"

    var fallbackPath: String? = null
    var rank = -1
    var live: Boolean = false
    var sourceTag: String? = null
    @JvmField var id = 0L
    var priority = 5
    @JvmField var artist: String? = null
    var album: String? = null

    /** Download state: 1 started, 2 downloaded, 3 preparing, 4 in progress, 5 idle, 6 failed. */
    @JvmField var state = 5
    @JvmField var errorCount = 0
    @JvmField var position = -1
    var statusText: String? = null
    var error: String? = null

    /** Back to idle after an error or a reconnect. */
    fun reset() {
        state = 5
        errorCount = 0
    }

    init {
        DownloadListener.STATUS
    }

    /**
     * Gives id UNKNOWN_ID and stringId "-3"; the setter ignores UNKNOWN_TITLE, so the title keeps
     * its initial value.
     */
    constructor(type: Int) {
        setId(UNKNOWN_ID.toLong(), null)
        this.title = UNKNOWN_TITLE
        this.albumArt = null
        this.type = type
    }

    /** albumart: the server's audio link, played when there is no local or cached file (path). */
    constructor(type: Int, id: String, name: String, albumart: String?) {
        // With UNKNOWN_ID as the number, setId keeps the string id and derives the numeric id from
        // its hash.
        setId(UNKNOWN_ID.toLong(), id)
        this.title = name
        // Stored as fallbackPath, so path returns it only when there is no localPath and no usable
        // cached file.
        this.fallbackPath = albumart
        this.title = sanitizeName(name)
        this.type = type
    }

    fun clearFallbackPath() {
        if (type == 4) {
            fallbackPath = null
        }
    }
    /**
     * A numeric id other than UNKNOWN_ID wins, and its decimal text becomes stringId. Otherwise a
     * non-null string id is kept and its hashCode becomes id, e.g. "abc" gives 96354. With
     * neither, both become UNKNOWN_ID.
     */
    fun setId(i: Long, id: String?) {
        if (i != UNKNOWN_ID.toLong()) {
            this.id = i
            stringId = i.toString()
        } else if (id != null) {
            stringId = id
            this.id = id.hashCode().toLong()
        } else {
            this.id = UNKNOWN_ID.toLong()
            stringId = this.id.toString()
        }
    }
    /**
     * Setting writes localPath only, while reading can also return a cached file or fallbackPath,
     * so a read may not give back what was set.
     */
    var path: String?
        set(value) { localPath = value }
        get() {
            // First we check if we have a local path, this is a cached version
            if (localPath != null) {
                return localPath
            }

            // Check if we have cached the file
            val key = (StorageUtils.INSTANCE.getStorageRoot() + "/cachedmedia/"+stringId)
            val file = File(key)
            // Only a readable cached file over 8000 bytes counts; anything else falls through to
            // fallbackPath, which may be null.
            return if (file.exists() && file.canRead() && file.length() > 8000) {
                file.absolutePath
            } else fallbackPath
        }
    /**
     * Null unless streamUrl starts with SecureConstants.instance.HTTP.
     */
    val uri: Uri?
        get() = if (streamUrl!=null && streamUrl!!.startsWith(SecureConstants.instance.HTTP)) Uri.parse(
            streamUrl
        ) else null

    companion object {
        /** The title an unknown or cleared track carries. */
        fun clearTrack() = UNKNOWN_TITLE
        val UNKNOWN_TITLE = "<unknown>"
        val UNKNOWN_ID = -3
        /**
         * A null name becomes UNKNOWN_TITLE plus a random non-negative number, so two unnamed
         * tracks rarely share a title.
         */
        fun sanitizeName(s: String?): String {
            // Optimistically convert s to something useful
            if (s == null) return UNKNOWN_TITLE + Random().nextInt(
                Int.MAX_VALUE
            )
            // Names are cut to 100 characters before the phrases are removed, so the result can
            // end up shorter.
            var sNew = if (s.length > 100) s.substring(0, 100) else s;

            //remove word official video
            sNew = sNew.replace(SecureConstants.instance.OFFICAIL_VIDEO, "")
            // Removing the phrases can leave an empty "()" pair, which is dropped too.
            sNew = sNew.replace(SecureConstants.instance.OFFICAL_MUSIC_VIDEO, "").replace("()","");

            // Sanitize illegal chars
            val len = sNew.length
            // replace swaps every copy of c at once and keeps the length, so indexing up to the
            // original length stays in range; e.g. "A/B: C." becomes "A_B_ C_".
            for (x in 0 until len) {
                val c = sNew[x]
                if (c < ' ' || c == '*' || c == '/' || c == '\\' || c == ':' || c == '<' || c == '>' || c == '?' || c == '|'
                    || c == '+'
                    || c == ','
                    || c == '.'
                    || c == ';'
                    || c == '='
                    || c == '['
                    || c == ']'
                    || c == '\"'
                    || c == '('
                    || c == ')'
                ) {
                    sNew = sNew.replace(c, '_')
                }
            }
            return sNew
        }

        /**
         * Returns null when dirPath is not a readable directory; otherwise returns the name,
         * changed as often as needed to avoid a clash.
         */
        fun findUniquePath(filePath: String, dirPath: String): String? {
            var filePath = filePath
            // A name ending in a slash is first reduced by getPathSegment.
            if (filePath.endsWith("/")) {
                filePath = StorageUtils.INSTANCE.getPathSegment(filePath, null)
            }

            //check for files already existing with same name
            //if multiple occurrence exists then rename it to a unique one
            val _dir = File(dirPath)
            if (_dir.isDirectory && _dir.canRead()) {
                var found: Boolean
                val files = _dir.listFiles()
                var file: File
                // The listing is rescanned after every change, since a renamed candidate can
                // collide again; e.g. with song.mp3 and song(COPY).mp3 present, song.mp3 can end
                // as song(COPY)(COPY).mp3.
                do {
                    found = false
                    var x = 0
                    while (x < files.size) {
                        file = files[x]
                        val fileSegment = StorageUtils.INSTANCE.getPathSegment(file.absolutePath, null)
                        if (fileSegment == filePath) {
                            val extension = try {
                                // Takes everything from the first dot; with no dot, indexOf gives
                                // -1, substring throws and the extension becomes null.
                                filePath.substring(filePath.indexOf("."))
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            // The marker goes before the first dot, so a.b.mp3 becomes
                            // a(COPY).b.mp3; a missing or one-character extension gets (COPY)
                            // appended instead.
                            filePath = if (extension != null && extension.length > 1) filePath.substring(
                                0,
                                filePath.indexOf(".")
                            ) + "(COPY)" + extension else "$filePath(COPY)"
                            found = true
                        }
                        x++
                    }
                } while (found)
            } else return null
            return filePath
        }
    }
}
