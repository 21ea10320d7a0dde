/*
 * Turns the string from an AIDL connect call into a boolean reply for Flutter, and records the
 * outcome in GlobalVpnState and the is_running preference so other code reads the same running
 * flag.
 */
package run.qz.vpn_service

import android.content.SharedPreferences
import android.util.Log
import io.flutter.plugin.common.MethodChannel

private suspend fun reply(s: String?, preferences: SharedPreferences, result: MethodChannel.Result) {
                    // 仅当返回空字符串时视为成功，null视为失败
                    val success = if (s != null && s.isEmpty()) {
                        Log.d("VpnServicePlugin", "通过AIDL连接VPN成功")
                        // 更新全局状态
                        GlobalVpnState.isRunning = true
                        preferences.edit().putBoolean("is_running", true).apply()
                        true
                    } else {
                        Log.e("VpnServicePlugin", "通过AIDL连接VPN失败: $s")
                        // 更新全局状态
                        GlobalVpnState.isRunning = false
                        preferences.edit().putBoolean("is_running", false).apply()
                        false
                    }
                    result.success(success)
                }
