package sdk2;

/**
 * 事件监听器接口
 */
public interface EventListener {
    /**
     * 接收事件通知
     * @param eventType 事件类型
     * @param data 事件数据
     */
    void onEvent(String eventType, String data);
}
