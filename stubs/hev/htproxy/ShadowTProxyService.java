// Stand-in for the native tun-to-SOCKS tunnel behind TProxyService's external functions (the
// hev-socks5-tunnel library is not served): a Robolectric shadow, registered in
// robolectric.properties, that gives TProxyStartService / TProxyStopService / TProxyGetStats Java
// bodies. The start reads the config file it is given and keeps the tunnel's settings and device.
// Nothing feeds the stand-in device, so the tunnel moves no packets and its stats stay at zero.
package hev.htproxy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVpnService;

@Implements(TProxyService.class)
public class ShadowTProxyService extends ShadowVpnService {
    private static final Map<String, String> config = new LinkedHashMap<>();
    private static int device = -1;

    @Implementation
    protected static synchronized void TProxyStartService(String configPath, int fd) throws IOException {
        config.clear();
        String section = "";
        for (String line : Files.readAllLines(Paths.get(configPath))) {
            if (line.trim().isEmpty()) continue;
            String[] kv = line.trim().split(":", 2);
            if (!line.startsWith(" ")) section = kv[0] + ".";
            else config.put(section + kv[0], kv[1].trim().replace("'", ""));
        }
        if (!config.containsKey("tunnel.mtu") || !config.containsKey("socks5.port")) {
            throw new IllegalStateException("bad tunnel config " + configPath);
        }
        device = fd;
    }

    @Implementation
    protected static synchronized void TProxyStopService() {
        device = -1;
    }

    @Implementation
    protected static synchronized long[] TProxyGetStats() {
        return new long[4]; // tx packets, tx bytes, rx packets, rx bytes
    }

    /** The settings read at the tunnel's start, as section.key, and -1 for the device when stopped. */
    public static synchronized Map<String, String> getConfig() {
        return new LinkedHashMap<>(config);
    }

    public static synchronized int getDevice() {
        return device;
    }

    @Resetter
    public static synchronized void reset() {
        config.clear();
        device = -1;
    }
}
