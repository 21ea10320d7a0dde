/*
 * Exposes native functions for logging, events, speed statistics, rules and the tunnel through the
 * go.Seq bridge. It also wraps native-side objects as Java Logger and EventListener proxies. The
 * static block runs Seq.touch() before _init(), so the bridge is loaded before the native package
 * is set up on first use of the class. Each proxy keeps a reference number, registers itself with
 * Seq when built, and returns that same number whenever its reference count is raised.
 */
package sdk2;

import go.Seq;

public abstract class Sdk2 {
    static {
        Seq.touch();
        _init();
    }

    private Sdk2() {} // uninstantiable

    /**
     * Has no body, but calling it forces the static block above to run if the class is not yet
     * initialized.
     */
    public static void touch() {
    }

    private static native void _init();

    /**
     * 初始化
     */
    public static native void init();

    /**
     * 设置日志回调
     * @param logger 日志回调接口
     */
    public static native void setLogger(Logger logger);

    /**
     * 设置事件监听器
     * @param eventListener 事件监听器
     */
    public static native void setEventListener(EventListener eventListener);

    /**
     * 获取服务端状态
     */
    public static native boolean getServerStatus();

    /**
     * 获取上传速度
     * @return 上传速度
     */
    public static native long getUploadSpeed();

    /**
     * 获取下载速度
     * @return 下载速度
     */
    public static native long getDownloadSpeed();

    /**
     * 启用规则
     * @param ruleSetData 规则数据
     */
    public static native void enableRule(byte[] ruleSetData);

    /**
     * 禁用规则
     */
    public static native void disableRule();

    /**
     * 启动隧道
     */
    public static native void startTunnel(String serverUrl, String token);

    /**
     * 停止隧道
     */
    public static native void stopTunnel();

    public static final class proxyLogger implements Seq.Proxy, Logger {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        /**
         * Registers this wrapper against refnum in Seq as soon as it is constructed.
         */
        public proxyLogger(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        @Override public native void log(String level, String message);
    }

    public static final class proxyEventListener implements Seq.Proxy, EventListener {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyEventListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        @Override public native void onEvent(String eventType, String data);
    }
}
