package sdk2;

/**
 * 日志回调接口
 */
public interface Logger {
    /**
     * 接收日志
     * @param level 日志级别
     * @param message 日志消息
     */
    void log(String level, String message);
}
