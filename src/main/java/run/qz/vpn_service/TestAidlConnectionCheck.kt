/*
 * Suspending extension that reports through the Result whether the AIDL link answers, and always
 * replies with success and a map. When the plugin is not bound, or a remote call throws, the map
 * is connected=false with an error text. Otherwise it carries connected=true, the service's
 * isRunning flag and its stats.
 */
package run.qz.vpn_service

import android.util.Log
import io.flutter.plugin.common.MethodChannel

internal suspend fun VpnServicePlugin.testAidlConnectionCheck(result: MethodChannel.Result) {
    if (!isServiceBound || tProxyService == null) {
        Log.e("VpnServicePlugin", "AIDL服务绑定失败")
        return result.success(
            mapOf(
                "connected" to false,
                "error" to "服务绑定失败"
            )
        )
    }

    try {
        // 使用 TProxyService 内提供的方法来确认连接是否有效
        val isRunning = tProxyService?.isRunning ?: false
        val stats = tProxyService?.stats

        Log.d("VpnServicePlugin", "AIDL连接测试成功 - isRunning: $isRunning, stats: ${stats?.contentToString()}")

        result.success(
            mapOf(
                "connected" to true,
                "isRunning" to isRunning,
                "stats" to (stats?.contentToString() ?: "null")
            )
        )
    } catch (e: Exception) {
        Log.e("VpnServicePlugin", "AIDL方法调用失败", e)
        result.success(
            mapOf(
                "connected" to false,
                "error" to "方法调用失败: ${e.message}"
            )
        )
    }
}
