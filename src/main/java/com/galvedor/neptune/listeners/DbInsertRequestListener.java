/*
 * Callback with one no-argument method signalling a successful insert.
 */
package com.galvedor.neptune.listeners;

public interface DbInsertRequestListener {

    void onInsertSuccess();
}
