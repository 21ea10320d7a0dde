/*
 * Runs an empty block on the IO dispatcher, then answers true; an exception during that switch
 * yields false instead of a Flutter error.
 */
package run.qz.vpn_service

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun reply(result: MethodChannel.Result) {
                try {
                    withContext(Dispatchers.IO) {
                        // 在IO线程上执行，当前为空
                    }
                    result.success(true)
                } catch (e: Exception) {
                    result.success(false)
                }
            }
