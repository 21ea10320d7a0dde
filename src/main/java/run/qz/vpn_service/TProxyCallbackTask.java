package run.qz.vpn_service;

/**
 * Wraps one plugin callback in a Runnable so it can be posted and run later.
 */
public final class TProxyCallbackTask implements Runnable {
    // 0 dispatches a node change, any other value dispatches an error
    public final int kind;
    public final VpnServicePlugin plugin;
    public final String message;

    public TProxyCallbackTask(VpnServicePlugin vpnServicePlugin, int i, String str) {
        this.kind = i;
        this.plugin = vpnServicePlugin;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        String str = this.message;
        VpnServicePlugin plugin = this.plugin;
        // Any kind other than 0, including negatives, ends up in dispatchError.
        switch (i) {
            case 0:
                TProxyCallback.dispatchNodeChanged(plugin, str);
                return;
            default:
                TProxyCallback.dispatchError(plugin, str);
                return;
        }
    }
}
