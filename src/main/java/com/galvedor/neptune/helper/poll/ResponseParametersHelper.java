/*
 * Builds a ResponseParameters record for one poll of a server. It first gathers DNS data and, when
 * resolution succeeds, a traceroute, then the last stored location. It then runs one HTTP check
 * and one HTTPS check of the same URI. A single check result is chosen and passed to
 * updateResponseParameters, which fills body, header, status, URL and certificate fields. Most
 * failures are caught and recorded on rp or logged rather than thrown. The two static patterns are
 * read-only and shared by every call.
 */
package com.galvedor.neptune.helper.poll;

import android.text.TextUtils;

import com.galvedor.neptune.App;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.model.HeaderData;
import com.galvedor.neptune.model.PollResult;
import com.galvedor.neptune.model.ResponseParameters;
import com.galvedor.neptune.model.Routine.CheckPortResult;
import com.galvedor.neptune.model.Routine.DnsResolutionResult;
import com.galvedor.neptune.model.RoutineConfiguration;
import com.galvedor.neptune.network.base.GsonWrapper;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.utils.NetworkUtils;
import com.galvedor.neptune.utils.traceroute.TracerouteContainer;
import com.galvedor.neptune.utils.traceroute.TracerouteWithPing;
import com.orhanobut.logger.Logger;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class ResponseParametersHelper {
    /**
     * Matches one whole meta http-equiv refresh tag, stopping lazily at the first '>', so each
     * find() yields one tag.
     */
    private static Pattern metaEquivRefreshPattern =
            Pattern.compile(
                    "<\\s*(META|meta)\\s+(HTTP|http)-(EQUIV|equiv)\\s*=\\s*[\"\'](REFRESH|refresh)[\"\'].*?>",
                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * Applied to a single tag already matched by the pattern above, with a double-quoted content
     * value. Group 7 is the text after "url=" up to the closing quote: for <meta
     * http-equiv="refresh" content="0; url=/next"> it is "/next".
     */
    private static Pattern metaEquivRefreshUrlPattern =
            Pattern.compile(
                    "<\\s*(META|meta)\\s+(HTTP|http)-(EQUIV|equiv)\\s*=\\s*[\"\'](REFRESH|refresh)[\"\'].*(CONTENT|content)\\s*=\\s*\".*(URL|url)\\s*=\\s*([^>]*)\".*?>",
                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);


    /**
     * Steps run in a fixed order: DNS, then traceroute, location, the IP gate, and the two port
     * checks. The choice of check decides both pollResult's full URL and the fields that are
     * copied. If neither check got any response, rp returns with only the reset and failed flags
     * set, and pollResult is left untouched.
     */
    public static ResponseParameters getResponseParameters(String serverName, String requestUri, String configId, RoutineConfiguration routineConfig, PollResult pollResult) {
        ResponseParameters rp = new ResponseParameters(serverName, routineConfig.errorSendingEnabled);
        String dnsServer = NetworkUtils.getDnsServer();
        rp.setDnsServer(dnsServer);
        DnsResolutionResult dnsResolutionResult = IpHelper.getDnsIps(serverName);
        rp.setDnsResultIps(dnsResolutionResult.dnsResultIPs);

        if (dnsResolutionResult.succeeded) {
            insertTraceRoutes(serverName, routineConfig, rp);
        }
        try {
            String latitude = Preferences.getInstance().getLastLatitude();
            String longitude = Preferences.getInstance().getLastLongitude();
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                rp.setLatitude(latitude);
                rp.setLongitude(longitude);
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
            rp.addErrorMessage("Failed to set device lat/lon", ex);
        }

        // Stops before any HTTP request when the first resolved address is not a valid IP, so the
        // reset and failed flags are not set on this path.
        if (!NetworkUtils.isValidIP(rp.getDnsResultIps().get(0))) {
            rp.addErrorMessage("Invalid DNS resolution IP");
            return rp;
        }
        CheckPortResult portCheck =
                checkPort(
                        requestUri,
                        routineConfig.httpFailedTimeoutMs,
                        routineConfig.httpFailedRetryCount,
                        routineConfig.requestUseTrustAllFactory,
                        rp);
        rp.setReset(portCheck.reset);
        rp.setFailed(portCheck.failed);
        CheckPortResult portSecCheck =
                checkPort(
                        NetworkHelper.getFullUrl(requestUri).replaceFirst("http://", "https://"),
                        routineConfig.httpsFailedTimeoutMs,
                        routineConfig.httpsFailedRetryCount,
                        routineConfig.requestUseTrustAllFactory,
                        rp);
        rp.setHttpsReset(portSecCheck.reset);
        rp.setHttpsFailed(portSecCheck.failed);
        // A successful check wins, with HTTP tried first. Otherwise any check that received a
        // response wins, again HTTP first. For example, if HTTP failed and HTTPS got a
        // non-successful response, HTTPS is chosen by the fourth branch.
        CheckPortResult preferCheck;
        if (portCheck.isSuccessful()) {
            preferCheck = portCheck;
        } else if (portSecCheck.isSuccessful()) {
            preferCheck = portSecCheck;
        } else if (portCheck.isAnyResponseReceived()) {
            preferCheck = portCheck;
        } else if (portSecCheck.isAnyResponseReceived()) {
            preferCheck = portSecCheck;
        } else {
            return rp;
        }
        pollResult.setFullServerUrl(NetworkHelper.getFullServerUrl(preferCheck.uri, preferCheck.response));

        return updateResponseParameters(preferCheck, rp, configId);
    }


    /**
     * Dereferences pollData.response and requestChainData outside any try, so both must be
     * non-null. Only the body step catches its own errors.
     */
    public static ResponseParameters updateResponseParameters(CheckPortResult pollData, ResponseParameters rp, String configId) {
        // The body is processed only for status 200, so other statuses leave the keyword, meta
        // refresh and byte fields unset.
        if (isBodyRequired(pollData)) {
            try {
                String body = pollData.requestChainData.bodyString;
                if (!TextUtils.isEmpty(body)) {

                    String lowerCaseBody = body.toLowerCase();
                    rp.setHasKeywords(containsKeyWords(lowerCaseBody, configId));
                    // Gets the original body rather than the lowercased one, so the captured
                    // refresh URL keeps its case; the pattern itself ignores case.
                    insertMetaRefreshUrl(body, rp);
                    // A content length of -1 means the length is unknown, so the UTF-8 byte count
                    // of the body is used instead: "héllo" counts as 6 bytes.
                    if (pollData.requestChainData.contentLength != -1) {
                        rp.setBytes(pollData.requestChainData.contentLength);
                    } else {
                        rp.setBytes(body.getBytes("UTF-8").length);
                    }
                }
            } catch (Exception ex) {
                rp.addErrorMessage("Failed to process body", ex);
                Logger.e(ex.getMessage());
            }
        }

        // headers
        Headers allHeaders = pollData.response.headers();
        rp.setResponseHeaders(getHeaderString(allHeaders));
        rp.setLoadPageTime(getLoadPageTime(allHeaders));

        // status
        rp.setStatusCode(String.valueOf(pollData.response.code()));
        // A value of -1 means the request chain had no redirect, and this is reported as "N/A".
        if (pollData.requestChainData.firstRedirectStatusCode != -1) {
            rp.setHttpRedirectCode(Integer.toString(pollData.requestChainData.firstRedirectStatusCode));
        } else {
            rp.setHttpRedirectCode("N/A");
        }
        // Takes the URL of the request that produced this response, which in OkHttp is the request
        // after any redirects.
        rp.setFinalUrl(pollData.response.request().url().toString());
        if (rp.getFinalUrl() != null) {
            HttpUrl parsed = HttpUrl.parse(rp.getFinalUrl());
            if (parsed != null) {
                rp.setScheme(parsed.scheme());
            } else {
                rp.setScheme("N/A");
            }
        }

        insertCertificationResponseParams(pollData.response, rp);

        return rp;
    }

    /**
     * Null-safe check that is true only for status exactly 200.
     */
    private static boolean isBodyRequired(CheckPortResult portCheck) {
        return portCheck != null
                && portCheck.response != null
                && portCheck.response.code() == HttpURLConnection.HTTP_OK;
    }

    /**
     * Any failure is only logged, leaving the trip time and traceroute unset, and nothing is added
     * to rp's error messages.
     */
    private static void insertTraceRoutes(String serverName, RoutineConfiguration routineConfig, ResponseParameters rp) {
        if (serverName != null) {
            try {
                TracerouteWithPing traceWorker = new TracerouteWithPing(App.getInstance(), serverName, routineConfig);
                ArrayList<TracerouteContainer> trace = traceWorker.getTraceroute();
                long totalTripTime = 0;
                for (TracerouteContainer container : trace) {
                    // The running total is cast to long after each addition. If getMs is
                    // fractional, each sum is truncated: hops of 1.5 and 2.7 give 1, then 3.
                    totalTripTime = (long) (totalTripTime + container.getMs());
                }
                rp.setTripTime(totalTripTime);
                rp.setTraceroute(trace);
            } catch (Exception ex) {
                Logger.e(ex.getMessage());
            }
        }
    }

    /**
     * Plain HTTP responses have no handshake, so nothing is set for them. A failed cast or
     * certificate read is recorded as an error message.
     */
    private static void insertCertificationResponseParams(Response response, ResponseParameters rp) {
        try {
            Handshake handshake = response.handshake();
            if (handshake != null) {
                List<Certificate> certList = handshake.peerCertificates();

                if (!certList.isEmpty()) {
                    // The first peer certificate is the server's own certificate, not an issuer's.
                    X509Certificate serverCert = (X509Certificate) certList.get(0);
                    rp.setCertSerial(serverCert.getSerialNumber().toString());
                    rp.setCertSubject(serverCert.getSubjectX500Principal().getName());
                    rp.setCertIssuer(serverCert.getIssuerX500Principal().getName());
                    // certificates without a SAN extension return null here
                    if (serverCert.getSubjectAlternativeNames() != null
                            && !serverCert.getSubjectAlternativeNames().isEmpty()) {
                        rp.setCertSan(serverCert.getSubjectAlternativeNames().toArray());
                    }
                }
            }
        } catch (Exception ex) {
            rp.addErrorMessage("Failed to process Certificate", ex);
            Logger.e(ex.getMessage());
        }
    }

    /**
     * Returns received minus sent from the two header timestamps: sent 1000 and received 1250 give
     * 250. It returns 0 when either header is missing or cannot be parsed as a number.
     */
    private static long getLoadPageTime(Headers headers) {
        long time = 0;
        try {
            String sent = headers.get("OkHttp-Sent-Millis");
            String received = headers.get("OkHttp-Received-Millis");
            if (!TextUtils.isEmpty(sent) && !TextUtils.isEmpty(received)) {
                time = Long.valueOf(received) - Long.valueOf(sent);
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return time;


    }

    /**
     * Serializes every header except set-cookie (matched regardless of case) as a JSON list.
     * Repeated headers stay as separate entries, in their order.
     */
    private static String getHeaderString(Headers headers) {
        List<HeaderData> headerDataList = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            if (!headers.name(i).equalsIgnoreCase("set-cookie"))
                headerDataList.add(new HeaderData(headers.name(i), headers.value(i)));
        }

        return GsonWrapper.getGson().toJson(headerDataList);
    }

    /**
     * Request errors are recorded on responseParameters rather than thrown. Any response means
     * neither reset nor failed. A null response means failed. A SocketException whose message
     * contains "reset" means reset only. Any other exception means failed.
     */
    public static CheckPortResult checkPort(String uri, int connectTimeoutMs, int retryCount, boolean useTrustAll, ResponseParameters responseParameters) {
        CheckPortResult result = new CheckPortResult(uri, connectTimeoutMs, retryCount, useTrustAll, responseParameters);
        try {
            result.response = NetworkHelper.sendUnsafeGetRequest(result.requestChainData);
            if (result.response != null) {
                result.reset = false;
                result.failed = false;
            } else {
                result.reset = false;
                result.failed = true;
                responseParameters.addErrorMessage("Request: Response is null", uri, connectTimeoutMs, retryCount, useTrustAll);
            }
        } catch (SocketException ex) {
            // The match is case-sensitive, so "Connection reset" counts as a reset but "RESET"
            // does not.
            if (!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().contains("reset")) {
                result.reset = true;
                result.failed = false;
            } else {
                result.reset = false;
                result.failed = true;
            }
            responseParameters.addErrorMessage("Request: SocketException", ex, uri, connectTimeoutMs, retryCount, useTrustAll);
        } catch (Exception ex) {
            result.reset = false;
            result.failed = true;
            responseParameters.addErrorMessage("Request: Exception", ex, uri, connectTimeoutMs, retryCount, useTrustAll);
        }

        return result;
    }

    /**
     * Every refresh tag found sets the metaRefresh flag. Each captured URL overwrites the previous
     * one, so the last tag that has a URL wins. Errors are ignored.
     */
    private static void insertMetaRefreshUrl(String body, ResponseParameters rp) {
        try {
            Matcher metaEquivRefreshMatcher = metaEquivRefreshPattern.matcher(body);
            while (metaEquivRefreshMatcher.find()) {
                rp.setMetaRefresh(true);
                Matcher metaUrl = metaEquivRefreshUrlPattern.matcher(metaEquivRefreshMatcher.group(0));
                while (metaUrl.find()) {
                    rp.setMetaRefreshUrl(metaUrl.group(7));
                }
            }
        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Finds the keywords of the configuration entry whose id equals configId and splits them on
     * commas. Each keyword is trimmed, lowercased and checked as a substring of the already
     * lowercased body. For example, "Sale, Offer" matches a body containing "offer". Blank
     * keywords are skipped. No matching entry, or any error, gives false.
     */
    private static boolean containsKeyWords(String body, String configId) {
        try {
            Configuration configuration = Preferences.getInstance().getConfiguration();
            String keywords = "";
            for (Configuration.ConfigurationEntry config : configuration.getConfigs()) {
                if (config.configurationId.equals(configId)) {
                    keywords = config.keywords;
                    break;
                }
            }
            String[] keywordList = keywords.split(",");
            for (String keyword : keywordList) {
                String key = keyword.trim().toLowerCase();
                if (!TextUtils.isEmpty(key)) {
                    if (body.contains(key)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            //do nothing
        }
        return false;
    }

}
