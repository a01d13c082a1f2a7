package app.storage;

import android.os.Environment;

/**
 * The device's storage places the app writes to; downloads go to the public Music folder unless the
 * user picked another one ("d_path").
 */
public final class StorageVolumes {
    public static final StorageVolumes instance = new StorageVolumes();

    public final String getMusicPath() {
        // Resolved on each call and never cached; the folder may not exist yet.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    }
}
