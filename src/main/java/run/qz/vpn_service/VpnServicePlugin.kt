/*
 * Flutter plugin that drives TProxyService over AIDL. Calls on the vpn_service MethodChannel reach
 * onMethodCall, which routes them to private handlers. These bind the service, mirror state into
 * GlobalVpnState and the VpnServicePrefs preferences, and forward connect, disconnect, mode and
 * rule requests through ITProxyService. Binding is asynchronous, so start, startNodes and
 * testAidlConnection poll isServiceBound on an IO coroutine for up to 2.5 seconds, then switch to
 * the main thread to answer. The keys current_region_name, current_node and is_running are read in
 * several places and decide the node name shown and the restored running flag.
 */
package run.qz.vpn_service

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log

import androidx.camera.core.processing.b_2
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import hev.htproxy.TProxyService

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This class only ever sets it to true, in initializeVpnServices.
 */
var isMyVpnServiceInitialized = false

private const val TAG = "VpnServicePlugin"

class VpnServicePlugin: FlutterPlugin, MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {

  /**
   * Matched in onActivityResult to recognise the answer from the VPN consent screen.
   */
  private val REQUEST_CODE_VPN_PREPARE = 1001
  /**
   * Holds the Dart prepare call until consent resolves. A second prepare before then replaces it,
   * and the first Result is left unanswered.
   */
  private var pendingPrepareResult: Result? = null

  /**
   * Public so TProxyCallback can call into Dart. It is set in onAttachedToEngine, and any access
   * before that throws UninitializedPropertyAccessException.
   */
  lateinit var channel: MethodChannel
  private lateinit var context: Context
  /**
   * Set only by the activity attach callbacks. prepareVpn, initializeVpnServices and the unbound
   * branch of stop depend on it.
   */
  private lateinit var activity: Activity
  private var screenReceiver: BroadcastReceiver? = null
  /**
   * Written by the ServiceConnection callbacks on the main thread and read by the polling loops in
   * IO coroutines.
   */
  var tProxyService: ITProxyService? = null
  var isServiceBound: Boolean = false
  /**
   * Main-looper handler. TProxyCallback uses it to move binder callbacks onto the main thread, and
   * the rule path uses it for delayed work.
   */
  val handler = Handler(Looper.getMainLooper())
  
  // AIDL回调接口
  private val tProxyCallback = TProxyCallback(this)

  /**
   * onServiceConnected wraps the raw binder as ITProxyService and registers the callback so that
   * service events reach Dart. onServiceDisconnected fires when the service process dies; it
   * clears both fields but leaves the Android binding in place, so a later onServiceConnected can
   * arrive without a new bindService.
   */
  private val serviceConnection = object : ServiceConnection {
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
      Log.d(TAG, "AIDL服务连接成功")
      tProxyService = ITProxyService.Stub.asInterface(service)
      isServiceBound = true
      
      // 注册回调
      try {
        // A failed registration is only logged. The binding still counts as live, so commands work
        // but no events come back.
        tProxyService?.registerCallback(tProxyCallback)
        Log.d(TAG, "AIDL回调注册成功")
      } catch (e: RemoteException) {
        Log.e(TAG, "❌ [AIDL] 注册回调失败", e)
      }
    }

    override fun onServiceDisconnected(className: ComponentName?) {
      Log.d(TAG, "AIDL服务连接断开")
      tProxyService = null
      isServiceBound = false
    }
  }

  /**
   * Returns at once; the outcome arrives later in serviceConnection, which is why callers poll
   * isServiceBound afterwards.
   */
  private fun bindTProxyService() {
    if (!isServiceBound) {
      val intent = Intent(context, TProxyService::class.java)
      context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }
  }

  /**
   * Unregisters the callback before unbinding so the service stops calling into this process. The
   * fields are cleared by hand because Android does not call onServiceDisconnected for a
   * deliberate unbind.
   */
  private fun unbindTProxyService() {
    if (isServiceBound) {
      // 注销回调
      try {
        tProxyService?.unregisterCallback(tProxyCallback)
      } catch (e: RemoteException) {
        Log.e(TAG, "注销AIDL回调失败", e)
      }
      
      context.unbindService(serviceConnection)
      isServiceBound = false
      tProxyService = null
    }
  }


  /**
   * Runs once VPN consent exists. It picks the node name to show (saved region name first, then
   * the saved node, then an empty string) and, on Android 13 and later, asks for notification
   * permission so the status notification can appear.
   */
  private fun initializeVpnServices() {
    // 首先尝试恢复之前保存的地区名称
    val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
    val savedRegionName = prefs.getString("current_region_name", null)
    
    if (!savedRegionName.isNullOrEmpty()) {
      // 如果有保存的地区名称，优先使用地区名称
      GlobalVpnState.currentNode = savedRegionName
      Log.d(TAG, "initializeVpnServices时使用保存的地区名称: $savedRegionName")
    } else {
      // 如果没有保存的地区名称，使用普通的节点名称
      val savedNode = prefs.getString("current_node", "") ?: ""
      GlobalVpnState.currentNode = savedNode
      Log.d(TAG, "initializeVpnServices时使用节点名称: ${GlobalVpnState.currentNode}")
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // The answer to this request goes to the activity's permission callback, not
      // onActivityResult, so nothing here waits for it.
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        val REQUEST_CODE_POST_NOTIFICATIONS = 1002
        ActivityCompat.requestPermissions(
          activity,
          arrayOf(Manifest.permission.POST_NOTIFICATIONS),
          REQUEST_CODE_POST_NOTIFICATIONS
        )
      }
    }

    isMyVpnServiceInitialized = true
    Log.d("vpnserviceplguin", "after initializeVpnServices: ")
  }

  /**
   * VpnService.prepare returns an Intent while the user has yet to consent. Null means consent
   * already exists, so the pending prepare call is answered true at once without any activity
   * round trip.
   */
  private fun prepareVpn() {
    val vpnIntent = VpnService.prepare(activity)
    if (vpnIntent != null) {
      activity.startActivityForResult(vpnIntent, REQUEST_CODE_VPN_PREPARE)
    } else {
      // VPN is already prepared
      Log.d(TAG, "VpnService.prepare() returned null, assuming already prepared.")
      initializeVpnServices()
      // Clearing the field afterwards means a late onActivityResult finds null and cannot answer
      // the same call twice.
      pendingPrepareResult?.success(true)
      pendingPrepareResult = null
    }
  }

  /**
   * Connects through a single node. It binds, waits, records url and token in GlobalVpnState,
   * chooses a display name, marks the VPN running and then calls connectWithParams on the service.
   */
  private fun start(result: Result, url: String, token: String, optimalIp: String?) {
    // 启动协程在后台线程执行VPN启动逻辑
    GlobalScope.launch(Dispatchers.IO) {
      try {
        Log.d("vpnserviceplguin", "start initializeVpnServices: ")
        Log.d(TAG, "启动VPN服务，节点名称: ${GlobalVpnState.currentNode}")
        
        // 绑定AIDL服务
        bindTProxyService()

        // 等待服务绑定（通过轮询检查）
        var retryCount = 0
        // At most 50 waits of 50 ms, about 2.5 seconds in all. The loop ends early as soon as
        // onServiceConnected flips the flag.
        while (!isServiceBound && retryCount < 50) {
          delay(50)
          retryCount++
        }

        if (isServiceBound && tProxyService != null) {
          // 在启动VPN之前，保存节点和token信息到GlobalVpnState
          Log.d(TAG, "保存节点和token信息到GlobalVpnState")
          GlobalVpnState.currentUrl = url
          GlobalVpnState.currentToken = token
          
          val domain = try {
            url.substringAfter("://").substringBefore("?").substringBefore(":")
          } catch (e: Exception) {
            "未知节点"
          }
          
          // 再次尝试从保存的地区名称获取
          val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
          val savedRegionName = prefs.getString("current_region_name", null)
          
          // A saved region name wins over the domain, the same order that onAttachedToEngine and
          // initializeVpnServices use.
          if (!savedRegionName.isNullOrEmpty()) {
            GlobalVpnState.currentNode = savedRegionName
            Log.d(TAG, "使用保存的地区名称: $savedRegionName")
          } else {
            // 没有保存的地区名称时，使用域名作为备选
            GlobalVpnState.currentNode = domain
            Log.d(TAG, "使用域名作为后备: $domain")
          }
          
          Log.d(TAG, "节点信息已保存 - URL: $url, 显示节点名: ${GlobalVpnState.currentNode}")
          
          GlobalVpnState.currentUrl = url
          GlobalVpnState.isRunning = true
          
          // apply writes asynchronously. onAttachedToEngine reads this value back into
          // GlobalVpnState.isRunning on the next attach.
          prefs.edit().putBoolean("is_running", true).apply()

          // 通过AIDL调用VPN连接
          try {
            // The service signals success with an empty string. Null (no service) or any other
            // text counts as failure, and that text becomes the error message, with "Connection
            // failed" used for null.
            val directStartResult = tProxyService?.connectWithParams(
              url,
              token
            )

            // 在主线程中处理返回结果
            withContext(Dispatchers.Main) {
              if (directStartResult != null && directStartResult.isEmpty()) {
                Log.d(TAG, "通过AIDL连接VPN成功")
                result.success(true)
              } else {
                Log.e(TAG, "通过AIDL连接VPN失败: $directStartResult")
                result.error("START_ERROR", directStartResult ?: "Connection failed", null)
              }
            }
          } catch (e: RemoteException) {
            Log.e(TAG, "通过AIDL连接VPN异常", e)
            withContext(Dispatchers.Main) {
              result.error("START_ERROR", "AIDL连接失败", null)
            }
          }
        } else {
          Log.e(TAG, "AIDL服务绑定失败")
          withContext(Dispatchers.Main) {
            result.error("SERVICE_BIND_ERROR", "无法绑定VPN服务", null)
          }
        }
      } catch (e: Exception) {
        // Any exception outside the inner RemoteException catch clears the running flag in memory
        // and in preferences before START_ERROR is reported.
        Log.e(TAG, "Error starting VPN service", e)
        GlobalVpnState.isRunning = false
        val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("is_running", false).apply()
        withContext(Dispatchers.Main) {
          result.error("START_ERROR", "Failed to start VPN service", null)
        }
      }
    }
  }

  /**
   * Runs on the main thread and sets the in-memory mode first, so GlobalVpnState keeps the new
   * mode even when the service call fails and Dart receives false. Global mode maps to
   * sdk2DisableRule and rule mode to sdk2EnableRule, and an empty return means success.
   */
  private fun updateProxyMode(result: Result, isGlobal: Boolean) {
    try {
      // 更新全局状态
      GlobalVpnState.isGlobalMode = isGlobal
      
      val mode = if (isGlobal) "全局模式" else "规则模式"
      
      // 通过AIDL设置代理模式
      if (isServiceBound && tProxyService != null) {
        try {
          val errorResult = if (isGlobal) {
            // 全局模式：禁用规则匹配
            tProxyService?.sdk2DisableRule()
          } else {
            // 规则模式：启用规则匹配
            tProxyService?.sdk2EnableRule()
          }
          
          if (errorResult != null && errorResult.isEmpty()) {
            Log.d(TAG, "通过AIDL更新代理模式成功: $mode")
            result.success(true)
          } else {
            Log.e(TAG, "通过AIDL更新代理模式失败: $errorResult")
            result.success(false)
          }
        } catch (e: RemoteException) {
          Log.e(TAG, "通过AIDL更新代理模式失败", e)
          result.success(false)
        }
      } else {
        // When the service is not bound, only GlobalVpnState.isGlobalMode changes, and the call
        // still reports true.
        Log.w(TAG, "AIDL服务未绑定，仅保存代理模式状态: $mode")
        result.success(true)
      }
    } catch (e: Exception) {
      Log.e(TAG, "更新代理模式失败", e)
      result.success(false)
    }
  }

  private fun setCurrentNodeDisplayName(result: Result, displayName: String) {
    try {
      // 同步保存到SharedPreferences
      val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
      // commit writes synchronously, so the value is on disk before the call goes on. Every other
      // path reads this key first when choosing the display name.
      prefs.edit().putString("current_region_name", displayName).commit()
      
      // 同时设置到GlobalVpnState
      GlobalVpnState.currentNode = displayName
      
      // 尝试通过AIDL设置到TProxyService（如果服务已绑定）
      if (isServiceBound && tProxyService != null) {
        try {
          // A failure here is only logged; the name is already saved locally, and the call still
          // answers true.
          tProxyService?.setCurrentNodeDisplayName(displayName)
        } catch (e: Exception) {
          Log.e(TAG, "通过AIDL设置节点名称失败", e)
        }
      }
      
      // 如果VPN正在运行，更新通知
      if (GlobalVpnState.isRunning) {
        try {
          // Traffic is passed as zero, so the refreshed notification shows 0 KB/s in both
          // directions.
          updateNotificationLocally(displayName, 0, 0)
        } catch (e: Exception) {
          Log.e(TAG, "更新通知失败", e)
        }
      }
      
      result.success(true)
    } catch (e: Exception) {
      Log.e(TAG, "设置节点显示名称失败", e)
      result.success(false)
    }
  }

  /**
   * Builds the ongoing VPN notification with id 1 on the vpn_service channel, creating the channel
   * first when needed. Any failure is logged and swallowed.
   */
  private fun updateNotificationLocally(node: String, uploadedBytes: Long, downloadedBytes: Long) {
    // 优先显示保存的地区名称，读取失败时使用传入的节点名
    val displayNode = try {
      val savedRegionName = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
        .getString("current_region_name", null)
      // A non-empty saved region name overrides node, so node is shown only when no such name is
      // stored.
      if (!savedRegionName.isNullOrEmpty()) savedRegionName else node
    } catch (e: Exception) {
      node
    }

    try {
      Log.d(TAG, "更新通知显示 - 传入节点: $node, 显示节点: $displayNode")

      // Channels exist only from Android 8. Android does not change an existing channel's
      // settings, so they are created just once.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel("vpn_service") == null) {
          val notificationChannel = NotificationChannel(
            "vpn_service",
            "VPN Service",
            NotificationManager.IMPORTANCE_LOW
          )
          manager.createNotificationChannel(notificationChannel)
          Log.d(TAG, "创建了通知渠道")
        }
      }

      // Tapping the notification opens an activity named by explicit package and class strings.
      // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
      val intent = Intent().setClassName("run.qz.qz_app", "run.qz.qz_app.MainActivity")
      val pendingIntent = PendingIntent.getActivity(
        context,
        0,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
      // Integer division by 1024, labelled per second, so 2047 bytes shows as 1 KB/s and 1023
      // bytes as 0 KB/s.
      val contentText = "当前节点: $displayNode \n上传: ${uploadedBytes / 1024} KB/s, 下载: ${downloadedBytes / 1024} KB/s"

      // Ongoing, low priority and silent, so the entry stays pinned without sound or vibration.
      val notification = NotificationCompat.Builder(context, "vpn_service")
        .setContentTitle("DriftVPN")
        .setContentText(contentText)
        .setSmallIcon(R.drawable.ic_baseline_vpn_lock_24)
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setVibrate(null)
        .setSound(null)
        .setSilent(true)
        .setContentIntent(pendingIntent)
        .build()

      (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(1, notification)
    } catch (e: Exception) {
      Log.e(TAG, "本地更新通知失败", e)
    }
  }

  /**
   * Clears the running flag first, then asks the bound service to disconnect; when nothing is
   * bound it stops the service with stopService instead. Disconnect failures are only logged, and
   * Dart receives true unless an exception escapes the inner handling.
   */
  private fun stop(result: Result) {
    try {
      // 通过AIDL停止VPN连接
      GlobalVpnState.isRunning = false
      
      val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
      prefs.edit().putBoolean("is_running", false).apply()
      
      if (isServiceBound && tProxyService != null) {
        try {
          val errorResult = tProxyService?.disconnect()
          if (errorResult != null && errorResult.isEmpty()) {
            Log.d(TAG, "通过AIDL断开VPN成功")
          } else {
            Log.e(TAG, "通过AIDL断开VPN失败: $errorResult")
          }
        } catch (e: RemoteException) {
          Log.e(TAG, "通过AIDL断开VPN失败", e)
        }
      } else {
        Log.d(TAG, "AIDL服务未绑定，直接停止TProxyService")
        // 如果AIDL服务未绑定，直接停止服务
        val stopServiceIntent = Intent(activity, TProxyService::class.java)
        // This branch needs an attached activity. Without one, the lateinit access throws and the
        // outer catch answers false.
        activity.stopService(stopServiceIntent)
      }
      
      result.success(true)
    } catch (e: Exception) {
      Log.e(TAG, "Error stopping VPN service", e)
      result.success(false)
    }
  }

  /**
   * Sets the static instance, opens the channel, restores the display name and running flag from
   * preferences, and then replays any cached status. The channel must exist before that replay.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    instance = this
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "vpn_service")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext

    // 初始化VPN相关状态
    var savedNode: String?
    val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
    
    // 首先尝试获取保存的地区名称
    val savedRegionName = prefs.getString("current_region_name", null)
    if (!savedRegionName.isNullOrEmpty()) {
      GlobalVpnState.currentNode = savedRegionName
      Log.d(TAG, "初始化时使用保存的地区名称: $savedRegionName")
    } else {
      // 如果没有保存的地区名称，使用普通的节点名称
      savedNode = prefs.getString("current_node", "")
      GlobalVpnState.currentNode = savedNode ?: ""
      Log.d(TAG, "初始化时使用节点名称: ${GlobalVpnState.currentNode}")
    }
    
    // 恢复VPN运行状态
    val isRunning = prefs.getBoolean("is_running", false)
    // The stored flag is used as it stands. The isRunning method call asks the service or the
    // running-services list rather than this value.
    GlobalVpnState.isRunning = isRunning

    // 在插件附加到引擎后，重放最后一条未送达的连接状态（如果有）
    replayLastCachedStatusIfAny()
  }

  /**
   * Dispatches by method name. A missing required argument for start, updateProxyMode, updateRules
   * or runNetworkTest hits !! or a non-null cast and throws out of this handler. startNodes and
   * setCurrentNodeDisplayName fall back to defaults instead.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "prepare") {
      pendingPrepareResult = result // Store the callback
      prepareVpn() // Initiate the permission request
    } else if (call.method == "start") {
      val arguments = call.arguments<Map<String, Any>?>()
      // The node from Dart is stored as current_node, but start later replaces
      // GlobalVpnState.currentNode with the saved region name or the URL's domain.
      val savedNode = arguments!!["node"] as String
      GlobalVpnState.currentNode = savedNode

      val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
      prefs.edit().putString("current_node", savedNode).apply()

      val url = arguments["url"]!! as String
      val token = arguments["token"]!! as String

      val optimalIp = arguments["optimalIp"]
      start(result, url, token, optimalIp as String?)
    } 
    else if (call.method == "stop") {
      stop(result)
    } else if (call.method == "isRunning") {
      // A bound service is asked directly; otherwise the running services are searched by class
      // name. From Android 8, getRunningServices reports only the caller's own services.
      val isRunning: Boolean = if (this.isServiceBound && this.tProxyService != null) {
        try {
          this.tProxyService!!.isRunning()
        } catch (e: RemoteException) {
          Log.e(TAG, "通过AIDL检查运行状态失败", e)
          false
        }
      } else {
        val services =
          (context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).getRunningServices(
            Int.MAX_VALUE
          )
        services.any { runningServiceInfo ->
          runningServiceInfo.service.className == "hev.htproxy.TProxyService"
        }
      }
      result.success(isRunning)
    } else if (call.method == "updateProxyMode") {
      val isGlobal = call.argument<Boolean>("isGlobal")!!
      updateProxyMode(result, isGlobal)
    } else if (call.method == "updateRules") {
      val rules = call.argument<String>("rules")!!
      updateRules(result, rules)
    } else if (call.method == "runNetworkTest") {
      val url = call.argument<String>("url")!!
      val token = call.argument<String>("token")!!
      runNetworkTest(result, url, token)
    } else if (call.method == "startNodes") {
      val arguments = call.arguments<Map<String, Any>?>()
      // Only the outer List type is checked here. An element that is not a map fails inside
      // startNodes' coroutine and is reported as START_NODES_ERROR.
      val nodesList = arguments?.get("nodes") as? List<Map<String, Any>> ?: emptyList()
      val token = arguments?.get("token") as? String ?: ""
      val useOptimalIp = arguments?.get("useOptimalIp") as? Boolean ?: false
      val cachedOptimalIp = arguments?.get("cachedOptimalIp") as? String
      startNodes(result, nodesList, token, useOptimalIp, cachedOptimalIp)
    } else if (call.method == "testAidlConnection") {
      testAidlConnection(result)
    } else if (call.method == "setCurrentNodeDisplayName") {
      // A missing or non-string displayName becomes an empty string and is saved, and readers
      // treat an empty region name as absent.
      val displayName = call.arguments<Map<String, Any>?>()?.get("displayName") as? String ?: ""
      setCurrentNodeDisplayName(result, displayName)
    } else {
      result.notImplemented()
    }
  }

  /** 测试AIDL连接功能 */
  private fun testAidlConnection(result: Result) {
    // 确保AIDL服务已绑定
    GlobalScope.launch(Dispatchers.IO) {
      // Binds only when not already bound and waits the same 2.5 seconds. Either way it answers
      // success with a status text; only an exception produces an error.
      try {
        if (!isServiceBound || tProxyService == null) {
          Log.d(TAG, "AIDL服务未绑定，尝试绑定")
          bindTProxyService()
          
           // 等待服务绑定（通过轮询检查）
          var retryCount = 0
          while (!isServiceBound && retryCount < 50) {
            delay(50)
            retryCount++
          }
          
        }
          
        // 在主线程中返回结果
        withContext(Dispatchers.Main) {
          if (isServiceBound && tProxyService != null) {
            Log.d(TAG, "✅ AIDL服务已绑定，连接正常")
            result.success("AIDL连接正常")
          } else {
            Log.w(TAG, "⚠️ AIDL服务未绑定或连接异常")
            result.success("AIDL服务未绑定或连接异常")
          }
        }
      } catch (e: Exception) {
        Log.e(TAG, "AIDL连接测试失败", e)
        withContext(Dispatchers.Main) {
          result.error("AIDL_TEST_ERROR", "AIDL连接测试失败: ${e.message}", null)
        }
      }
    }
  }

  /**
   * Connects with several nodes at once by joining their url fields with commas into one string
   * for connectWithParams. Dart receives 0 on success, -2 when the service returns an error text,
   * and error codes for a failed bind, no usable URL or an exception.
   */
  private fun startNodes(
    result: Result,
    nodes: List<Map<String, Any>>,
    token: String,
    useOptimalIp: Boolean,
    cachedOptimalIp: String?
  ) {
    Log.d(TAG, "startnodes")
    
    // 隐藏token打印
    Log.d(TAG, "token present: ${token.isNotEmpty()}")
    Log.d(TAG, "nodes: $nodes")

    // 确保AIDL服务已绑定
    GlobalScope.launch(Dispatchers.IO) {
      try{
        bindTProxyService()

        // 等待服务绑定（通过轮询检查）
        var retryCount = 0
        while (!isServiceBound && retryCount < 50) {
          delay(50)
          retryCount++
        }

        if (!isServiceBound || tProxyService == null) {
          Log.e(TAG, "AIDL服务绑定失败")
          withContext(Dispatchers.Main) {
            result.error("SERVICE_BIND_ERROR", "无法绑定VPN服务", null)
          }
          // return@launch leaves only the coroutine; the Result has already been answered.
          return@launch
        }

        // 提取所有节点的URL
        val allNodeUrls = mutableListOf<String>()
        // Missing or non-string url values become empty and are skipped. For example,
        // [{url:a},{name:x},{url:b}] yields a,b.
        nodes.forEach { node ->
          val url = node["url"] as? String ?: ""
          if (url.isNotEmpty()) {
            allNodeUrls.add(url)
          }
        }

        if (allNodeUrls.isEmpty()) {
          Log.e(TAG, "没有有效的节点URL")
          withContext(Dispatchers.Main) {
            result.error("START_NODES_ERROR", "没有有效的节点URL", null)
          }
          return@launch
        }

        // 将所有URL用逗号连接
        val nodeUrl = allNodeUrls.joinToString(",")
        Log.d(TAG, "所有节点URL（逗号分割）: $nodeUrl")

        // 在启动VPN之前，保存节点和token信息到GlobalVpnState
        Log.d(TAG, "保存节点和token信息到GlobalVpnState")
        // currentUrl now holds the joined list rather than a single node URL.
        GlobalVpnState.currentUrl = nodeUrl
        GlobalVpnState.currentToken = token

        // 使用从第一个节点URL提取的域名作为备选名称
        val firstNodeUrl = allNodeUrls.first()
        // Only the first node's domain serves as the fallback display name.
        val firstNodeName = try {
          firstNodeUrl.substringAfter("://").substringBefore("?").substringBefore(":")
        } catch (e: Exception) {
          "未知节点"
        }

        // 再次尝试从保存的地区名称获取
        val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
        val savedRegionName = prefs.getString("current_region_name", null)

        if (!savedRegionName.isNullOrEmpty()) {
          GlobalVpnState.currentNode = savedRegionName
          Log.d(TAG, "使用保存的地区名称: $savedRegionName")
        } else {
          // 没有保存的地区名称时，使用域名作为备选
          GlobalVpnState.currentNode = firstNodeName
          Log.d(TAG, "使用域名作为后备: $firstNodeName")
        }

        Log.d(TAG, "节点信息已保存 - 所有节点: $nodeUrl, 显示节点名: ${GlobalVpnState.currentNode}")

        Log.d(TAG, "startnodes2")

        try {
          // Same contract as in start, where an empty string means success, but the url argument
          // is the comma-joined list.
          val errorResult = tProxyService?.connectWithParams(nodeUrl, token)

          // 在主线程中处理返回结果
          withContext(Dispatchers.Main) {
            // Unlike start, the running flag is set only after the service confirms success.
            if (errorResult != null && errorResult.isEmpty()) {
              GlobalVpnState.isRunning = true
              prefs.edit().putBoolean("is_running", true).apply()
              result.success(0)
            } else {
              // 负数表示错误
              Log.e(TAG, "启动失败: $errorResult")
              result.success(-2)
            }
          }
        } catch (e: RemoteException) {
          Log.e(TAG, "通过AIDL连接VPN异常", e)
          withContext(Dispatchers.Main) {
            result.error("START_NODES_ERROR", "AIDL连接失败", null)
          }
        }
      } catch (e: Exception) {
        Log.e(TAG, "startNodes error", e)
        withContext(Dispatchers.Main) {
          result.error("START_NODES_ERROR", "Failed to start nodes", null)
        }
      }
    }
  }

  private fun runNetworkTest(result: Result, url: String, token: String) {
    GlobalScope.launch(Dispatchers.Main) {
      result.success(null)
    }
  }

  /**
   * Picks a transport by size. Rules longer than 100000 characters go through SharedPreferences
   * plus a service intent; otherwise they go over AIDL when bound, or as an intent extra. The size
   * branch keeps large rules out of the binder, whose transaction buffer is limited to about 1 MB.
   */
  private fun _updateRulesInternal(result: Result, rules: String) {
    try {
      // 检查规则大小，如果太大则使用文件共享方式
      if (rules.length > 100000) {
        Log.d(TAG, "规则过大，使用文件共享方式")
        
        // 保存到SharedPreferences
        val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_MULTI_PROCESS)
        prefs.edit().putString("pending_rules", rules).apply()
        
        // 验证保存结果
        val savedRules = prefs.getString("pending_rules", null)
        Log.d(TAG, "验证保存结果: ${if (savedRules != null) "成功，长度: ${savedRules.length}" else "失败"}")
        
        // 延迟发送Intent通知
        handler.postDelayed({
          val intent = Intent(context, TProxyService::class.java).apply {
            action = "hev.sockstun.UPDATE_RULES_FROM_FILE"
          }
          // startForegroundService obliges the service to call startForeground shortly after
          // starting, or Android stops it.
          ContextCompat.startForegroundService(context, intent)
          Log.d(TAG, "延迟发送Intent通知TProxyService")
        }, 100)
        
        Log.d(TAG, "大规则已保存到SharedPreferences，准备发送Intent通知TProxyService")
        // Dart hears true before the intent is even sent, so success here means only that the
        // rules were queued.
        result.success(true)
        return
      }
      
      // 对于小规则，使用AIDL方式
      if (isServiceBound && tProxyService != null) {
        try {
          val errorResult = tProxyService?.updateRules(rules)
          val success = if (errorResult != null && errorResult.isEmpty()) {
            Log.d(TAG, "通过AIDL更新分流规则成功")
            true
          } else {
            Log.e(TAG, "通过AIDL更新分流规则失败: $errorResult")
            false
          }
          result.success(success)
          return
        } catch (e: RemoteException) {
          Log.e(TAG, "通过AIDL更新分流规则失败", e)
          result.success(false)
          return
        }
      }
      
      // 回退到Intent方式
      val intent = Intent(context, TProxyService::class.java).apply {
        action = "hev.sockstun.UPDATE_RULES"
        putExtra("hev.sockstun.RULES", rules)
      }
      ContextCompat.startForegroundService(context, intent)
      Log.d(TAG, "分流规则更新请求已发送到TProxyService")
      result.success(true)
    } catch (e: Exception) {
      Log.e(TAG, "Error in _updateRulesInternal", e)
      result.success(false)
    }
  }

  /**
   * Rules longer than 50000 characters are posted to the main handler with a 100 ms delay; the
   * rest go straight to _updateRulesInternal, which applies its own cutoff at 100000.
   */
  private fun updateRules(result: Result, rules: String) {
    try {
      Log.d(TAG, "开始处理规则更新，规则长度: ${rules.length}")
      
      // 检查规则内容大小，如果太大则延迟处理
      if (rules.length > 50000) {
        Log.d(TAG, "规则较大，使用延迟处理避免ANR")
        handler.postDelayed(b_2(this, result, rules, 13), 100) // 延迟100ms
      } else {
        // 小规则直接处理
        _updateRulesInternal(result, rules)
      }
    } catch (e: Exception) {
      Log.e(TAG, "Error updating rules", e)
      result.success(false)
    }
  }

  /**
   * Sends Dart one cached status, flagged isReplay, when it is non-zero and no more than two hours
   * old. A stale or sent entry is then deleted, so each one is replayed at most once.
   */
  private fun replayLastCachedStatusIfAny() {
    try {
      val prefs = context.getSharedPreferences("VpnServicePrefs", Context.MODE_PRIVATE)
      val code = prefs.getInt("last_status_code", 0)
      val message = prefs.getString("last_status_message", "") ?: ""
      val timestamp = prefs.getLong("last_status_time", 0L)
      // A code of 0 or a missing timestamp means nothing is cached, and the return leaves the keys
      // untouched.
      if (code == 0 || timestamp == 0L) return

      // 仅在最近2小时内有效
      val twoHoursMs = 2 * 60 * 60 * 1000
      val now = System.currentTimeMillis()
      // twoHoursMs is 7200000, so an entry 7000000 ms old is sent, while one 7300000 ms old is
      // dropped and only cleared.
      if (now - timestamp <= twoHoursMs) {
        try {
          channel.invokeMethod(
            "onConnectionStatusChange",
            mapOf("status" to code, "message" to message, "isReplay" to true)
          )
        } catch (e: Exception) {
          Log.e(TAG, "重放缓存状态到Flutter失败", e)
        }
      }

      // 清除缓存的状态
      prefs.edit()
        .remove("last_status_code")
        .remove("last_status_message")
        .remove("last_status_time")
        .apply()
    } catch (e: Exception) {
      Log.e(TAG, "重放缓存状态时异常", e)
    }
  }

  /**
   * Stores the activity, listens for the VPN consent result, binds the service, and starts
   * receiving screen-off, screen-on and unlock broadcasts.
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // 设置当前Activity引用，供其他组件使用
    ActivityManager.currentActivity = activity
    binding.addActivityResultListener(this)
    
    // 在Activity可用后绑定service
    bindTProxyService()
    
    // 注册屏幕监听器到Activity
    val filter = IntentFilter().apply {
      addAction(Intent.ACTION_SCREEN_OFF)
      addAction(Intent.ACTION_SCREEN_ON)
      addAction(Intent.ACTION_USER_PRESENT)
    }
    screenReceiver = ScreenStateReceiver()
    // Registered on the activity; onDetachedFromActivity is the only place it is unregistered.
    activity.registerReceiver(screenReceiver, filter)
  }

  /**
   * Unbinds while the activity is being recreated; onReattachedToActivityForConfigChanges binds
   * again.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    // 主动解绑service
    unbindTProxyService()
  }

  /**
   * The new activity instance replaces the old one, and the result listener is added on the new
   * binding.
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
    // 设置当前Activity引用，供其他组件使用
    ActivityManager.currentActivity = activity
    binding.addActivityResultListener(this)
    
    // 重新绑定service
    bindTProxyService()
  }

  override fun onDetachedFromActivity() {
    // 移除屏幕监听器
    try {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
      // and the empty catch absorbs that.
      activity?.unregisterReceiver(screenReceiver)
    } catch (e: Exception) {
      // 可能已经被移除
    }
    screenReceiver = null
    
    // 主动解绑service
    unbindTProxyService()
  }

  /**
   * Detaches the Dart handler and drops the service binding; instance keeps pointing at this
   * plugin.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    // 主动解绑service
    unbindTProxyService()
  }

  /**
   * Claims only the VPN consent request code and returns false for any other code so other
   * listeners can take it. Consent runs initializeVpnServices before the prepare call is answered
   * true.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    if (requestCode == REQUEST_CODE_VPN_PREPARE) {
      if (resultCode == Activity.RESULT_OK) {
        Log.d(TAG, "VPN permission granted by user.")
        initializeVpnServices()
        pendingPrepareResult?.success(true)
      } else {
        Log.d(TAG, "VPN permission denied by user.")
        pendingPrepareResult?.success(false)
      }
      pendingPrepareResult = null
      return true // The event is handled
    }
    return false // The event was not handled
  }

  companion object {
    /**
     * Holds the plugin most recently attached to an engine, and is null until the first attach.
     */
    var instance: VpnServicePlugin? = null

    /** Runs the rule update that updateRules defers for large rules (posted as a b_2). */
    @JvmStatic
    fun updateRulesLater(plugin: VpnServicePlugin, result: Result, rules: String) {
      plugin._updateRulesInternal(result, rules)
    }
  }
}
