package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.storage.StorageVolumes;

import com.zendarix.payalnik.MyApp;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Holds the app's key-value settings in one private preferences file, shared through a single
 * instance.
 */
public final class AppPrefs {

    public static final AppPrefs instance = new AppPrefs();
    /**
     * Created when the class first loads, so the application instance must already exist before
     * AppPrefs is touched.
     */
    public static final SharedPreferences prefs = MyApp.Companion.getInstance().getSharedPreferences("mcsrmref", Context.MODE_PRIVATE);


    public final int getInt(String name, int defaultValue) {

        // A null name fails fast through Intrinsics rather than reaching the preferences lookup.
        if (name == null) {
            Intrinsics.checkNotNullParameter(name, "name");
            throw null;
        }

        return prefs.getInt(name, defaultValue);
    }

    public final void setJsid(String s) {
        if (s == null) {
            Intrinsics.checkNotNullParameter(s, "s");
            throw null;
        }
        prefs.edit().putString("jsid", s).apply();
    }


    public final long getInstallTime() {
        // -1 means no install time has been saved yet.
        return prefs.getLong("i_t", -1L);
    }

    public final String getOpenDocumentTree() {
        return prefs.getString("open_document_tree", null);
    }

    public final boolean isDocumentTreeGranted() {
        // True only when a tree was stored and it is not the literal "denied" marker; a stored
        // "denied" means access was refused.
        return getOpenDocumentTree() != null && !Intrinsics.areEqual(getOpenDocumentTree(), "denied");
    }


    public final void setInstallTime(long time) {
        prefs.edit().putLong("i_t", time).apply();
    }


    // Falls back to the default music folder and creates the directory if it is missing.
    public final String getDirectoryPath(String key) {
        // With a null key or no stored value, the music path is used; the folder is created if
        // absent and the path is returned either way.
        String path = null;
        if (key != null) {
            path = prefs.getString(key, null);
        }
        if (path == null) {
            path = StorageVolumes.instance.getMusicPath();
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public final String getDirPathKey() {
        return "d_path";
    }

    public final String getUmidKey() {
        return "UMID";
    }

    /**
     * Asks for the settings file again with MODE_MULTI_PROCESS, so the shared prefs object re-reads
     * it if it changed on disk.
     */
    public final void reload() {
        MyApp.Companion.getInstance().getSharedPreferences("mcsrmref", Context.MODE_MULTI_PROCESS);
    }
}
