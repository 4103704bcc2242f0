/*
 * Pairs a configuration id and server with what polling found for them: the URL the request chain
 * began from and the measured ResponseParameters. Only setters exist; Task carries instances for
 * upload.
 */
package com.galvedor.neptune.model;

/**
 * The poll of one configured server.
 */
public class PollResult {

    private String configurationId;
    private String server;
    private String fullServerUrl;
    private ResponseParameters responseParameters;

    public PollResult(String configurationId, String server) {
        this.configurationId = configurationId;
        this.server = server;
    }

    public void setFullServerUrl(String fullServerUrl) {
        this.fullServerUrl = fullServerUrl;
    }

    public void setResponseParameters(ResponseParameters responseParameters) {
        this.responseParameters = responseParameters;
    }
}
