/*
 * Provides storage paths and a process-wide track list. mergeTracks reads the stored table for the
 * current server type. Each row whose file still exists gives its path and state 2 to the first
 * track with the same string id, and rows whose file is missing are deleted. The given list then
 * replaces or extends the shared list, which both mergeTracks and getTracks return. The path
 * helpers work on slash-separated strings and treat a trailing "emulated/0" as one unit.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.zendarix.payalnik.MyApp;

import app.db.TrackDatabaseHelper;
import app.download.notification.DownloadListener;
import app.music.servers.ServerRegistry;
import app.model.Track;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class StorageUtils {
    public static final StorageUtils INSTANCE = new StorageUtils();
    /**
     * Shared by every caller. mergeTracks can replace it with a caller's own list object, and
     * later changes to that object then show up here.
     */
    public static ArrayList<Track> tracks = new ArrayList<>();

    /**
     * Uses the app's external files directory only when external storage is mounted and that
     * directory is not null. Otherwise it uses the internal files directory.
     */
    public final String getStorageRoot() {
        String absolutePath;
        if (Intrinsics.areEqual("mounted", Environment.getExternalStorageState())) {
            File externalFilesDir = MyApp.Companion.getInstance().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                absolutePath = MyApp.Companion.getInstance().getFilesDir().getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "MyApp.instance.getFilesDir().getAbsolutePath()");
            } else {
                absolutePath = externalFilesDir.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "baseDirFile.getAbsolutePath()");
            }
        } else {
            absolutePath = MyApp.Companion.getInstance().getFilesDir().getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(absolutePath, "MyApp.instance.getFilesDir().getAbsolutePath()");
        }

        return absolutePath;
    }

    public final ArrayList<Track> getTracks() {
        return tracks;
    }

    /**
     * A null list skips the database and returns the shared list unchanged. If the table does not
     * exist, the list is still stored, with no paths filled in.
     */
    public final ArrayList<Track> mergeTracks(ArrayList<Track> tracks, boolean add) {
        if (tracks != null) {
            TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(MyApp.Companion.getInstance());
            Cursor cursor = null;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            String tableName = dbHelper.getTableName(ServerRegistry.INSTANCE.getServer().getServerType());
            Intrinsics.checkNotNullExpressionValue(db, "db");
            if (dbHelper.tableExists(db, tableName)) {
                try {
                    cursor = db.query(tableName, null, null, null, null, null, null);
                    // An empty table makes moveToFirst return false, so no rows are visited.
                    if (cursor != null && cursor.moveToFirst()) {
                        int keyCol = cursor.getColumnIndex(dbHelper.trackIdColumn);
                        int pathCol = cursor.getColumnIndex(dbHelper.localUriColumn);

                        while(!cursor.isAfterLast()) {
                            String trackKey = cursor.getString(keyCol);
                            String trackPath = cursor.getString(pathCol);
                            if ((new File(trackPath)).exists()) {
                                Iterator<Track> iterator = tracks.iterator();

                                // The loop stops at the first id match, so when several tracks
                                // share an id only the first gets the local path.
                                while(iterator.hasNext()) {
                                    Track track = iterator.next();
                                    if (track.getStringId().equals(trackKey)) {
                                        track.setPath(trackPath);
                                        DownloadListener.STATUS.getStatusDownloaded();
                                        track.state = 2;
                                        break;
                                    }
                                }
                            } else {
                                // The stored file is gone, so its record is dropped
                                db.delete(tableName, dbHelper.trackIdColumn + "=?", new String[]{trackKey.toString()});
                            }

                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            // With add false, the caller's list object becomes the shared list. With add true, its
            // tracks are appended with no duplicate check.
            if (!add) {
                StorageUtils.tracks = tracks;
            } else {
                StorageUtils.tracks.addAll(tracks);
            }
        }

        return StorageUtils.tracks;
    }

    /**
     * A null authority compares as unequal, which gives false.
     */
    public final boolean isExternalStorageUri(Uri uri) {
        if (uri == null) {
            Intrinsics.checkNotNullParameter(uri, "uri");
            throw null;
        } else {
            return Intrinsics.areEqual("com.android.externalstorage.documents", uri.getAuthority());
        }
    }

    /**
     * Example: "/storage/emulated/0/Music/song.mp3" with delimiter "." gives "song", and with a
     * null delimiter gives "song.mp3". "/storage/emulated/0/" loses its trailing slash and returns
     * "emulated/0" rather than "0". A path with no slash is read from index 0, and an empty path
     * gives "".
     */
    public final String getPathSegment(String path, String delimiter) {
        if (path == null) {
            Intrinsics.checkNotNullParameter(path, "path");
            throw null;
        } else {
            if (StringsKt.endsWith(path, "/", false)) {
                path = path.substring(0, path.length() - 1);
                Intrinsics.checkNotNullExpressionValue(path, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            }

            if (!StringsKt.endsWith(path, "emulated/0", false)) {
                int startIndex = StringsKt.lastIndexOf(path, "/", StringsKt.getLastIndex(path), false) + 1;
                int endIndex;
                if (delimiter == null) {
                    endIndex = path.length();
                } else {
                    // The delimiter is searched from the start of the last segment.
                    int delimiterIndex = StringsKt.indexOf(path, delimiter, startIndex, false);
                    endIndex = delimiterIndex > -1 ? delimiterIndex : path.length();
                }

                String segment = path.substring(startIndex, endIndex);
                Intrinsics.checkNotNullExpressionValue(segment, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                return segment;
            } else {
                return "emulated/0";
            }
        }
    }

    /**
     * Returns everything up to and including the slash before the final segment. For example,
     * "/storage/Music/" becomes "/storage/". "/storage/emulated/0" is first cut to
     * "/storage/emulated/" and then climbs once more to "/storage/", skipping both emulated
     * levels. A path without a slash gives "".
     */
    public final String getParentDirectory(String path) {
        if (path == null) {
            Intrinsics.checkNotNullParameter(path, "path");
            throw null;
        } else {
            if (StringsKt.endsWith(path, "/", false)) {
                path = path.substring(0, path.length() - 1);
                Intrinsics.checkNotNullExpressionValue(path, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            }

            if (StringsKt.endsWith(path, "emulated/0", false)) {
                path = path.substring(0, StringsKt.lastIndexOf(path, "/", StringsKt.getLastIndex(path), false) + 1);
                Intrinsics.checkNotNullExpressionValue(path, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            }

            String parent;
            // A trailing slash remains here only after the emulated/0 cut above, or when the input
            // ended in two slashes. The last segment is then skipped by searching the trimmed
            // copy.
            if (StringsKt.endsWith(path, "/", false)) {
                String trimmed = path.substring(0, path.length() - 1);
                Intrinsics.checkNotNullExpressionValue(trimmed, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                parent = path.substring(0, StringsKt.lastIndexOf(trimmed, "/", StringsKt.getLastIndex(trimmed), false) + 1);
                Intrinsics.checkNotNullExpressionValue(parent, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            } else {
                parent = path.substring(0, StringsKt.lastIndexOf(path, "/", StringsKt.getLastIndex(path), false) + 1);
                Intrinsics.checkNotNullExpressionValue(parent, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            }
            return parent;
        }
    }
}
