/*
 * Query callback: receives loaded data of type T, or is told that none was found.
 */
package com.galvedor.neptune.listeners;

public interface DbQueryRequestListener<T> {

    void onSuccessLoadData(T data);

    void onNoDataFound();
}
