package com.galvedor.neptune.model.event;

/**
 * Posted when the server refuses the stored token.
 */
public class TokenExpiredEvent {
}
