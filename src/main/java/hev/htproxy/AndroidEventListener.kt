/*
 * Receives tunnel events from the SDK2 library, logs each one and turns its tag into a numeric
 * status passed to the service: connecting 5, connected 1, reconnecting or retry 2, reconnected 3,
 * connect failure -1, auth error -3 and auto-protocol result 10. Reconnecting and retry set the
 * shared GlobalVpnState.isReconnecting flag, and only a reconnected event clears it. An auth error
 * also caches its code, message and time in the "VpnServicePrefs" preferences, reports the error,
 * and then posts a stop of the tunnel and the service to the main thread.
 */
package hev.htproxy

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import run.qz.vpn_service.GlobalVpnState

import sdk2.EventListener
import sdk2.Sdk2

class AndroidEventListener(private val service: TProxyService) : EventListener {
    companion object {
        // 认证错误时异步断开连接
        private fun handleAuthErrorDisconnect(instance: AndroidEventListener) {
            Log.d("TProxyService", "异步执行认证错误断开连接处理")

            // 停止SDK2隧道
            Sdk2.stopTunnel()

            // 停止服务
            instance.service.stopService()
        }
    }

    override fun onEvent(tag: String?, data: String?) {
        // 空值检查和默认值
        val safeTag = tag ?: "SDK2Event"
        // A null payload becomes the literal text "null", so every service call below receives a
        // non-null string.
        val safeData = data ?: "null"

        Log.d("TProxyService", "[SDK2事件] [$safeTag] $safeData")

        // 处理SDK2隧道状态事件
        when (safeTag) {
            "debug" -> {
                Log.d("TProxyService", "[SDK2调试] $safeData")
            }

            "tunnel_connecting" -> {
                val status = "🔄 隧道连接中..."
                Log.d("TProxyService", status)
                service.notifyConnectionStatusChange(5, safeData)
            }

            "tunnel_connected" -> {
                val status = "✅ 隧道连接成功"
                Log.d("TProxyService", status)
                // The connected flag is set before status 1 is sent.
                service.notifyConnectionStateChanged(true)
                service.notifyConnectionStatusChange(1, safeData)
            }

            "tunnel_reconnecting" -> {
                val status = "🔄 隧道重连中..."
                Log.d("TProxyService", status)
                service.notifyConnectionStatusChange(2, safeData)
                // Stays true until a "tunnel_reconnected" event; the failure and error branches
                // leave it as it is.
                GlobalVpnState.isReconnecting = true
            }

            "tunnel_reconnected" -> {
                val status = "✅ 隧道重连成功"
                Log.d("TProxyService", status)
                service.notifyConnectionStatusChange(3, safeData)
                GlobalVpnState.isReconnecting = false
            }

            "tunnel_conned_failed" -> {
                val status = "❌ 隧道连接失败: $safeData"
                Log.e("TProxyService", status)
                service.notifyConnectionStatusChange(-1, safeData)
            }

            "tunnel_retry" -> {
                val status = "🔄 隧道重试连接: $safeData"
                Log.d("TProxyService", status)
                service.notifyConnectionStatusChange(2, safeData)
                GlobalVpnState.isReconnecting = true
            }

            "tunnel_error" -> {
                val status = "❌ 隧道连接错误: $safeData"
                // Only logged; no status code or flag change follows.
                Log.e("TProxyService", status)
            }

            "tunnel_auth_error" -> {
                val status = "❌ 隧道认证错误: $safeData"
                Log.e("TProxyService", status)

                // A failed preference write is only logged, and the notifications and disconnect
                // below still run.
                try {
                    // 使用SharedPreferences缓存认证错误状态
                    service.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("last_status_code", -3)
                        .putString("last_status_message", safeData)
                        .putLong("last_status_time", System.currentTimeMillis())
                        .apply()

                } catch (e: Exception) {
                    Log.e("TProxyService", "缓存认证错误状态失败", e)
                }

                service.notifyError(safeData)
                service.notifyConnectionStatusChange(-3, safeData)

                // 在主线程上异步断开连接
                val mainHandler = Handler(Looper.getMainLooper())
                // Posting moves the stop out of this callback so that it runs later on the main
                // thread.
                mainHandler.post {
                    AndroidEventListener.handleAuthErrorDisconnect(this)
                }
            }

            "tunnel_auto_protocol_result" -> {
                val status = "🔄 自动协议选择结果: $safeData"
                Log.d("TProxyService", status)
                service.notifyConnectionStatusChange(10, safeData)
            }

            "speed_download" -> {
                // 安全的Long转换
                val speed = safeData.toLongOrNull() ?: 0L
                service.updateDownloadSpeed(speed)
            }

            "speed_upload" -> {
                // 安全的Long转换
                val speed = safeData.toLongOrNull() ?: 0L
                service.updateUploadSpeed(speed)
            }

            else -> {
                // Tags not matched above are logged only.
                Log.d("TProxyService", "[SDK2事件] 未知事件类型: $safeTag, 详情: $safeData")
            }
        }
    }
}
