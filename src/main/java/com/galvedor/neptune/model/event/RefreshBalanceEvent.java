package com.galvedor.neptune.model.event;

/**
 * Posted after a polling run so the home screen reloads the account balance.
 */
public class RefreshBalanceEvent {
}
