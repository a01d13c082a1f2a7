package app.music.servers;

import a.f.a.n0.m.e_2;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import app.network.MusicManager;
import app.core.main.common.Track;

import e.c_2;
import e.k.c.g_2;
import e.k.c.h_2;
import e.k.c.j;
import e.k.c.l;
import e.m.f_2;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Base for server requests; subclasses supply the API class, endpoint, retry count and error
 * handling.
 */
public abstract class ApiRequest {
    public static final f_2[] delegates;
    public static final ErrorCodes errorCodes;
    /**
     * Error types 10000 and 10001 are kept apart from the initial errorType of -1, meaning no
     * error yet.
     */
    public static final int networkErrorCode = 10000;
    public static final int timeoutErrorCode = 10001;
    public final c_2 apiClient;
    public h.b_2<?> call;
    public String errorMessage;
    public int errorType;
    public String extraInfo;

    static {
        f_2[] properties = new f_2[1];
        j apiClientProperty = new j(l.a(ApiRequest.class), "apiClient", "getApiClient()Ljava/lang/Object;");
        l.a.a(apiClientProperty);
        properties[0] = apiClientProperty;
        delegates = properties;
        errorCodes = new ErrorCodes(null);
    }

    // Lazily builds the API client for this request's class and endpoint
    final class ApiClientProvider extends h_2<Object> implements e.k.b.a_2<Object> {
        @Override
        public final Object invoke() {
            // Client is built on first use with the subclass's class and endpoint; 40000 and 50000
            // are passed as timeouts.
            return MusicManager.INSTANCE.createService(ApiRequest.this.getApiClass(), ApiRequest.this.getEndpoint(), 40000L, 50000L);
        }

        ApiClientProvider() {
            super(0);
        }
    }

    public ApiRequest() {
        // Lazy, so abstract getters are not called during construction, before subclass fields
        // exist.
        this.apiClient = e_2.a(new ApiClientProvider());
        this.extraInfo = "";
        this.errorType = -1;
    }

    public final void setCall(h.b_2<?> call) {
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

    public final int getErrorType() {
        return this.errorType;
    }

    public static final class ErrorCodes {
        public final int getNetworkErrorCode() {
            ApiRequest.getNetworkErrorCodeValue();
            return 10000;
        }

        public final int getTimeoutErrorCode() {
            ApiRequest.getTimeoutErrorCodeValue();
            return 10001;
        }

        // Overload taking the Kotlin default-constructor marker
        public ErrorCodes(e.k.c.e_2 marker) {
        }
    }

    public static final int getNetworkErrorCodeValue() {
        return 10000;
    }

    public static final int getTimeoutErrorCodeValue() {
        return 10001;
    }

    public final void setExtraInfo(String info) {
        if (info == null) {
            g_2.a("<set-?>");
            throw null;
        } else {
            this.extraInfo = info;
        }
    }

    public final h.b_2<?> getCall() {
        return this.call;
    }


    public final String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Safe to call before a call is set; a null call is skipped.
     */
    public void cancelRequest() {
        h.b_2<?> currentCall = this.getCall();
        if (currentCall != null) {
            currentCall.cancel();
        }

    }

    public String encodeTags(String tags) {
        if (tags == null) {
            g_2.a("tags");
            throw null;
        } else {
            try {
                // On encoding failure the original unencoded tags are returned.
                String encoded = URLEncoder.encode(tags, "UTF-8");

                tags = encoded;

            } catch (Exception e) {
                e.printStackTrace();

            }
            return tags;
        }
    }

    /**
     * Base version always returns null after rejecting a null track; subclasses may override.
     */
    public String describeTrack(Track track, int position) {
        if (track == null) {
            g_2.a("track");
            throw null;
        } else {
            return null;
        }
    }

    public final void setErrorType(int type) {
        this.errorType = type;
    }

    /**
     * Returns "<unknown>" for null input or a parse failure, clearing the current track in both
     * cases.
     */
    public final String stripHtml(String note) {
        String nn = "<unknown>";

        try {
            if (note == null) {
                Track.companion.clearTrack();
            } else {
                Spanned spanned;
                // Above API 23 the flags overload is used; older devices use the single-argument
                // form.
                if (Build.VERSION.SDK_INT > 23) {
                    spanned = Html.fromHtml(note, 0);
                } else {
                    spanned = Html.fromHtml(note);
                }

                nn = spanned.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Track.companion.clearTrack();
        }

        return nn;
    }

    public abstract boolean requiresAuth();

    public abstract ArrayList<Track> getTracks();

    public abstract Class<?> getApiClass();

    public abstract int getRetryCount();

    public abstract String getEndpoint();

    public abstract void onError(String errorTitle, int errorType);

    public final Object getApiClient() {
        c_2 holder = this.apiClient;
        f_2 property = delegates[0];
        return ((e.e_2) holder).a();
    }

}
