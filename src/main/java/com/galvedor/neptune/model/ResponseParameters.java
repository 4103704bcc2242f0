/*
 * Mutable record of one server's poll, which the polling code fills through setters before it
 * travels inside a PollResult. Fields stay null, false or 0 until set. Only getDnsResultIps and
 * getFinalUrl can be read back, and each returns the stored object itself rather than a copy.
 * Error messages go through addErrorMessage, whose gate is the transient flag, so Gson leaves that
 * flag out of the JSON while the collected messages are included.
 */
package com.galvedor.neptune.model;

import com.galvedor.neptune.utils.traceroute.TracerouteContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What one poll measured for one server.
 */
public class ResponseParameters {

    private String serverName;
    private String dnsServer;
    private List<String> dnsResultIps;
    private String latitude;
    private String longitude;
    private long tripTime;
    private ArrayList<TracerouteContainer> traceroute;
    private boolean reset;
    private boolean failed;
    private boolean httpsReset;
    private boolean httpsFailed;
    private boolean hasKeywords;
    private boolean metaRefresh;
    private String metaRefreshUrl;
    private long bytes;
    private String responseHeaders;
    private long loadPageTime;
    private String statusCode;
    private String httpRedirectCode;
    private String finalUrl;
    private String scheme;
    private String certSerial;
    private String certSubject;
    private String certIssuer;
    private Object[] certSan;
    /**
     * Starts empty so the list is never null and appending needs no check; with sending disabled
     * it stays empty.
     */
    private List<String> errorMessages = new ArrayList<>();

    // Not sent: tells whether error messages are recorded at all.
    private transient boolean errorSendingEnabled;

    /**
     * The flag is fixed here for the object's life; no setter changes it later.
     */
    public ResponseParameters(String serverName, boolean errorSendingEnabled) {
        this.serverName = serverName;
        this.errorSendingEnabled = errorSendingEnabled;
    }

    /**
     * Passes null as the exception; when a Throwable directly follows the message, Java binds it
     * to the other overload's ex parameter instead, as the more specific match.
     */
    public void addErrorMessage(String message, Object... details) {
        addErrorMessage(message, null, details);
    }

    /**
     * Records the message, the exception and the details only while error sending is enabled.
     */
    public void addErrorMessage(String message, Throwable ex, Object... details) {
        if (!errorSendingEnabled) {
            return;
        }
        // message must not be null, since the StringBuilder constructor rejects it.
        StringBuilder text = new StringBuilder(message);
        if (ex != null) {
            text.append(": ").append(ex);
        }
        if (details.length > 0) {
            // Example: ("DNS failed", ex, "host", 3) yields "DNS failed: " + ex.toString() + "
            // [host, 3]"; with no details nothing is appended after the exception.
            text.append(' ').append(Arrays.toString(details));
        }
        errorMessages.add(text.toString());
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public List<String> getDnsResultIps() {
        return dnsResultIps;
    }

    public void setDnsResultIps(List<String> dnsResultIps) {
        this.dnsResultIps = dnsResultIps;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTripTime(long tripTime) {
        this.tripTime = tripTime;
    }

    public void setTraceroute(ArrayList<TracerouteContainer> traceroute) {
        this.traceroute = traceroute;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setHttpsReset(boolean httpsReset) {
        this.httpsReset = httpsReset;
    }

    public void setHttpsFailed(boolean httpsFailed) {
        this.httpsFailed = httpsFailed;
    }

    public void setHasKeywords(boolean hasKeywords) {
        this.hasKeywords = hasKeywords;
    }

    public void setMetaRefresh(boolean metaRefresh) {
        this.metaRefresh = metaRefresh;
    }

    public void setMetaRefreshUrl(String metaRefreshUrl) {
        this.metaRefreshUrl = metaRefreshUrl;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setResponseHeaders(String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setLoadPageTime(long loadPageTime) {
        this.loadPageTime = loadPageTime;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setHttpRedirectCode(String httpRedirectCode) {
        this.httpRedirectCode = httpRedirectCode;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setCertSerial(String certSerial) {
        this.certSerial = certSerial;
    }

    public void setCertSubject(String certSubject) {
        this.certSubject = certSubject;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }

    public void setCertSan(Object[] certSan) {
        this.certSan = certSan;
    }
}
