/*
 * Receives screen-off, screen-on and user-present broadcasts and only writes a debug log for each
 * under the VpnServicePlugin tag. Any other action, or a null intent, falls through the when
 * without effect.
 */
package run.qz.vpn_service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_OFF -> {
                // 屏幕熄灭时暂停QUIC重连
                Log.d("VpnServicePlugin", "ACTION_SCREEN_OFF: 暂停QUIC重连")
            }
            Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> {
                // 屏幕亮起或解锁时恢复QUIC重连
                Log.d("VpnServicePlugin", "ACTION_SCREEN_ON/USER_PRESENT: 恢复QUIC重连")
            }
        }
    }
}
