/*
 * Defines the SQLite helper for database "emddb", version 1. onCreate makes a single suggestions
 * table. insertTrack stores each track's id and path in a table for its type, named by
 * getTableName. Before inserting, it uses tableExists to check for that table and creates it if
 * needed. Every table and column name comes from the final fields below and is joined straight
 * into the SQL text.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Track;
import kotlin.jvm.internal.Intrinsics;

public final class TrackDatabaseHelper extends SQLiteOpenHelper {

    /**
     * These names go into CREATE TABLE strings unquoted, so each must stay a valid SQLite name;
     * textColumn is also used as the column type, giving "track_id text".
     */
    public final String trackIdColumn;
    public final String localUriColumn;
    public final String tablePrefix;
    public final String suggestionsTable;
    public final String suggestionColumn;
    public final String textColumn;
    public final String separator;

    public TrackDatabaseHelper(Context context) {
        // onUpgrade does nothing, so raising this version number leaves existing tables as they
        // are.
        super(context, "emddb", null, 1);
        // A null argument here and below ends in an exception: throw null raises
        // NullPointerException if the check returns.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        trackIdColumn = "track_id";
        localUriColumn = "local_uri";
        tablePrefix = "lcltbl";
        suggestionsTable = "srchsuggestions";
        suggestionColumn = "suggestion";
        textColumn = "text";
        separator = ", ";
    }

    public final void insertTrack(Track track) {
        if (track == null) {
            Intrinsics.checkNotNullParameter(track, "track");
            throw null;
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // The optional CREATE TABLE and the insert share one transaction; setTransactionSuccessful
        // must come before endTransaction, or both are rolled back.
        writableDatabase.beginTransaction();
        String tableName = getTableName(track.type);
        Intrinsics.checkNotNullExpressionValue(writableDatabase, "db");
        // Tables for each type are created when the first track of that type arrives. For example,
        // type 2 runs "CREATE TABLE IF NOT EXISTS lcltbl2 (track_id text, local_uri text )".
        if (!tableExists(writableDatabase, tableName)) {
            writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + trackIdColumn + " " + textColumn
                    + separator + localUriColumn + " " + textColumn + " )");
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(trackIdColumn, track.getStringId());
        contentValues.put(localUriColumn, track.getPath());
        // The table has no key or unique constraint, so inserting the same track twice stores two
        // rows.
        writableDatabase.insert(tableName, null, contentValues);
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        // The connection is closed after every insert, so the next getWritableDatabase call opens
        // it again.
        writableDatabase.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // This builds "CREATE TABLE IF NOT EXISTS srchsuggestions (id INTEGER PRIMARY KEY
            // AUTOINCREMENT, suggestion text )". SQLiteOpenHelper calls it only when the database
            // file is first created, so track tables are never made here.
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(suggestionsTable);
            builder.append(" (");
            builder.append("id");
            builder.append(" INTEGER PRIMARY KEY ");
            builder.append("  AUTOINCREMENT");
            builder.append(separator);
            builder.append(suggestionColumn);
            builder.append(" ");
            builder.append(textColumn);
            builder.append(" )");
            db.execSQL(builder.toString());
            return;
        }
        Intrinsics.checkNotNullParameter(db, "db");
        throw null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            Intrinsics.checkNotNullParameter(db, "db");
            throw null;
        }
    }

    public final boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            // sqlite_master lists every schema object with the table it belongs to, so any
            // matching row means the name is in use. A query that throws is printed and reported
            // as false.
            cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{tableName});
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    public final String getTableName(int type) {
        // The numeric type is appended to the prefix, so type 5 gives "lcltbl5".
        return tablePrefix + type;
    }
}
