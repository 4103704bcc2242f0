/*
 * Request callback: success delivers typed data and failure delivers the Throwable.
 */
package com.galvedor.neptune.listeners;

public interface RequestListener<T> {

    void onSuccess(T data);

    void onException(Throwable throwable);
}
