/*
 * Keeps one shared TProxyService reference in a static field that any code can set and read.
 */
package run.qz.vpn_service;

import hev.htproxy.TProxyService;

public class VpnServiceHelper {
    private static TProxyService instance;

    public static TProxyService getInstance() {
        return instance;
    }

    public static void setInstance(TProxyService instance) {
        VpnServiceHelper.instance = instance;
    }
}
