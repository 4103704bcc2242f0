/*
 * Looks a host name up through the system resolver and returns its addresses as strings.
 */
package com.galvedor.neptune.helper.poll;

import com.galvedor.neptune.model.Routine.DnsResolutionResult;
import com.orhanobut.logger.Logger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IpHelper {

    /**
     * Resolves a server name; a failed lookup gives the single entry "N/A".
     */
    public static DnsResolutionResult getDnsIps(String serverName) {
        try {
            List<String> ips = new ArrayList<>();
            // getAllByName either returns at least one address or throws, and an IP literal comes
            // back as itself.
            for (InetAddress address : InetAddress.getAllByName(serverName)) {
                ips.add(address.getHostAddress());
            }
            return new DnsResolutionResult(true, ips);
        } catch (Exception e) {
            Logger.e(e.toString());
            return new DnsResolutionResult(false, Collections.singletonList("N/A"));
        }
    }
}
