/*
 * Reports a failed AIDL test through success rather than error, with connected=false and the
 * exception message, which may be null.
 */
package run.qz.vpn_service

import io.flutter.plugin.common.MethodChannel

internal suspend fun VpnServicePlugin.testAidlConnectionError(
    result: MethodChannel.Result,
    e: Exception
) {
    // 测试失败
    result.success(
        mapOf(
            "connected" to false,
            "error" to e.message
        )
    )
}
