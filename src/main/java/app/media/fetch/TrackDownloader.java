/*
 * Asks a remote job service for a track's stream link. buildUrl posts the track path to a job URL
 * and reads a job id from the JSON reply. It then polls a status URL up to eleven times, waiting
 * about 1.5 seconds before each poll, until an items array yields a link or the state matches a
 * decoded failure value. A found link is stored on the track and buildUrl returns null; otherwise
 * it returns a result or message string. isValidTrack separately probes an existing stream URL.
 * Every endpoint, header and JSON key comes from ApiConfig, which decodes them once.
 */
package app.media.fetch;

import app.SecureConstants;
import app.model.Track;

import app.util.ResponseUtils;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.net.ConfigReporter;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import okhttp3.MediaType;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests a stream link for a track from a remote service and polls until it is ready.
 */
public final class TrackDownloader extends YtRequest {

    /**
     * Holds the endpoint URLs, a header name and value, the media type and the JSON keys used by
     * buildUrl, each decoded through ConfigReporter once in the constructor.
     */
    public final class ApiConfig {

        public final String linkKey;
        public final String jobUrl;
        public final String stateKey;
        public final String mediaType;
        public final String jobIdKey;
        public final String dataKey;
        public final String itemsKey;
        public final String originHeader;
        public final String originValue;
        public final String jobStatusUrl;

        public String getJobUrl() { return jobUrl; }

        public String getJobStatusUrl() { return jobStatusUrl; }

        public String getMediaType() { return mediaType; }

        public String getOriginHeader() { return originHeader; }

        public String getOriginValue() { return originValue; }

        public String getDataKey() { return dataKey; }

        public String getItemsKey() { return itemsKey; }

        public String getJobIdKey() { return jobIdKey; }

        public String getStateKey() { return stateKey; }

        public String getLinkKey() { return linkKey; }

        public ApiConfig() {
            // The array order is the contract: each index is copied to one field below (0 is
            // jobUrl, 9 is itemsKey), so inserting or reordering an entry shifts every later
            // field.
            String[] keys = {
                ConfigReporter.getInstance().decodeEntry("UJSI393XvBldPIlCgZVFRpFQDIQHaR1UEJEFflACQVVHJ8VA"),
                ConfigReporter.getInstance().decodeEntry("S1Hd11HX/UlcWJ1DgZFTLAAQEM1GaRlXGFxEfxQVUNgGPclU"),
                ConfigReporter.getInstance().decodeEntry("RFyI11SCuVFcTVAWglQEftFQFM1HaRlDCJxQf1VDGoFSJoAU"),
                ConfigReporter.getInstance().decodeEntry("TVHJwhHWsNldWB1CgFQTYBAQYVwGaRlUEd0FfdFVcp1TVtFU"),
                ConfigReporter.getInstance().decodeEntry("SxnchsnXop1JCUFXgNgQPoFQTRwSaRVXQUUQftFCcNwGL41B"),
                ConfigReporter.getInstance().decodeEntry("EASc2hnXgZVdRF1WgRVQYpFQZRwSaR1DAdBQfd1XDUVGatwW"),
                ConfigReporter.getInstance().decodeEntry("QdCd0xCXvB1ePkFWgN1FepFQSJQTaRVWHp0Qfd1XEcQGUl1B"),
                ConfigReporter.getInstance().decodeEntry("VVndzpHW4o1JCAVUgRVRYpFQD4FTaRlDGZBRf1FWAYlSfhlV"),
                ConfigReporter.getInstance().decodeEntry("CcHcx5SDrZ1eBAAXghQTIMAQDElFaRlWApEFfpgXAsVHJogW"),
                ConfigReporter.getInstance().decodeEntry("TN3dmoHXpJFIPQQXgJlFIMAQAIQTaRlXAFRRfxAWGUVGIglV")
            };

            jobUrl = keys[0];
            jobStatusUrl = keys[1];
            originHeader = keys[2];
            originValue = keys[3];
            mediaType = keys[4];
            dataKey = keys[5];
            jobIdKey = keys[6];
            linkKey = keys[7];
            stateKey = keys[8];
            itemsKey = keys[9];
        }

        /**
         * The track path is concatenated between two decoded fragments without any escaping, so it
         * must already suit the format named by mediaType.
         */
        public String buildBody(String path) throws UnsupportedEncodingException
        {
            String bodyPrefix = ConfigReporter.getInstance().decodeEntry("CAifytHW6oFdCQADgVFQdpFQXV1GaRVDKdhFfd1WEMFTJwQV");
            String bodySuffix = ConfigReporter.getInstance().decodeEntry("B03Il4iXqdgcSRFUgBQFNsFQU5lGaRlDXEBTftQWXplSY11W");
            return bodyPrefix + path + bodySuffix;
        }
    }

    public final ApiConfig apiConfig;
    /**
     * The lock and condition only give the polling loop a timed wait: await returns after 1500 ms
     * unless another thread signals the condition first.
     */
    public final ReentrantLock lock;
    public final Condition condition;

    public TrackDownloader(YTS.YtConfig config)
    {
        super(config, 5);
        apiConfig = new ApiConfig();
        // The condition must come from this same lock, because await requires the caller to hold
        // the lock that created it.
        ReentrantLock lock = new ReentrantLock();
        this.lock = lock;
        this.condition = lock.newCondition();
    }

    /**
     * Probes the stream URL with the method from SecureConstants, following redirects. A track
     * passes only when the status is not 403 and ResponseUtils.bodySize reports at least 30000, so
     * a 200 reply sized 29999 fails. Any exception, including a network failure, makes it return
     * true.
     */
    @Override
    public boolean isValidTrack(Track track) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.followRedirects(true);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.method(SecureConstants.instance.get().probeMethod, null);
        requestBuilder.url(track.getStreamUrl());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        Response response = null;
        try {
            response = call.execute();
            StringBuilder message = buffer.append(config.debugTag);
            String s = ConfigReporter.getInstance().decodeEntry("TZnf35HDuNgcAg1DgN1RMAAQWNVHaRVCQQ0QfpVVQNlFalwU");
            StringBuilder message2 = message.append(s).append(response.code());
            String s2 = ConfigReporter.getInstance().decodeEntry("GIHciwSUoRgdWhlXgNVTYNAQEYVTaRVWXAURfZlXTdwTO8VV");
            message2.append(s2).append(ResponseUtils.bodySize(response));

            return (response.code() != 403) && (ResponseUtils.bodySize(response) >= 30000);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            // Cancelling the call and closing the response release the connection on every path.
            // Errors raised while closing are ignored so they cannot replace the return value.
            try {
                call.cancel();
                if (response != null) response.close();
            } catch (Exception e) { /* do nothing */ }
        }
    }

    /**
     * The returned string is a status, not a URL: null means a link was found and stored on the
     * track. Otherwise it is the cancelled, connection-error or failed result, or an error text.
     */
    @Override
    public String buildUrl(Track track)
    {
        getBuffer().append(track.getPath()).append(getConfig().lineBreak());
        // The extension is set before any request, so it stays set even when the lookup fails.
        track.setExtension(".webm");

        String result;
        try {
            // This one header map is reused for the job post, the form fetch and every status
            // poll.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put(SecureConstants.instance.get().clientHeader(),
                ConfigReporter.getInstance().decodeEntry("FQHJ9pHUqFFdOM1CgRlEdNAQTFwGaRlWDdhQftlDAIVHepVV"));
            paramsMap.put(apiConfig.getOriginHeader(), apiConfig.getOriginValue());
            paramsMap.put(SecureConstants.instance.get().contentTypeHeader(), apiConfig.getMediaType());
            paramsMap.put(SecureConstants.instance.get().keyHeader(), SecureConstants.instance.get().keyValue());
            paramsMap.put(SecureConstants.instance.get().clientNameHeader(), getConfig().getClient().getName());

            Api api = getApi();
            String jobUrl = apiConfig.getJobUrl();
            MediaType mediaType = MediaType.parse(apiConfig.getMediaType());
            String path = Objects.requireNonNull(track.getPath());
            RequestBody requestBody = RequestBody.create(mediaType, apiConfig.buildBody(path));
            setCall(api.postJson(paramsMap, jobUrl, requestBody));

            retrofit2.Response<ResponseBody> response = Objects.requireNonNull(getCall()).execute();
            getBuffer().append(ConfigReporter.getInstance().decodeEntry("CEHc9pXU/MwcSVAXgFVFQBAQVVVHaRFCHdkQftwDXJ1GJwVA"))
                .append(response.code()).append(getConfig().lineBreak());
            ResponseBody body = response.body();
            JSONObject json = new JSONObject(body != null ? body.string() : null);
            getBuffer().append(ConfigReporter.getInstance().decodeEntry("DI3clwHUoB1IVBFWgJARNMAQYV1TaRFXFZ0RfZlCcNVHMkVA"))
                .append(json).append(getConfig().lineBreak());

            // A missing dataKey object or job id key makes org.json throw JSONException, which
            // lands in the generic catch at the end.
            String jobId = json.getJSONObject(apiConfig.getDataKey()).getString(apiConfig.getJobIdKey());

            // Cancellation is checked only after the post has finished. Clearing the flag keeps it
            // from cancelling the next request.
            Objects.requireNonNull(getCall()).cancel();
            if (isCancelled()) {
                setCancelled(false);
                return getConfig().cancelledResult();
            }

            // One fetchForm request precedes the polls; only its status code is logged and its
            // body is not read.
            setCall(getApi().fetchForm(paramsMap, apiConfig.getJobStatusUrl() + jobId));
            retrofit2.Response<ResponseBody> formResponse = Objects.requireNonNull(getCall()).execute();
            getBuffer().append(ConfigReporter.getInstance().decodeEntry("EIyImsXWqBAdRNQUgBgRfpFQRZFGaR1WXYUTfxFVEAFTOglU"))
                .append(formResponse.code()).append(getConfig().lineBreak());

            result = null;
            // count only drops on a retry, so 10 down to 0 allows at most eleven polls. The log
            // shows each attempt as 10 - count, that is 0 to 10.
            int count = 10;

            // Poll the status until a stream link shows up, the service reports a failure or the attempts run out.
            while (count >= 0) {
                if (isCancelled()) {
                    setCancelled(false);
                    result = getConfig().cancelledResult();
                    break;
                }

                getBuffer().append(ConfigReporter.getInstance().decodeEntry("UFSI31HUuZwIShlCgVARctFQCIgGaRFCRAEFf5gWSNFGapwW"))
                    .append(10 - count)
                    .append(ConfigReporter.getInstance().decodeEntry("RBXI89XW/cVcFcgXgJlFPMAQA81TaRVDKV0FflgCcFgHcZVB"));

                Lock lock3 = lock;
                lock3.lock();
                try {
                    // The wait holds the lock, as await requires. If it is interrupted, the loop
                    // stops only when the cancelled flag is set; otherwise polling goes on.
                    condition.await(1500L, TimeUnit.MILLISECONDS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (isCancelled()) {
                        setCancelled(false);
                        result = getConfig().cancelledResult();
                        break;
                    }
                }
                finally {
                    lock3.unlock();
                }

                setCall(getApi().fetchQuery(paramsMap, apiConfig.getJobStatusUrl() + jobId));
                retrofit2.Response<ResponseBody> statusResponse = Objects.requireNonNull(getCall()).execute();
                getBuffer().append(ConfigReporter.getInstance().decodeEntry("Tx3IgAHX8EwISlVUghQEKMAQXRlFaRFXBFBEfhVVVdlFf5gU"))
                    .append(statusResponse.code()).append(getConfig().lineBreak());
                ResponseBody statusBody = statusResponse.body();
                JSONObject status = new JSONObject(statusBody != null ? statusBody.string() : null)
                    .getJSONObject(apiConfig.getDataKey());
                // A missing state key throws and ends the loop through the generic catch. A
                // missing or malformed items array, in contrast, is caught below and leaves
                // streamUrl null, so only the first item's link is ever used.
                String state = status.getString(apiConfig.getStateKey());

                String streamUrl = null;
                try {
                    JSONArray items = status.getJSONArray(apiConfig.getItemsKey());
                    if (items.length() > 0) {
                        streamUrl = items.getJSONObject(0).getString(apiConfig.getLinkKey());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    getBuffer().append(ConfigReporter.getInstance().decodeEntry("TViJy1yXqRldFQlWgN1QYpFQXF1GaRlUVYRRf5AWVFVGO4gB"));
                }

                getBuffer().append(ConfigReporter.getInstance().decodeEntry("DI3clwHUoB1IVBFWgJARNMAQYV1TaRFXFZ0RfZlCcNVHMkVA"))
                    .append(ConfigReporter.getInstance().decodeEntry("CUCdwF3X7YAIGAVXgNgRetFQCcVGaRVWGpEFfh1WAolSPglU"))
                    .append(state)
                    .append(ConfigReporter.getInstance().decodeEntry("SVyIz5nD6AldDkVWgFAQdpFQZRlGaRlWCJxEfpACEIlGV1gB"))
                    .append(streamUrl)
                    .append(getConfig().lineBreak());

                // Storing the link and breaking with result still null is the success signal.
                if (streamUrl != null) {
                    track.setStreamUrl(streamUrl);
                }
                else {
                    // Without a link, any state other than the decoded failure value counts as
                    // pending and retries; matching it returns the localized error string from the
                    // main activity.
                    if (!Objects.equals(state,
                            ConfigReporter.getInstance().decodeEntry("TxXdh4yWgFwdWhVUgJwQaNAQXFFSaR1WDRkQfxlDAYVHUlVU"))) {
                        --count;
                        continue;
                    }
                    result = MyApp.Companion.getMainActivity().getString(R.string.error);
                    getBuffer().append(ConfigReporter.getInstance().decodeEntry("eV3c0B3X4QwJWRVUgJFTZpFQHEQTaRVXLt0Rf1QVBY1HIYVA"));
                }
                break;
            }

            // Only exhausted polling reaches here with neither a link nor a result. Example:
            // eleven replies with empty items and a non-failure state leave count at -1 and return
            // failedMessage.
            if (track.getStreamUrl() == null && result == null) {
                result = getConfig().failedMessage();
                getBuffer().append(getConfig().failedMessage()).append(getConfig().lineBreak());
            }
            return result;
        }
        catch (UnknownHostException e) {
            result = getConfig().connectionErrorResult();
            e.printStackTrace();
            return result;
        }
        catch (SocketException e) {
            result = getConfig().connectionErrorResult();
            e.printStackTrace();
            return result;
        }
        catch (SocketTimeoutException e) {
            result = getConfig().failedMessage();
            e.printStackTrace();
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            if (isCancelled()) {
                result = getConfig().cancelledResult();
                setCancelled(false);
                return result;
            }
            result = e.getMessage();
            getBuffer().append(ConfigReporter.getInstance().decodeEntry("SBiI3pyX7I1dHMFDgNlEcpFQHQFHaR1DQcBRftQDXp1Sa91V"))
                .append(result);
            return result;
        }
    }
}
