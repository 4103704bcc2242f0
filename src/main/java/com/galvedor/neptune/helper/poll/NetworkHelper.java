/*
 * Builds the full request URL, runs one GET with the settings held in a RequestChainData, and
 * recovers the URL a redirect chain began from. The RedirectInterceptor gets the same chain data
 * as the body read, so both write into one object that the caller inspects afterwards.
 */
package com.galvedor.neptune.helper.poll;

import com.galvedor.neptune.model.Routine.RequestChainData;
import com.galvedor.neptune.network.base.RedirectInterceptor;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkHelper {

    /**
     * Adds http:// to a URI that has no scheme.
     */
    public static String getFullUrl(String uri) {
        return uri.contains("://") ? uri : "http://" + uri;
    }

    /**
     * The URL the request chain started from, as OkHttp normalised it.
     */
    public static String getFullServerUrl(String uri, Response response) {
        Response first = response;
        // priorResponse links each redirect or follow-up back to the response that caused it, so
        // walking it to the end reaches the first request.
        while (first.priorResponse() != null) {
            first = first.priorResponse();
        }
        return first.request().url().toString();
    }

    /**
     * GET with the chain data's connect timeout, retries and trust settings, following redirects.
     * The body is read into the chain data; the returned response carries the OkHttp-Sent-Millis
     * and OkHttp-Received-Millis headers (call start and end of the body).
     */
    public static Response sendUnsafeGetRequest(RequestChainData data) throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(data.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new RedirectInterceptor(data));
        if (data.useTrustAll) {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true);
        }
        OkHttpClient client = builder.build();
        Request request = new Request.Builder().url(getFullUrl(data.uri)).build();

        // Gives retryCount + 1 attempts in all: with retryCount 2, attempts 0 and 1 swallow an
        // IOException and attempt 2 rethrows it. Only IOException is retried; any other exception
        // leaves at once.
        for (int attempt = 0; ; attempt++) {
            // Taken per attempt, so the sent time is that of the attempt that succeeded.
            long sent = System.currentTimeMillis();
            try (Response response = client.newCall(request).execute()) {
                // The body is read inside the try, so the whole download lies between the two
                // timestamps.
                data.bodyString = response.body().string();
                data.contentLength = response.body().contentLength();
                return response.newBuilder()
                        .header("OkHttp-Sent-Millis", String.valueOf(sent))
                        .header("OkHttp-Received-Millis", String.valueOf(System.currentTimeMillis()))
                        .build();
            } catch (IOException e) {
                if (attempt >= data.retryCount) {
                    throw e;
                }
            }
        }
    }
}
