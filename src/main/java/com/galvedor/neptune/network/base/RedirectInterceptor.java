/*
 * Records details of an OkHttp request chain into a shared RequestChainData holder. Each response
 * that passes through overwrites lastResponse, while only the first 3xx status seen is stored.
 * Because the first-redirect flag lives on the instance, one interceptor should serve one chain.
 */
package com.galvedor.neptune.network.base;

import com.galvedor.neptune.model.Routine.RequestChainData;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RedirectInterceptor implements Interceptor {

    private RequestChainData dataHolder;
    private boolean firstRedirectReached;

    public RedirectInterceptor(final RequestChainData dataHolder) {
        this.dataHolder = dataHolder;
        this.firstRedirectReached = false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response chainResponse = chain.proceed(chain.request());
        this.dataHolder.lastResponse = chainResponse;

        if (!this.firstRedirectReached) {
            final int statusCode = chainResponse.code();
            // The range is half-open, so 300 through 399 count as a redirect, for example 302,
            // while 200 or 400 do not.
            if (300 <= statusCode && statusCode < 400) {
                this.firstRedirectReached = true;
                this.dataHolder.firstRedirectStatusCode = statusCode;
            }
        }

        return chainResponse;
    }
}
