// Stand-in for the Go SDK behind sdk2.Sdk2 (native code that is not served): a Robolectric shadow
// that gives Sdk2's native methods Java bodies, registered in robolectric.properties for the tests
// and the start alike. startTunnel really connects: it tries the comma-separated nodes in turn over
// TCP, sends the token, and reports through the EventListener tunnel_connecting, then
// tunnel_connected, tunnel_auth_error (the node refuses the token) or tunnel_conned_failed (no node
// answers); while connected it exchanges one ping a second with the node and reports the bytes it
// moved as speed_upload / speed_download. LoopbackNode is the node it talks to here.
package sdk2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Sdk2.class)
public class ShadowSdk2 {
    private static volatile EventListener eventListener;
    private static volatile Logger logger;
    private static volatile boolean ruleEnabled;
    private static volatile byte[] ruleSet;
    private static volatile Socket node;
    private static volatile Thread tunnel;

    @Implementation
    protected static void _init() {}

    @Implementation
    protected static void init() {}

    @Implementation
    protected static void setLogger(Logger l) {
        logger = l;
    }

    @Implementation
    protected static void setEventListener(EventListener l) {
        eventListener = l;
    }

    @Implementation
    protected static boolean getServerStatus() {
        return node != null;
    }

    /** Rule mode: traffic is split by the given rule set, or by the default rules when it is null. */
    @Implementation
    protected static void enableRule(byte[] ruleSetData) {
        ruleSet = ruleSetData;
        ruleEnabled = true;
        log("rules enabled, " + (ruleSetData == null ? "default" : ruleSetData.length + " bytes"));
    }

    /** Global mode: every connection goes through the tunnel. */
    @Implementation
    protected static void disableRule() {
        ruleEnabled = false;
        log("rules disabled");
    }

    public static boolean isRuleEnabled() {
        return ruleEnabled;
    }

    public static byte[] getRuleSet() {
        return ruleSet;
    }

    @Implementation
    protected static void startTunnel(String nodes, String token) {
        stopTunnel();
        Thread t = new Thread(() -> run(nodes, token), "sdk2-tunnel");
        t.setDaemon(true);
        tunnel = t;
        t.start();
    }

    @Implementation
    protected static void stopTunnel() {
        Thread t = tunnel;
        tunnel = null;
        closeNode();
        if (t != null) t.interrupt();
    }

    private static void run(String nodes, String token) {
        emit("tunnel_connecting", nodes);
        for (String url : nodes.split(",")) {
            if (tunnel != Thread.currentThread()) return;
            Socket s = new Socket();
            try {
                s.connect(address(url), 3000);
                s.setSoTimeout(5000);
                OutputStream out = s.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                out.write((token + "\n").getBytes(StandardCharsets.UTF_8));
                String answer = in.readLine();
                if (!"OK".equals(answer)) {
                    s.close();
                    emit("tunnel_auth_error", "node " + url.trim() + " refused the token");
                    return;
                }
                node = s;
                emit("tunnel_connected", url.trim());
                relay(s, out, in);
                return;
            } catch (Exception e) {
                log(url.trim() + ": " + e.getMessage());
                try { s.close(); } catch (Exception ignored) { }
            }
        }
        emit("tunnel_conned_failed", "no node answers: " + nodes);
    }

    /** One ping a second; each second's bytes are reported as the speeds. */
    private static void relay(Socket s, OutputStream out, BufferedReader in) {
        try {
            for (int n = 0; tunnel == Thread.currentThread(); n++) {
                byte[] ping = ("ping " + n + "\n").getBytes(StandardCharsets.UTF_8);
                out.write(ping);
                String echo = in.readLine();
                if (echo == null) break;
                emit("speed_upload", Integer.toString(ping.length));
                emit("speed_download", Integer.toString(echo.length() + 1));
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            log("tunnel closed: " + e.getMessage());
        }
        if (node == s && tunnel == Thread.currentThread()) {
            closeNode();
            emit("tunnel_error", "node closed the connection");
        }
    }

    /** host:port of a node url, with or without a scheme and query; 443 when it names no port. */
    public static InetSocketAddress address(String url) {
        String hostPort = url.trim().replaceFirst("^[a-zA-Z0-9+.-]*://", "").replaceFirst("[/?].*$", "");
        int colon = hostPort.lastIndexOf(':');
        if (colon < 0) return new InetSocketAddress(hostPort, 443);
        return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }

    private static void closeNode() {
        Socket s = node;
        node = null;
        if (s != null) {
            try { s.close(); } catch (Exception ignored) { }
        }
    }

    private static void emit(String tag, String data) {
        EventListener l = eventListener;
        if (l != null) l.onEvent(tag, data);
    }

    private static void log(String message) {
        Logger l = logger;
        if (l != null) l.log("GOSDK2", message);
    }

    @Resetter
    public static void reset() {
        stopTunnel();
        eventListener = null;
        ruleEnabled = false;
        ruleSet = null;
    }
}
