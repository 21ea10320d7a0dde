/*
 * Maps the AIDL call's string to a Flutter boolean, where only an empty string means connected;
 * unlike the nodes variant, it only logs and replies, changing no stored state.
 */
package run.qz.vpn_service

import android.util.Log
import io.flutter.plugin.common.MethodChannel

private suspend fun reply(s: String?, result: MethodChannel.Result) {
                    // 仅当返回空字符串时视为成功，null视为失败
                    val success = if (s != null && s.isEmpty()) {
                        Log.d("VpnServicePlugin", "通过AIDL连接VPN成功")
                        true
                    } else {
                        Log.e("VpnServicePlugin", "通过AIDL连接VPN失败: $s")
                        false
                    }
                    result.success(success)
                }
