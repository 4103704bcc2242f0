/*
 * Holds one GET's request settings, packed into a RequestChainData, together with the response and
 * the reset and failure flags the caller records.
 */
package com.galvedor.neptune.model.Routine;

import com.galvedor.neptune.model.ResponseParameters;

import okhttp3.Response;

/**
 * Outcome of one GET request made by ResponseParametersHelper.checkPort.
 */
public class CheckPortResult {

    public final String uri;
    public final RequestChainData requestChainData;

    public Response response;
    public boolean reset;
    public boolean failed;

    public CheckPortResult(String uri, int connectTimeoutMs, int retryCount, boolean useTrustAll, ResponseParameters responseParameters) {
        this.uri = uri;
        this.requestChainData = new RequestChainData(uri, connectTimeoutMs, retryCount, useTrustAll);
    }

    public boolean isAnyResponseReceived() {
        return response != null;
    }

    /**
     * Any status counts as received; only 200–299 counts as successful, so a 404 gives received
     * true and successful false.
     */
    public boolean isSuccessful() {
        return response != null && response.isSuccessful();
    }
}
