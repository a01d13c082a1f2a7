/*
 * Forms the shared base for music-server requests: subclasses supply the API interface class,
 * endpoint, server type, auth need, search preparation and result tracks, while this class keeps
 * the per-request query, search type, pending Retrofit call and last error message. The API client
 * is built lazily by MusicManager.createService from getApiClass and getEndpoint on the first
 * getApiClient call, so those overrides run only then, after the subclass is fully constructed. A
 * caller stores the active call through setCall or setCurrentCall so that cancelRequest can cancel
 * it, and reads an error once through consumeErrorMessage. Two helpers form-encode tag text for
 * URLs and turn HTML notes into plain text.
 */
package app.music.servers;

import kotlin.LazyKt;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import app.network.MusicManager;
import app.model.Track;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class ApiRequest {
    public static final KProperty[] delegates;
    public static final ErrorCodes errorCodes;
    /**
     * Error types 10000 and 10001 are kept apart from the initial searchType of -1, meaning no
     * search yet.
     */
    public static final int networkErrorCode = 10000;
    public static final int timeoutErrorCode = 10001;
    /**
     * Search types for a search by album, artist or track name, and for the small, medium and
     * large tag searches; any other type (10000, 10001) searches by name.
     */
    public static final TypeConstants typeConstants = new TypeConstants();
    public static final int sizeSmall = 10006;
    public static final int sizeMedium = 10007;
    public static final int sizeLarge = 10008;
    public final Lazy<Object> apiClient;
    /**
     * One field behind both getCall/setCall and getCurrentCall/setCurrentCall; it stays set after
     * cancelRequest.
     */
    public retrofit2.Call<?> call;
    /**
     * Null until setErrorMessage is called; consumeErrorMessage puts it back to null.
     */
    public String errorMessage;
    public int searchType;
    public String query;

    static {
        KProperty[] properties = new KProperty[1];
        // Describes the apiClient property by name and getter signature for delegates[0]; this is
        // metadata only and does not build the client.
        PropertyReference1Impl apiClientProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ApiRequest.class), "apiClient", "getApiClient()Ljava/lang/Object;");
        Reflection.property1(apiClientProperty);
        properties[0] = apiClientProperty;
        delegates = properties;
        errorCodes = new ErrorCodes(null);
    }

    // Lazily builds the API client for this request's class and endpoint
    final class ApiClientProvider extends Lambda<Object> implements kotlin.jvm.functions.Function0<Object> {
        @Override
        public final Object invoke() {
            // Runs on the first getApiClient call and passes the two long values straight to
            // createService; it calls the subclass's getApiClass and getEndpoint, so those must
            // return usable values by the time the client is first used.
            return MusicManager.INSTANCE.createService(ApiRequest.this.getApiClass(), ApiRequest.this.getEndpoint(), 40000L, 50000L);
        }

        ApiClientProvider() {
            super(0);
        }
    }

    public ApiRequest() {
        // Single-argument kotlin lazy is synchronized, so the client is built at most once even if
        // two threads ask for it together.
        this.apiClient = LazyKt.lazy(new ApiClientProvider());
        this.query = "";
        this.searchType = -1;
    }

    public final void setCall(retrofit2.Call<?> call) {
        this.call = call;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }


    public final void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    // Returns the error message and clears it
    public final String consumeErrorMessage() {
        String message = this.errorMessage;
        this.errorMessage = null;
        return message;
    }

    public final int getSearchType() {
        return this.searchType;
    }

    public static final class ErrorCodes {
        public final int getNetworkErrorCode() {
            // Calls the static getter and returns the same constant, so both paths give 10000.
            ApiRequest.getNetworkErrorCodeValue();
            return 10000;
        }

        public final int getTimeoutErrorCode() {
            ApiRequest.getTimeoutErrorCodeValue();
            return 10001;
        }

        // Overload taking the Kotlin default-constructor marker
        public ErrorCodes(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        }
    }

    public static final class TypeConstants {
        public final int track = 10003;
        public final int artist = 10004;
        public final int album = 10005;
    }

    /**
     * Base of a server's configuration strings.
     */
    public static class PlaceholderStrings {
    }

    public static final int getNetworkErrorCodeValue() {
        return 10000;
    }

    public static final int getTimeoutErrorCodeValue() {
        return 10001;
    }

    public final void setQuery(String query) {
        // A null query makes checkParameterIsNotNull throw, so query is never null; the throw null
        // after it is not reached.
        if (query == null) {
            Intrinsics.checkParameterIsNotNull(query, "<set-?>");
            throw null;
        } else {
            this.query = query;
        }
    }

    public final retrofit2.Call<?> getCall() {
        return this.call;
    }


    // The current call under the name the servers use; the same call cancelRequest cancels
    public final retrofit2.Call<?> getCurrentCall() {
        return this.call;
    }

    public final void setCurrentCall(retrofit2.Call<?> call) {
        this.call = call;
    }

    public final String getQuery() {
        return this.query;
    }

    public void cancelRequest() {
        // Does nothing when no call was stored; the reference is not cleared after cancelling.
        retrofit2.Call<?> currentCall = this.getCall();
        if (currentCall != null) {
            currentCall.cancel();
        }

    }

    public String encodeTags(String tags) {
        if (tags == null) {
            Intrinsics.checkParameterIsNotNull(tags, "tags");
            throw null;
        } else {
            try {
                // Form-encodes with UTF-8, e.g. "rock & pop" becomes "rock+%26+pop"; if encoding
                // throws, the original text is returned unchanged.
                String encoded = URLEncoder.encode(tags, "UTF-8");

                tags = encoded;

            } catch (Exception e) {
                e.printStackTrace();

            }
            return tags;
        }
    }

    public String describeTrack(Track track, int position) {
        if (track == null) {
            Intrinsics.checkParameterIsNotNull(track, "track");
            throw null;
        } else {
            // The base version returns null for any non-null track.
            return null;
        }
    }

    public final void setSearchType(int type) {
        this.searchType = type;
    }

    public final String stripHtml(String note) {
        // Returned as is when note is null or when parsing throws.
        String nn = "<unknown>";

        try {
            if (note == null) {
                Track.Companion.clearTrack();
            } else {
                Spanned spanned;
                // API 24 and up use the flag form, where 0 is the legacy mode; older releases use
                // the one-argument form. Either way "<b>Hi</b> &amp; bye" becomes "Hi & bye".
                if (Build.VERSION.SDK_INT > 23) {
                    spanned = Html.fromHtml(note, 0);
                } else {
                    spanned = Html.fromHtml(note);
                }

                nn = spanned.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Track.Companion.clearTrack();
        }

        return nn;
    }

    public abstract boolean requiresAuth();

    public abstract ArrayList<Track> getTracks();

    public abstract Class<?> getApiClass();

    public abstract int getServerType();

    public abstract String getEndpoint();

    public abstract void prepareSearch(String query, int searchType);

    /**
     * The first call triggers ApiClientProvider.invoke; every later call returns that same client.
     */
    public final Object getApiClient() {
        Lazy<Object> holder = this.apiClient;
        KProperty property = delegates[0];
        return holder.getValue();
    }

}
