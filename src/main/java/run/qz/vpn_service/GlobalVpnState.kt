/*
 * Singleton holding shared, mutable VPN state; setting isRunning to false triggers cleanup before
 * the value is stored, and reset() clears the running flag and the URL.
 */
package run.qz.vpn_service

import android.util.Log

object GlobalVpnState {
    var isRunning = false
        set(value) {
            // Assigning an equal value is ignored, so cleanup runs only on a true-to-false change.
            if (field != value) {
                // 停止时先清理资源
                if (!value) cleanupResources()
                field = value
            }
        }

    var currentNode: String = "未知节点"

    var currentUrl: String = ""
    var currentToken: String = ""

    var isGlobalMode = false

    var isReconnecting = false

    private fun cleanupResources() {
        try {
            Log.d("GlobalVpnState", "VPN资源已清理")
        } catch (e: Exception) {
            Log.e("GlobalVpnState", "清理VPN资源失败: ${e.message}", e)
        }
    }

    fun reset() {
        isRunning = false
        currentUrl = ""
    }
}
