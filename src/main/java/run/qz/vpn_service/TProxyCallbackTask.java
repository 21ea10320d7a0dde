/*
 * Wraps one plugin callback as a Runnable so it can run later or on another thread. When run, it
 * sends the message to TProxyCallback as a node change or an error, chosen by kind.
 */
package run.qz.vpn_service;

public final class TProxyCallbackTask implements Runnable {
    // 0 dispatches a node change, any other value dispatches an error
    public final int kind;
    public final VpnServicePlugin plugin;
    public final String message;

    public TProxyCallbackTask(VpnServicePlugin plugin, int kind, String message) {
        this.kind = kind;
        this.plugin = plugin;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TProxyCallback.dispatchNodeChanged(plugin, message);
                return;
            // Any kind other than 0, including negatives, is handled as an error.
            default:
                TProxyCallback.dispatchError(plugin, message);
                return;
        }
    }
}
