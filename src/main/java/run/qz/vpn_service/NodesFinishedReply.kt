/*
 * Sends false through success(), so Dart gets a value, not an error.
 */
package run.qz.vpn_service

import io.flutter.plugin.common.MethodChannel

private suspend fun reply(result: MethodChannel.Result) {
            // 返回失败
            result.success(false)
        }
