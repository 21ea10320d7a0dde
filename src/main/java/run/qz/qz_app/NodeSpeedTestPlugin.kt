/*
 * Serves a Flutter method channel. startSpeedTest turns the Dart argument list into string-keyed
 * maps and passes them as JSON to Units.nodeSpeedTest on an IO coroutine. It then parses the JSON
 * reply and posts a SpeedTestTask to the main looper. stopSpeedTest and test reply at once. The
 * lateinit channel is set in onAttachedToEngine, which must run before onDetachedFromEngine
 * touches it.
 */
package run.qz.qz_app

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import units.Units

class NodeSpeedTestPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
    
    companion object {
        private const val TAG = "NodeSpeedTestPlugin"
        private const val METHOD_CHANNEL = "node_speed_test"

        /**
         * Reply helpers callable from other classes; each sends the list, or the exception
         * message, through the given Result, which Flutter allows to be answered only once.
         */
        @JvmStatic
        fun deliverResults(result: MethodChannel.Result, results: List<*>) {
            result.success(results)
        }

        @JvmStatic
        fun reportFailure(result: MethodChannel.Result, e: Exception) {
            // The details argument is null, so only the message carries the cause.
            result.error("SPEED_TEST_ERROR", "Speed test failed: ${e.message}", null)
        }
    }
    
    private lateinit var methodChannel: MethodChannel
    /**
     * Bound to the main looper, so posted work runs on the main thread, where channel replies are
     * sent.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val gson = Gson()

    
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the channel name used on the Dart side.
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, METHOD_CHANNEL)
        methodChannel.setMethodCallHandler(this)
        Log.d(TAG, "NodeSpeedTestPlugin attached")
    }
    
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops further calls from reaching this instance.
        methodChannel.setMethodCallHandler(null)
        Log.d(TAG, "NodeSpeedTestPlugin detached")
    }
    
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startSpeedTest" -> {
                try {
                    Log.d(TAG, "Received startSpeedTest call")
                    Log.d(TAG, "All arguments: ${call.arguments}")
                    
                    // A non-list argument, including null, becomes null here and is rejected below
                    // instead of throwing a cast error.
                    val rawParams = call.arguments as? List<*>
                    Log.d(TAG, "Raw params: $rawParams")
                    Log.d(TAG, "Params type: ${rawParams?.javaClass}")
                    
                    // 转换参数，避免类型问题
                    val params = rawParams?.map { item ->
                        Log.d(TAG, "Processing item: $item, type: ${item?.javaClass}")
                        // Non-map items become empty maps, so the list keeps its length and order;
                        // keys become their toString and null values become empty strings, e.g.
                        // {port: 443, tag: null} turns into {"port": 443, "tag": ""}.
                        if (item is Map<*, *>) {
                            mutableMapOf<String, Any>().apply {
                                item.forEach { (key, value) ->
                                    this[key.toString()] = value ?: ""
                                }
                            }
                        } else {
                            emptyMap<String, Any>()
                        }
                    }
                    
                    if (params != null) {
                        Log.d(TAG, "Converted params: $params")
                        startSpeedTest(params, result)
                    } else {
                        result.error("INVALID_PARAMS", "Speed test params cannot be null", null)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to handle startSpeedTest", e)
                    result.error("INVALID_PARAMS", "Failed to handle parameters: ${e.message}", null)
                }
            }
            "stopSpeedTest" -> {
                stopSpeedTest(result)
            }
            "test" -> {
                // 测试方法通道是否工作
                result.success("Plugin is working!")
            }
            else -> {
                // Unknown method names get notImplemented, as Flutter expects.
                result.notImplemented()
            }
        }
    }
    
    /**
     * Returns right after launching the coroutine; replying is left to the task posted from that
     * coroutine.
     */
    private fun startSpeedTest(params: List<Map<String, Any>>, result: MethodChannel.Result) {
        try {
            Log.d(TAG, "Starting speed test with params: $params")
            
            // 在后台线程中执行耗时操作
            CoroutineScope(Dispatchers.IO).launch {
                // Failures inside the coroutine, from the call or from JSON parsing, are caught
                // here; the outer catch only sees failures to launch.
                try {
                    // 将参数转换为 JSON 字符串
                    val jsonParams = gson.toJson(params)
                    Log.d(TAG, "Calling Units.nodeSpeedTest with: $jsonParams")
                    
                    // 调用节点测速接口
                    val res = Units.nodeSpeedTest(jsonParams)
                    
                    Log.d(TAG, "Speed test result: $res")
                    
                    // 解析结果，支持数组和单个对象两种格式
                    val results: List<Map<String, Any>> = if (res.trim().startsWith("[")) {
                        // 如果返回的是数组格式，直接解析为列表
                        val arrayType = object : TypeToken<List<Map<String, Any>>>() {}.type
                        // The reply is trimmed before the check, so " [..." still counts as an
                        // array; Gson reads JSON numbers in these untyped maps as Double.
                        gson.fromJson(res, arrayType)
                    } else {
                        // 如果返回的是单个对象，包装成列表
                        val objectType = object : TypeToken<Map<String, Any>>() {}.type
                        // Any other reply is parsed as one JSON object and wrapped in a
                        // one-element list.
                        val singleResult: Map<String, Any> = gson.fromJson(res, objectType)
                        listOf(singleResult)
                    }
                    
                    Log.d(TAG, "Successfully parsed ${results.size} speed test results")
                    
                    // 回到主线程返回结果
                    handler.post(SpeedTestTask(result, results, 0))
                } catch (e: Exception) {
                    Log.e(TAG, "Speed test failed", e)
                    // Success and failure are both posted to the main looper instead of being
                    // answered on the IO thread.
                    handler.post(SpeedTestTask(result, e, 1))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start speed test", e)
            // Reached only if launching fails, in which case the Result is answered here.
            result.error("SPEED_TEST_ERROR", "Failed to start speed test: ${e.message}", null)
        }
    }
    
    /**
     * Replies true straight away.
     */
    private fun stopSpeedTest(result: MethodChannel.Result) {
        try {
            Log.d(TAG, "Speed test stopped")
            result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop speed test", e)
            result.error("SPEED_TEST_ERROR", "Failed to stop speed test: ${e.message}", null)
        }
    }
}
