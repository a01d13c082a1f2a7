/*
 * Host part (README.md, "Stand-ins"): on a device each app starts in a new process, where the app's
 * static singletons begin empty. Robolectric keeps one class loader for all the methods of a test
 * class, so HostApp calls these for each app it makes: the singletons that an earlier app set up
 * start again with the new app, as the class initializers would in a new process. Classes no app
 * used yet are left to initialize themselves.
 */
package stubs.host;

import app.download.notification.DownloadNotifications;
import app.download.notification.DownloadNotifier;
import app.download.notification.ParallelDownloader;
import app.download.notification.PhoneLock;
import app.SecureConstants;
import app.music.servers.ApiRequest;
import app.music.servers.ServerRegistry;
import app.network.MusicManager;
import app.network.WebPreferences;
import app.network.WebPreferencesInitializer;
import app.storage.StorageUtils;
import com.zendarix.payalnik.api.servers.jamendo.JMS;
import java.util.ArrayList;
import kotlin.LazyKt;
import java.lang.reflect.Field;
import sun.misc.Unsafe;

final class NewProcess {
    private NewProcess() {
    }

    /**
     * The download singletons: DownloadNotifications' notifier, which holds its app
     * and listens to that app's network receiver, ParallelDownloader's instance, PhoneLock's (the
     * app's wake and WiFi locks) and the FileProvider's roots (the folders of the app's storage).
     */
    static void downloads() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        if (initialized(PhoneLock.class)) {
            setStatic(PhoneLock.class, "instance", null);
        }
        if (initialized(ParallelDownloader.class)) {
            setField(ParallelDownloader.Companion, "instance", null);
        }
        if (initialized(DownloadNotifications.class)) {
            // what DownloadNotifications' static initializer does, with the new app
            setStatic(DownloadNotifications.class, "notifier", new DownloadNotifier());
        }
    }

    /**
     * The search singletons: ServerRegistry's server list, the track list and the
     * search worker start as their Kotlin object / class initializers make them, and WebPreferences
     * reads the new app's settings again.
     */
    static void search() {
        if (initialized(ServerRegistry.class)) {
            ServerRegistry.INSTANCE.setServers(new ApiRequest[] {new JMS()});
            ServerRegistry.INSTANCE.setServerNames(new String[] {SecureConstants.instance.jm});
            ServerRegistry.INSTANCE.setServerIndex(0);
        }
        if (initialized(StorageUtils.class)) {
            StorageUtils.tracks = new ArrayList<>();
        }
        if (initialized(MusicManager.class)) {
            MusicManager.cacheCleaner = new MusicManager.CacheCleaner();
        }
        if (initialized(WebPreferences.class)) {
            setStatic(WebPreferences.class, "instanceHolder", LazyKt.lazy(WebPreferencesInitializer.INSTANCE));
        }
    }

    private static boolean initialized(Class<?> type) {
        return !unsafe().shouldBeInitialized(type);
    }

    private static void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A static final field, as its class initializer would set it. */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            Unsafe unsafe = unsafe();
            unsafe.putObjectVolatile(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Unsafe unsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
