/*
 * Builds Retrofit services over a configured OkHttp client and runs track loading on a background
 * worker, reporting each stage to a registered Android Handler as Messages.
 * CacheCleaner.startCaching stores the request and action, starts a thread on itself and posts
 * SEARCH_STARTED; run clears the cachedmedia directory, fetches tracks, merges them into storage
 * and posts SEARCH_DONE with the count or ERROR_CODE with a message. stopCaching cancels the
 * request, interrupts the worker and posts SEARCH_DONE itself. The static handler and the single
 * static cacheCleaner are shared by all of these, and setHandler must come first, since
 * startCaching does nothing while no handler is set.
 */
package app.network;

import kotlin.LazyKt;

import android.os.Handler;
import android.os.Message;

import app.model.Track;
import app.prefs.debug.Tracker;
import app.music.servers.ApiRequest;
import app.storage.StorageUtils;

import com.zendarix.payalnik.MyApp;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class MusicManager {

    /**
     * A search's messages: what is NEW_SEARCH (a query) or MORE_RESULTS (the next page); arg1 is
     * SEARCH_STARTED, SEARCH_DONE or ERROR_CODE.
     */
    public static final int SEARCH_STARTED = 1;
    public static final int SEARCH_DONE = 2;
    public static final int NEW_SEARCH = 10;
    public static final int MORE_RESULTS = 11;
    public static final int ERROR_CODE = 13;
    /**
     * Timeouts are in milliseconds, so 50000L is 50 seconds; createService takes its connect and
     * read timeouts as parameters rather than reading these fields.
     */
    public static final long CONNECT_TIMEOUT_MS = 50000L;
    public static final long READ_TIMEOUT_MS = 40000L;
    public static final long WRITE_TIMEOUT_MS = 80000L;
    public static final long CALL_TIMEOUT_MS = 100000L;

    public static final MusicManager INSTANCE;
    /**
     * Static, so setHandler on any reference replaces the one handler that every sendMessage call
     * posts to.
     */
    public static Handler handler;
    /**
     * One worker state for the whole process: each startCaching and stopCaching call goes through
     * this same object.
     */
    public static CacheCleaner cacheCleaner;

    static {
        // Property reference and lazy initializer of the cookie manager delegate
        KProperty[] delegatedProperties = new KProperty[1];
        // Registers a Kotlin property reference named cookieManager with the reflection layer and
        // keeps it in delegatedProperties.
        PropertyReference1Impl cookieManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MusicManager.class), "cookieManager", "getCookieManager()Ljava/net/CookieManager;");
        Reflection.property1(cookieManagerProperty);
        delegatedProperties[0] = cookieManagerProperty;
        INSTANCE = new MusicManager();
        LazyKt.lazy(CookieManagerFactory.INSTANCE);
        cacheCleaner = new CacheCleaner();
    }

    /**
     * Passing null makes sendMessage drop every later message and makes startCaching return
     * without starting a worker.
     */
    public final void setHandler(Handler handler) {
        MusicManager.handler = handler;
    }

    public final Handler getHandler() {
        return handler;
    }

    /**
     * Acts only while a worker owns the slot; a second call after the slot is cleared sends
     * nothing.
     */
    public final void stopCaching() {
        if (cacheCleaner.thread != null) {
            Thread currentThread = cacheCleaner.thread;
            // The slot is cleared before the interrupt so the worker's ownership check in run
            // fails and it does not post its own result after this stop message.
            cacheCleaner.thread = null;
            ApiRequest musicServerHelper = cacheCleaner.helper;
            // helper is set before the thread in startCaching, so a filled slot normally has a
            // helper; otherwise this throws an uninitialized-property exception.
            if (musicServerHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("musicServerHelper");
                throw null;
            }
            // Cancelling the in-flight request lets the worker's getTracks call end early instead
            // of running to its timeout.
            musicServerHelper.cancelRequest();
            if (currentThread == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            currentThread.interrupt();
            // Reports the stop under the original action with arg1 = getSearchDone() (2).
            // No count (arg2 = -1): the handler shows the list as it stands, not "no matches".
            sendMessage(Message.obtain(null, cacheCleaner.action, getSearchDone(), -1));
        }
    }

    /**
     * Rejects a null class or base URL, then builds a client with custom TLS settings and returns
     * a Retrofit proxy implementing clazz that sends every call through that client and parses
     * replies with Gson.
     */
    public final <T> T createService(Class<T> clazz, String baseUrl, long connectTimeoutMs, long readTimeoutMs) {
        OkHttpClient okHttpClient;
        if (clazz == null) {
            Intrinsics.checkParameterIsNotNull(clazz, "clazz");
            throw null;
        } else if (baseUrl != null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            // The default CookieHandler is JVM-wide, so each call replaces it with a fresh, empty
            // manager and any cookies held by the previous one are lost.
            CookieHandler.setDefault(cookieManager);
            try {
                // TrustAllManager's constructor can throw GeneralSecurityException, which lands in
                // the fallback below.
                X509TrustManager[] trustManagers = {new TrustAllManager()};
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // Null key managers mean no client certificate is offered; the trust decision
                // rests with the trust manager passed here.
                sslContext.init(null, trustManagers, new SecureRandom());
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                X509TrustManager trustManager = trustManagers[0];
                // OkHttp takes the trust manager alongside the socket factory and needs it to be
                // the one the factory was built from, hence trustManagers[0] for both.
                builder.sslSocketFactory(socketFactory, trustManager);
                AllowAllHostnameVerifier hostnameVerifier = AllowAllHostnameVerifier.INSTANCE;
                builder.hostnameVerifier(hostnameVerifier);
                builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
                builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
                // Network interceptors run for each request that reaches the network, so every
                // request is rebuilt with a copy of its headers.
                builder.addNetworkInterceptor(HeaderInterceptor.HEADERS_INTERCEPTOR);
                okHttpClient = builder.build();
            } catch (Exception e) {
                OkHttpClient defaultClient = new OkHttpClient();
                OkHttpClient.Builder builder = defaultClient.newBuilder();
                builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
                builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
                builder.addNetworkInterceptor(HeaderInterceptor.CACHE_INTERCEPTOR);
                okHttpClient = builder.build();
            }
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Throws IllegalArgumentException when baseUrl does not end in "/".
            retrofitBuilder.baseUrl(baseUrl);
            Gson gson = new Gson();
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            retrofitBuilder.client(okHttpClient);
            Retrofit retrofit = retrofitBuilder.build();
            // The returned proxy turns each interface call into an HTTP request against baseUrl.
            return retrofit.create(clazz);
        } else {
            Intrinsics.checkParameterIsNotNull(baseUrl, "baseUrl");
            throw null;
        }
    }

    /**
     * Message.obtain may return a pooled message, but only what and arg1 are set here, so arg2 and
     * obj stay at 0 and null.
     */
    public final void sendMessageWithArg(int what, int arg1) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        Intrinsics.checkExpressionValueIsNotNull(message, "msg");
        sendMessage(message);
    }

    /**
     * Without a handler the message is dropped silently; a null message throws instead.
     */
    public final void sendMessage(Message message) {
        if (message != null) {
            Handler handler2 = handler;
            if (handler2 != null) {
                handler2.sendMessage(message);
            }
        } else {
            Intrinsics.checkParameterIsNotNull(message, "msg");
            throw null;
        }
    }

    /**
     * These getters return the constants above, which CacheCleaner uses to build its messages.
     */
    public final int getMoreResults() {
        return MORE_RESULTS;
    }

    public final int getErrorCode() {
        return ERROR_CODE;
    }

    public final int getSearchStarted() {
        return SEARCH_STARTED;
    }

    public final int getNewSearch() {
        return NEW_SEARCH;
    }

    public final int getSearchDone() {
        return SEARCH_DONE;
    }

    public final long getConnectTimeoutMs() {
        return CONNECT_TIMEOUT_MS;
    }

    public final long getReadTimeoutMs() {
        return READ_TIMEOUT_MS;
    }

    public final long getWriteTimeoutMs() {
        return WRITE_TIMEOUT_MS;
    }

    public final long getCallTimeoutMs() {
        return CALL_TIMEOUT_MS;
    }

    /**
     * Holds the state of one load: action is the Message.what code, helper is the request to run
     * and thread marks which worker currently owns the load.
     */
    public static final class CacheCleaner implements Runnable {
        public int action;
        /**
         * Volatile because stopCaching and startCaching write it from other threads while the
         * worker reads it in run.
         */
        public volatile Thread thread;
        public ApiRequest helper;

        /**
         * Sets helper and action before starting the thread, so run reads the new values. A newer
         * call replaces thread without interrupting the older worker; that worker then fails its
         * ownership checks and its result is never posted.
         */
        public final void startCaching(ApiRequest server, int what) {
            if (server == null) {
                Intrinsics.checkParameterIsNotNull(server, "musicServer");
                throw null;
            } else if (MusicManager.INSTANCE.getHandler() != null) {
                this.helper = server;
                this.action = what;
                this.thread = new Thread(this);
                Thread worker = this.thread;
                if (worker != null) {
                    worker.start();
                    MusicManager musicManager = MusicManager.INSTANCE;
                    Message message = Message.obtain();
                    message.what = what;
                    // arg1 = getSearchStarted() (1) marks caching as started for this action.
                    message.arg1 = musicManager.getSearchStarted();
                    Intrinsics.checkExpressionValueIsNotNull(message, "msg");
                    musicManager.sendMessage(message);
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        }

        // Clears the cached media, loads the track list and reports the outcome to the handler.
        @Override
        public void run() {
            try {
                Thread currentThread = Thread.currentThread();
                Intrinsics.checkExpressionValueIsNotNull(currentThread, "Thread.currentThread()");
                // startCaching gave this worker the slot; if stopCaching or a newer startCaching
                // replaced it, the check below skips the run.
                if (Intrinsics.areEqual(thread, currentThread)) {
                    File externalFilesDir = MyApp.Companion.getInstance().getExternalFilesDir(null);
                    // When getExternalFilesDir returns null, the path string becomes the relative
                    // "null/cachedmedia/".
                    File file = new File(Intrinsics.stringPlus(externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null, (Object) "/cachedmedia/"));
                    if (file.exists() && file.isDirectory()) {
                        File[] listFiles = file.listFiles();
                        if (listFiles == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        // File.delete returns false without throwing for a non-empty subdirectory,
                        // so such entries remain.
                        for (File file2 : listFiles) {
                            file2.delete();
                        }
                    }
                    // The message starts as ERROR_CODE so that an exception thrown by getTracks
                    // leaves it reporting an error.
                    Message message = Message.obtain();
                    message.what = action;
                    message.arg1 = MusicManager.INSTANCE.getErrorCode();
                    message.arg2 = 0;
                    int size = 0;
                    String takeErrorMessage = null;
                    try {
                        ArrayList<Track> tracks = helper.getTracks();
                        size = tracks.size();
                        takeErrorMessage = helper.consumeErrorMessage();
                        // Counts as success when any track came back or no error message is
                        // pending: 5 tracks plus a message gives SEARCH_DONE with arg2 5; 0 tracks
                        // and no message gives SEARCH_DONE with arg2 0; 0 tracks and a message
                        // gives ERROR_CODE with that message in obj.
                        if (size != 0 || takeErrorMessage == null) {
                            StorageUtils storageUtils = StorageUtils.INSTANCE;
                            // The tracks are appended (true) when the action is
                            // getMoreResults() (11).
                            storageUtils.mergeTracks(tracks, action == MusicManager.INSTANCE.getMoreResults());
                            // On success arg1 = getSearchDone() (2) and arg2 carries the track
                            // count.
                            message.arg1 = MusicManager.INSTANCE.getSearchDone();
                            message.arg2 = size;
                            message.obj = null;
                        } else {
                            message.obj = takeErrorMessage;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg1 = MusicManager.INSTANCE.getErrorCode();
                        // If getTracks threw, takeErrorMessage is still null, so the helper is
                        // asked for a message here.
                        message.obj = takeErrorMessage != null ? takeErrorMessage : helper.consumeErrorMessage();
                    } finally {
                        // Tracking runs on every path: an error-branch result reports -1 with the
                        // message and query joined by "___", while an exception from getTracks
                        // leaves size 0 and no message, so it reports 0 with "null".
                        Tracker tracker = new Tracker();
                        if (size != 0 || takeErrorMessage == null) {
                            tracker.reportTracksCompleted(size, helper.getServerType(), "null");
                        } else {
                            tracker.reportTracksCompleted(-1, helper.getServerType(), takeErrorMessage + "___" + helper.getQuery());
                        }
                        // Posts only if this worker still owns the slot, so a stopped or replaced
                        // load never follows stopCaching's SEARCH_DONE with a stale result.
                        if (Intrinsics.areEqual(thread, currentThread)) {
                            MusicManager musicManager = MusicManager.INSTANCE;
                            Intrinsics.checkExpressionValueIsNotNull(message, "msg");
                            musicManager.sendMessage(message);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions here still fall through to the slot clearing below.
                e.printStackTrace();
            } catch (Throwable th) {
                // Errors end the run quietly; in every path the slot is cleared if this worker
                // still owns it, so a newer worker's reference stays.
                if (thread == Thread.currentThread()) thread = null;
                return;
            }
            if (thread == Thread.currentThread()) thread = null;
        }
    }
}
