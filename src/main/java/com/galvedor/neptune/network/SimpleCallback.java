package com.galvedor.neptune.network;

import com.galvedor.neptune.model.event.TokenExpiredEvent;
import com.galvedor.neptune.storage.Preferences;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands every answer to onSuccess and every transport failure to onException. A 401 first clears
 * the stored token and posts TokenExpiredEvent.
 */
public abstract class SimpleCallback<T> implements Callback<T> {

    public abstract void onSuccess(Response<T> response);

    public abstract void onException(Throwable t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.code() == 401) {
            Preferences.getInstance().setAuthorizationToken(null);
            EventBus.getDefault().post(new TokenExpiredEvent());
        }
        onSuccess(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onException(t);
    }
}
