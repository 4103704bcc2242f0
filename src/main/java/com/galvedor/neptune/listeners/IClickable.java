/*
 * Single-method callback for a click, taking no arguments.
 */
package com.galvedor.neptune.listeners;

public interface IClickable {

    void onClick();
}
