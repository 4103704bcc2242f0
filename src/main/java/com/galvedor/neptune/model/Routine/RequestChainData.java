package com.galvedor.neptune.model.Routine;

import okhttp3.Response;

/**
 * The settings of one poll request and what its chain of redirects and its body gave.
 */
public class RequestChainData {

    public final String uri;
    public final int connectTimeoutMs;
    public final int retryCount;
    public final boolean useTrustAll;

    public Response lastResponse;
    // Stays -1 until a 3xx response is seen.
    public int firstRedirectStatusCode = -1;
    public String bodyString;
    // -1 when the response does not tell its length.
    public long contentLength = -1;

    public RequestChainData(String uri, int connectTimeoutMs, int retryCount, boolean useTrustAll) {
        this.uri = uri;
        this.connectTimeoutMs = connectTimeoutMs;
        this.retryCount = retryCount;
        this.useTrustAll = useTrustAll;
    }
}
