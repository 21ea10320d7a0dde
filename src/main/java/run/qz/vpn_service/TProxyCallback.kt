/*
 * Receives the service's callbacks over AIDL, which arrive on a binder thread, and relays each one
 * to Dart by posting it onto the plugin's main-looper handler, because MethodChannel calls must
 * run on the main thread. Connection state, SDK status and traffic events are posted as lambdas
 * that call invokeMethod directly. Errors and node changes are posted as TProxyCallbackTask
 * objects, with codes 1 and 0. The companion dispatch helpers call invokeMethod without posting,
 * so their callers must already be on the main thread. Each invokeMethod failure is logged and
 * swallowed, so no exception goes back into the binder call.
 */
package run.qz.vpn_service

import android.util.Log

class TProxyCallback(private val plugin: VpnServicePlugin): ITProxyCallback.Stub() {
    override fun onConnectionStateChanged(isConnected: Boolean) {
        Log.d("VpnServicePlugin", "AIDL回调: 连接状态变化 - $isConnected")
        plugin.handler.post {
            try {
                plugin.channel.invokeMethod("onConnectionStateChanged", isConnected)
            } catch (e: Exception) {
                Log.e("VpnServicePlugin", "向Flutter发送连接状态变化失败", e)
            }
        }
    }

    override fun onConnectionStatusChange(status: Int, message: String) {
        Log.d("VpnServicePlugin", "AIDL回调: SDK连接状态变化 - status=$status, message=$message")
        plugin.handler.post {
            try {
                // Status and message travel as one map with the keys status and message.
                // replayLastCachedStatusIfAny in the plugin sends the same shape, plus an isReplay
                // flag.
                plugin.channel.invokeMethod("onConnectionStatusChange", mapOf(
                    "status" to status,
                    "message" to message
                ))
            } catch (e: Exception) {
                Log.e("VpnServicePlugin", "❌ 向Flutter发送SDK连接状态变化失败", e)
            }
        }
    }

    override fun onError(errorMessage: String) {
        Log.e("VpnServicePlugin", "AIDL回调: 错误 - $errorMessage")
        plugin.handler.post(TProxyCallbackTask(plugin, 1, errorMessage))
    }

    override fun onNodeChanged(nodeName: String) {
        Log.d("VpnServicePlugin", "AIDL回调: 节点变化 - $nodeName")
        plugin.handler.post(TProxyCallbackTask(plugin, 0, nodeName))
    }

    override fun onTrafficStatsUpdated(uploadedBytes: Long, downloadedBytes: Long) {
        plugin.handler.post {
            try {
                // The Dart method name is updateTrafficStats, not the AIDL callback name, so Dart
                // must listen for that name.
                plugin.channel.invokeMethod(
                    "updateTrafficStats",
                    mapOf(
                        "uploadedBytes" to uploadedBytes,
                        "downloadedBytes" to downloadedBytes
                    )
                )
            } catch (e: Exception) {
                Log.e("VpnServicePlugin", "向Flutter发送流量统计失败", e)
            }
        }
    }

    companion object {
        @JvmStatic
        fun dispatchNodeChanged(plugin: VpnServicePlugin, nodeName: String) {
            try {
                plugin.channel.invokeMethod("onNodeChanged", nodeName)
            } catch (e: Exception) {
                Log.e("VpnServicePlugin", "向Flutter发送节点变化失败", e)
            }
        }

        @JvmStatic
        fun dispatchError(plugin: VpnServicePlugin, errorMessage: String) {
            try {
                plugin.channel.invokeMethod("onError", errorMessage)
            } catch (e: Exception) {
                Log.e("VpnServicePlugin", "向Flutter发送错误信息失败", e)
            }
        }
    }
}
