/*
 * Flutter host activity that registers the speed-test plugin on each engine it configures, after
 * the default setup has run.
 */
package run.qz.qz_app

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // 注册节点测速插件
        flutterEngine.plugins.add(NodeSpeedTestPlugin())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
