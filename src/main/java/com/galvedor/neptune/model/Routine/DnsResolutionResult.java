package com.galvedor.neptune.model.Routine;

import java.util.List;

/**
 * Addresses a server name resolved to. Never empty: a failed lookup holds one entry that is no
 * address.
 */
public class DnsResolutionResult {

    public final boolean succeeded;
    public final List<String> dnsResultIPs;

    public DnsResolutionResult(boolean succeeded, List<String> dnsResultIPs) {
        this.succeeded = succeeded;
        this.dnsResultIPs = dnsResultIPs;
    }
}
