/*
 * Finishes the Flutter call by returning false as a normal result.
 */
package run.qz.vpn_service

import io.flutter.plugin.common.MethodChannel

private suspend fun reply(result: MethodChannel.Result) {
                result.success(false)
            }
