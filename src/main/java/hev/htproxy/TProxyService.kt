/*
 * Runs an Android VPN service that builds a tun interface, hands its file descriptor and a
 * generated YAML config to a native tunnel library, and drives an Sdk2 tunnel and rule set
 * alongside it. Clients either bind and call the AIDL stub, where connectWithParams starts the
 * Sdk2 tunnel, applies the saved proxy mode and then calls startService, or send intents handled
 * in onStartCommand. tunFd is the shared marker of an established interface: connect paths,
 * isRunning, the keep-alive loop and stopService all test it, and stopService resets it together
 * with GlobalVpnState.isRunning. Proxy mode and rules persist in one preferences file and the
 * display node name in another, so settings made while disconnected take effect at the next
 * connect. Status, errors and speeds reach registered clients through a RemoteCallbackList and the
 * user through a foreground notification.
 */
package hev.htproxy

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.util.Log

import androidx.core.app.NotificationCompat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.Socket

import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

import run.qz.vpn_service.GlobalVpnState
import run.qz.vpn_service.ITProxyCallback
import run.qz.vpn_service.ITProxyService
import run.qz.vpn_service.R
import run.qz.vpn_service.VpnServiceHelper

import sdk2.Sdk2

class TProxyService : VpnService() {
    /**
     * Holds clients registered through the binder; every notify method broadcasts to it, and
     * onDestroy kills it so later registrations fail.
     */
    private val callbacks = RemoteCallbackList<ITProxyCallback>()

    /**
     * Partial wake lock taken in onCreate and released in onDestroy, so it covers the whole life
     * of the service, connected or not.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Both are created in onCreate; starting and stopping the monitor dereference them, so those
     * calls rely on onCreate having run.
     */
    private var networkConnectivityMonitor: NetworkConnectivityMonitor? = null
    /**
     * Guards registration so the single callback object is registered at most once and
     * unregistered only while registered.
     */
    private var networkConnectivityMonitorStarted: Boolean = false
    
    // 流量统计
    private var currentUploadSpeed: Long = 0
    /**
     * Latest per-direction values from updateUploadSpeed and updateDownloadSpeed; each update
     * redraws with both, so the other direction shows its last known value.
     */
    private var currentDownloadSpeed: Long = 0
    private var lastNotificationUpdateTime: Long = 0

    /**
     * Set by startService, closed and reset to null by stopService. Connect paths return early
     * while it is set, and the keep-alive loop restarts the service while it is null.
     */
    private var tunFd: ParcelFileDescriptor? = null

    /**
     * Main-looper handler, so the keep-alive runnable and any startService it triggers run on the
     * main thread.
     */
    private val jobHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Channel id shared by createNotification and updateNotification; on Android O and later the
     * channel exists only after createNotification has run.
     */
    private val NOTIFICATION_CHANNEL_ID = "vpn_service"

    // Actions
    companion object {
        const val TAG = "TProxyService"

        /**
         * Intent actions handled in onStartCommand; clients that do not bind send these instead of
         * calling the stub.
         */
        const val ACTION_CONNECT: String = "hev.sockstun.CONNECT"
        const val ACTION_DISCONNECT: String = "hev.sockstun.DISCONNECT"
        const val ACTION_UPDATE_RULES: String = "hev.sockstun.UPDATE_RULES"
        const val ACTION_UPDATE_RULES_FROM_FILE: String = "hev.sockstun.UPDATE_RULES_FROM_FILE"
        const val ACTION_SET_NODES: String = "hev.sockstun.SET_NODES"
        const val ACTION_SET_SELECTED_NODE: String = "hev.sockstun.SET_SELECTED_NODE"
        
        // Intent extras
        const val EXTRA_RULES: String = "hev.sockstun.RULES"
        /**
         * Extras read by the matching actions; a missing string extra, or a node index of -1,
         * makes onStartCommand skip the action.
         */
        const val EXTRA_NODES_JSON: String = "hev.sockstun.NODES_JSON"
        const val EXTRA_NODE_INDEX: String = "hev.sockstun.NODE_INDEX"
        
        // JNI native methods
        @JvmStatic
        private external fun TProxyStartService(configPath: String, fd: Int)

        /**
         * The native calls are static on the class and resolved in the library loaded below;
         * TProxyStopService is called only from stopService, and only while tunFd is set.
         */
        @JvmStatic
        private external fun TProxyStopService()

        /**
         * Returns a LongArray from the native side; both getStats entry points pass it through
         * unchanged.
         */
        @JvmStatic
        private external fun TProxyGetStats(): LongArray

        /**
         * Runs once when the class is first initialized, before any instance exists, so the native
         * methods and the Sdk2 logger are ready before onCreate.
         */
        init {
            try {
                System.loadLibrary("hev-socks5-tunnel")
                
                // 初始化SDK2 Logger
                // 注意：EventListener需要在Service初始化时设置
                Sdk2.setLogger(AndroidLogger())
                
                Log.d(TAG, "hev-socks5-tunnel library loaded successfully")
                Log.d(TAG, "SDK2 Logger and EventListener initialized")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load hev-socks5-tunnel library", e)
            }
        }
    }

    /**
     * AIDL stub returned from onBind. Its methods run on binder threads; those returning String
     * use an empty string for success and an error text otherwise.
     */
    private val binder = object : ITProxyService.Stub() {

        // Reconnects with the URL and token left in GlobalVpnState by an earlier
        // connectWithParams; only the URL is checked here, the token is checked by
        // connectWithParams.
        override fun connect(): String {
            Log.d(TAG, "AIDL connect called (无参数版本)")
            
            // 从GlobalVpnState获取当前参数
            val serverUrl = GlobalVpnState.currentUrl
            val token = GlobalVpnState.currentToken
            
            Log.d(TAG, "从GlobalVpnState获取 - 服务器: $serverUrl, Token: ${token.take(10)}...")
            
            // 检查服务器地址是否有效
            if (serverUrl.isEmpty()) {
                Log.e(TAG, "服务器地址为空，请使用connectWithParams方法")
                notifyError("服务器地址为空，请使用connectWithParams方法")
                return "服务器地址为空，请使用connectWithParams方法"
            }
            
            // 调用带参数的方法
            return connectWithParams(serverUrl, token)
        }

        // Returns "" on success and also when an interface is already up. Any other return value
        // is an error text that has also been broadcast through onError. The tunFd check comes
        // before URL and token validation. Connects from binder threads and intents take turns.
        @Synchronized
        override fun connectWithParams(serverUrl: String, token: String): String {
            Log.d(TAG, "AIDL connectWithParams called")
            Log.d(TAG, "参数 - 服务器: $serverUrl, Token: ${token.take(10)}...")
            
            if (tunFd != null) {
                Log.d(TAG, "VPN already connected")
                return ""
            }
            
            // 使用传递的参数初始化SDK2
            Log.d(TAG, "开始SDK2连接，服务器: $serverUrl")
            
            if (serverUrl.isEmpty()) {
                Log.e(TAG, "服务器地址为空")
                notifyError("服务器地址为空")
                return "服务器地址为空"
            }
            
            if (token.isEmpty()) {
                Log.e(TAG, "认证token为空")
                notifyError("认证token为空")
                return "认证token为空"
            }
            
            // 处理URL中的端口号
            fun processUrlWithPort(url: String): String {
                val trimmedUrl = url.trim()
                
                return if (trimmedUrl.contains("://")) {
                    // 如果URL包含协议，检查端口号
                    val parts = trimmedUrl.split("://")
                    if (parts.size == 2) {
                        val protocol = parts[0]
                        val hostPort = parts[1]
                        val host = hostPort.takeWhile { it != '/' && it != '?' }
                        
                        // 如果主机部分不包含冒号，在路径前添加默认端口
                        if (!host.contains(":")) {
                            "$protocol://$host:443${hostPort.substring(host.length)}"
                        } else {
                            trimmedUrl
                        }
                    } else {
                        trimmedUrl
                    }
                } else {
                    // 如果URL不包含协议，检查是否包含端口号
                    if (!trimmedUrl.contains(":")) {
                        // 对于不包含协议的URL，添加默认端口
                        "$trimmedUrl:443"
                    } else {
                        trimmedUrl
                    }
                }
            }
            
            val processedUrl = if (serverUrl.contains(",")) {
                // 处理多节点URL
                val urls = serverUrl.split(",").map { processUrlWithPort(it) }
                urls.joinToString(",")
            } else {
                // 处理单个URL
                processUrlWithPort(serverUrl)
            }
            
            Log.d(TAG, (if (serverUrl.contains(",")) "处理后的多节点URL: " else "处理后的单节点URL: ") + processedUrl)
            Log.d(TAG, "Token: ${token.take(10)}...")
            
            // 保存连接信息到全局状态
            GlobalVpnState.currentUrl = serverUrl
            // The raw, unprocessed URL and token are stored before the tunnel starts, so connect()
            // reuses them even when startTunnel below fails.
            GlobalVpnState.currentToken = token
            
            // 从 URL 中提取域名作为后备节点名称
            val fallback = try {
                var t = serverUrl
                val schemeIdx = t.indexOf("://")
                if (schemeIdx >= 0) t = t.substring(schemeIdx + 3)
                val qIdx = t.indexOf('?')
                if (qIdx >= 0) t = t.substring(0, qIdx)
                val portIdx = t.indexOf(':')
                if (portIdx >= 0) t = t.substring(0, portIdx)
                t
            } catch (e: Exception) { "未知节点" }

            // 优先使用已保存的地区名称
            val savedRegionName = getSharedPreferences("VpnServicePrefs", MODE_PRIVATE)
                .getString("current_region_name", null)
            // A name saved by setCurrentNodeDisplayName wins over the host fallback; nothing here
            // clears it, so it stays in place when the server changes.
            if (!savedRegionName.isNullOrEmpty()) {
                GlobalVpnState.currentNode = savedRegionName
                Log.d(TAG, "使用保存的地区名称: $savedRegionName")
            } else {
                GlobalVpnState.currentNode = fallback
                Log.d(TAG, "使用域名作为后备: $fallback")
            }
            Log.d(TAG, "保存连接信息 - 显示节点名: ${GlobalVpnState.currentNode}")
            
            // 使用新的SDK2 API
            Sdk2.setEventListener(AndroidEventListener(this@TProxyService))
            Log.d(TAG, "设置SDK2 EventListener")
            
            Log.d(TAG, "调用SDK2.init()...")
            // The listener is set again before each init and startTunnel. init sits outside the
            // try, so an exception from it leaves this method instead of becoming a returned text.
            Sdk2.init()
            Log.d(TAG, "✅ SDK2.init()成功")
            
            Log.d(TAG, "调用SDK2.startTunnel...")
            try {
                // startTunnel gets the processed URL list, while GlobalVpnState keeps the raw one.
                Sdk2.startTunnel(processedUrl, token)
                Log.d(TAG, "✅ SDK2.startTunnel成功！传递的参数：")
                Log.d(TAG, "参数1 - serverUrl: $processedUrl")
                Log.d(TAG, "参数2 - token: ***")
            } catch (e: Exception) {
                Log.e(TAG, "SDK2.startTunnel失败: ${e.message}")
                notifyError("SDK2.startTunnel失败: ${e.message}")
                return "SDK2.startTunnel失败: ${e.message}"
            }
            
            // 应用当前代理模式（全局模式或自定义规则模式）
            applyCurrentProxyMode()
            
            // Failures inside startService are reported through onError and stopSelf. The SDK
            // tunnel is then stopped and an error returned.
            startService()
            // startService leaves tunFd null both when establish fails and when the native start
            // throws, because stopService resets it, so this single check covers both cases.
            if (tunFd == null) {
                Sdk2.stopTunnel()
                return "启动VPN服务失败"
            }
            return ""
        }

        // Closes the interface and native tunnel first, then stops the Sdk2 tunnel; an exception
        // from either becomes the returned text. stopService also calls stopSelf.
        override fun disconnect(): String {
            Log.d(TAG, "AIDL disconnect called")
            try {
                stopService()
                
                // 停止SDK2隧道
                Log.d(TAG, "调用SDK2.stopTunnel()停止隧道...")
                Sdk2.stopTunnel()
                Log.d(TAG, "✅ SDK2.stopTunnel()调用完成")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to disconnect via AIDL", e)
                return "断开连接失败: ${e.message}"
            }
            return ""
        }

        // Both must hold: tunFd is set before the native start runs, and GlobalVpnState.isRunning
        // is set only after that start succeeds.
        override fun isRunning(): Boolean {
            return tunFd != null && GlobalVpnState.isRunning
        }

        override fun getStats(): LongArray {
            return TProxyGetStats()
        }

        override fun registerCallback(callback: ITProxyCallback) {
            Log.d(TAG, "Registering AIDL callback")
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: ITProxyCallback) {
            Log.d(TAG, "Unregistering AIDL callback")
            callbacks.unregister(callback)
        }

        override fun updateRules(rules: String): String {
            Log.d(TAG, "AIDL updateRules: $rules")
            try {
                // 调用内部的updateRules方法
                this@TProxyService.updateRules(rules)
                Log.d(TAG, "✅ AIDL updateRules调用成功")
            } catch (e: Exception) {
                Log.e(TAG, "AIDL updateRules调用失败", e)
                return "updateRules调用失败: ${e.message}"
            }
            return ""
        }

        // Accepts the JSON without storing it; the node choice is carried by the URL list passed
        // to connectWithParams.
        override fun setNodes(nodesJson: String): String {
            Log.d(TAG, "AIDL setNodes: $nodesJson")
            // SDK2不再支持setNodes，直接使用startTunnel方法
            Log.d(TAG, "SDK2新架构中直接使用startTunnel方法，不再需要setNodes，返回成功")
            return ""
        }

        override fun setSelectedNode(nodeIndex: Long): String {
            Log.d(TAG, "AIDL setSelectedNode: $nodeIndex")
            // SDK2不再支持setSelectedNode，直接使用startTunnel方法
            Log.d(TAG, "SDK2新架构中直接使用startTunnel方法，不再需要setSelectedNode，返回成功")
            // Only the index is known here, so clients receive a generated label, not the saved
            // region name, through onNodeChanged.
            val currentNode = "节点 $nodeIndex"
            notifyNodeChanged(currentNode)
            return ""
        }

        override fun setNodesWithToken(nodesJson: String, token: String): String {
            Log.d(TAG, "AIDL setNodesWithToken: $nodesJson, token: ***")
            // SDK2不再支持setNodesWithToken，直接使用startTunnel方法
            Log.d(TAG, "SDK2新架构中直接使用startTunnel方法，不再需要setNodesWithToken，返回成功")
            return ""
        }

        // Updates the in-memory name at once and persists it with commit, which writes
        // synchronously, so connectWithParams and the notification code see the new name as soon
        // as this returns.
        override fun setCurrentNodeDisplayName(displayName: String) {
            // 设置当前节点的显示名称
            GlobalVpnState.currentNode = displayName
            try {
                getSharedPreferences("VpnServicePrefs", MODE_PRIVATE)
                    .edit().putString("current_region_name", displayName).commit()
            } catch (e: Exception) {
                Log.e(TAG, "保存节点名称到SharedPreferences失败", e)
            }
        }

        // SDK2细粒度规则控制方法
        override fun sdk2EnableRule(): String {
            // The mode flag is written before the Sdk2 call, so it is saved even if enableRule
            // throws, and applyCurrentProxyMode uses it on the next connect. Stored rules go as
            // UTF-8 bytes; with none stored, enableRule gets null.
            Log.d(TAG, "AIDL sdk2EnableRule called")
            try {
                // 保存当前状态为规则模式
                getSharedPreferences("TProxyServicePrefs", MODE_PRIVATE)
                    .edit().putBoolean("is_global_mode", false).apply()
                
                // 获取保存的规则配置
                val rulesPrefs = getSharedPreferences("TProxyServicePrefs", MODE_PRIVATE)
                val savedRules = rulesPrefs.getString("proxy_rules", null)
                
                if (!savedRules.isNullOrEmpty()) {
                    // 转换为字节数组并应用规则
                    val ruleBytes = savedRules.toByteArray(Charsets.UTF_8)
                    Sdk2.enableRule(ruleBytes)
                    Log.d(TAG, "✅ SDK2.enableRule()调用成功，已应用规则配置（长度: ${savedRules.length}）")
                } else {
                    // 如果没有保存的规则，应用空规则（启用规则模式但无自定义规则）
                    Sdk2.enableRule(null)
                    Log.d(TAG, "✅ SDK2.enableRule()调用成功，启用默认规则模式（无自定义规则）")
                }
            } catch (e: Exception) {
                Log.e(TAG, "SDK2.enableRule()调用失败", e)
                return "SDK2.enableRule()调用失败: ${e.message}"
            }
            return ""
        }

        // Mirrors sdk2EnableRule: the flag switches to global mode first, and the stored rules are
        // kept so a later enable reapplies them.
        override fun sdk2DisableRule(): String {
            Log.d(TAG, "AIDL sdk2DisableRule called")
            try {
                // 保存当前状态为全局模式
                getSharedPreferences("TProxyServicePrefs", MODE_PRIVATE)
                    .edit().putBoolean("is_global_mode", true).apply()
                
                Sdk2.disableRule()
                Log.d(TAG, "✅ SDK2.disableRule()调用成功，已切换到全局模式")
            } catch (e: Exception) {
                Log.e(TAG, "SDK2.disableRule()调用失败", e)
                return "SDK2.disableRule()调用失败: ${e.message}"
            }
            return ""
        }
    }

    /**
     * Reposts itself every 1000 ms until stopKeepAlive removes it; startKeepAlive is called from
     * ACTION_CONNECT, and stopKeepAlive from disconnect intents, onRevoke and onDestroy.
     */
    private val keepAliveRunnable: Runnable = object : Runnable {
        override fun run() {
            sendKeepAlive()
            jobHandler.postDelayed(this, 1000) // Send every second
        }
    }
    /**
     * The first check runs at once rather than after the one-second delay.
     */
    private fun startKeepAlive() {
        jobHandler.post(keepAliveRunnable)
    }

    private fun stopKeepAlive() {
        jobHandler.removeCallbacks(keepAliveRunnable)
    }

    /**
     * A RemoteException from one client is logged and the loop moves on to the rest.
     * finishBroadcast sits in finally so the list is released even if something else throws.
     * Each broadcast holds the callbacks lock, so one from another thread waits for it to finish.
     */
    fun notifyConnectionStatusChange(status: Int, message: String) = synchronized(callbacks) {
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0..<count) {
                try {
                    callbacks.getBroadcastItem(i).onConnectionStatusChange(status, message)
                } catch (e: RemoteException) {
                    Log.e(TAG, "Failed to notify connection status change", e)
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }

    /**
     * Uses the same lock, per-client catch and finally as notifyConnectionStatusChange.
     */
    fun notifyConnectionStateChanged(isConnected: Boolean) = synchronized(callbacks) {
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0..<count) {
                try {
                    callbacks.getBroadcastItem(i).onConnectionStateChanged(isConnected)
                } catch (e: RemoteException) {
                    Log.e(TAG, "Failed to notify connection state change", e)
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }
    
    /**
     * Called only from setSelectedNode in the stub.
     */
    private fun notifyNodeChanged(nodeName: String) = synchronized(callbacks) {
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0..<count) {
                try {
                    callbacks.getBroadcastItem(i).onNodeChanged(nodeName)
                } catch (e: RemoteException) {
                    Log.e(TAG, "Failed to notify node change", e)
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }
    
    /**
     * Fed by updateTrafficStatsFromEvents with the current speed values, so clients get the same
     * numbers the notification shows.
     */
    fun notifyTrafficStatsUpdated(uploadedBytes: Long, downloadedBytes: Long) = synchronized(callbacks) {
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0..<count) {
                try {
                    callbacks.getBroadcastItem(i).onTrafficStatsUpdated(uploadedBytes, downloadedBytes)
                } catch (e: RemoteException) {
                    Log.e(TAG, "Failed to notify traffic stats update", e)
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }
    
    /**
     * Used by connect, connectWithParams and startService; with no client registered the broadcast
     * count is 0 and nothing is sent.
     */
    fun notifyError(errorMessage: String) = synchronized(callbacks) {
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0..<count) {
                try {
                    callbacks.getBroadcastItem(i).onError(errorMessage)
                } catch (e: RemoteException) {
                    Log.e(TAG, "Failed to notify error", e)
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }
    
    /**
     * Registers this instance with VpnServiceHelper on every bind as well as in onCreate;
     * onDestroy clears it.
     */
    override fun onBind(intent: Intent): IBinder {
        Log.d(TAG, "onBind: 注册VpnServiceHelper")
        VpnServiceHelper.setInstance(this)
        return binder
    }

    /**
     * The event listener set here is replaced by connectWithParams on each connect.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "TProxyService onCreate")
        
        // 由于使用了新的SDK API，直接初始化SDK相关组件
        Log.d(TAG, "使用新的SDK2 API，支持流量统计")
        Sdk2.setEventListener(AndroidEventListener(this))
        Log.d(TAG, "SDK2 EventListener初始化完成")
        
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "QzVpn:VpnServiceWakeLock"
        )
        // Acquired without a timeout; onDestroy releases it only if it is still held.
        wakeLock?.acquire()
        VpnServiceHelper.setInstance(this)
        connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        networkConnectivityMonitor = NetworkConnectivityMonitor()
    }


    /**
     * Every path except ACTION_DISCONNECT returns START_REDELIVER_INTENT, so the last intent is
     * delivered again if the process is killed; a null intent matches no branch. ACTION_CONNECT
     * here only builds the interface and native tunnel; it does not start the Sdk2 tunnel.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand called with intent: ${intent?.action}")
        
        val action = intent?.action
        when (action) {
            // Locks the same object as connectWithParams, whose @Synchronized method is on the
            // stub, and returns early if an interface exists, so no second one is built.
            ACTION_CONNECT -> synchronized(binder) {
                if (this.tunFd != null) return START_REDELIVER_INTENT
                Log.d("TProxy", "ACTION_CONNECT")
                startService()
                startKeepAlive()
            }

            // The keep-alive is removed before stopService, and both run on the main thread, so
            // the loop cannot rebuild the interface just closed; START_NOT_STICKY keeps the system
            // from restarting the service for this intent.
            ACTION_DISCONNECT -> {
                stopKeepAlive()
                stopService()
                
                // 停止SDK2隧道
                Log.d(TAG, "调用SDK2.stopTunnel()停止隧道...")
                Sdk2.stopTunnel()
                Log.d(TAG, "✅ SDK2.stopTunnel()调用完成")
                
                return START_NOT_STICKY
            }
            
            ACTION_UPDATE_RULES -> {
                val rules = intent!!.getStringExtra(EXTRA_RULES)
                if (rules != null) {
                    updateRules(rules)
                }
            }
            
            ACTION_UPDATE_RULES_FROM_FILE -> {
                updateRulesFromFile()
            }
            
            // setNodes and setSelectedNode below only log; the extras are checked but not
            // otherwise used.
            ACTION_SET_NODES -> {
                val nodesJson = intent!!.getStringExtra(EXTRA_NODES_JSON)
                if (nodesJson != null) {
                    setNodes(nodesJson)
                }
            }
            
            ACTION_SET_SELECTED_NODE -> {
                // -1 is the default when the extra is missing, and such intents are ignored.
                val nodeIndex = intent!!.getLongExtra(EXTRA_NODE_INDEX, -1)
                if (nodeIndex != -1L) {
                    setSelectedNode(nodeIndex)
                }
            }
        }

        return START_REDELIVER_INTENT
    }

    /**
     * Called when the VPN permission is revoked. It tears down the interface, the native tunnel
     * and the SDK tunnel.
     */
    override fun onRevoke() {
        Log.d(TAG, "onRevoke called")
        stopKeepAlive()
        stopService()
        Sdk2.stopTunnel()
        super.onRevoke()
    }

    /**
     * Releases what onCreate took: the keep-alive, the wake lock, the network monitor, the client
     * list and the VpnServiceHelper registration.
     */
    override fun onDestroy() {
        stopKeepAlive()
        if (this.wakeLock != null) {
            if (this.wakeLock!!.isHeld) {
                this.wakeLock!!.release()
            }
            this.wakeLock = null
        }
        stopNetworkConnectivityMonitor()
        callbacks.kill()
        VpnServiceHelper.setInstance(null)
        super.onDestroy()
        Log.d(TAG, "onDestroy called")
    }

    /**
     * Logs the peer and delegates; the result is VpnService.protect's, true when the socket now
     * bypasses the tunnel.
     */
    override fun protect(socket: Socket): Boolean {
        val inetAddress = socket.inetAddress
        val port = socket.port
        Log.d(TAG, "Protecting socket from VPN: $inetAddress:$port")
        return super.protect(socket)
    }

    /**
     * Builds and establishes the interface, then starts the native tunnel on its descriptor with a
     * freshly written config file; the monitor and foreground notification start only after both
     * succeed. On failure tunFd ends up null and notifyError is sent, which connectWithParams
     * checks afterwards.
     */
    private fun startService() {
        Log.d(TAG, "Starting TProxyService")
        
        val builder = Builder()
                .setSession("HevSocks5Tunnel")
                .setBlocking(false)
                .setMtu(1500)
                .addAddress("10.0.0.1", 30)
                .addRoute("0.0.0.0", 0)
                .addDnsServer("8.8.8.8")
        // 排除本应用，避免 VPN 把应用自身的流量也走代理
        try {
            // Excludes this package, so sockets of this app bypass the interface; a missing
            // package is only logged.
            builder.addDisallowedApplication(packageName)
            Log.d(TAG, "Added disallowed application: $packageName")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Error excluding package", e)
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setMetered(false)
        }
        
        // The network active at build time is declared as underlying; the monitor keeps it current
        // afterwards.
        val activeNetwork = connectivityManager?.activeNetwork
        if (activeNetwork != null) {
            builder.setUnderlyingNetworks(arrayOf(activeNetwork))
        }
        
        // establish returns null when the app has not been prepared for VPN or the permission was
        // revoked; the service then stops itself.
        tunFd = builder.establish()
        if (tunFd == null) {
            Log.e(TAG, "Failed to establish VPN interface")
            notifyError("VPN接口建立失败")
            stopSelf()
            return
        }
        
        Log.d(TAG, "VPN interface established successfully")

        val configFile = createConfigFile()

        try {
            Log.d(TAG, "Starting TProxyStartService with config: ${configFile.absolutePath}, fd: ${tunFd!!.fd}")
            // On success GlobalVpnState.isRunning becomes true, which isRunning and the keep-alive
            // check both read.
            TProxyStartService(configFile.absolutePath, tunFd!!.fd)
            GlobalVpnState.isRunning = true
            
            // 注意：不在这里直接设置连接状态为true，连接状态由SDK事件系统控制
            Log.d(TAG, "✅ VPN服务启动成功，连接状态将由SDK事件控制")
        } catch (e: Exception) {
            Log.e(TAG, "Error starting TProxyService", e)
            notifyError("启动VPN服务失败: ${e.message}")
            stopService()
            return
        }
        
        // Monitor network connectivity
        startNetworkConnectivityMonitor()
        // Show in status bar (Android notification style)
        createNotification()
    }

    /**
     * Also runs with tunFd null; then only the monitor, foreground state, isRunning flag and
     * stopSelf are handled. The native stop and the fd close each catch their own exceptions, so
     * the fd is closed and cleared even if the native stop throws.
     */
    internal fun stopService() {
        Log.d(TAG, "stopService called")
        
        stopNetworkConnectivityMonitor()
        
        // Passing true also removes the notification.
        stopForeground(true)
        Log.d(TAG, "Stopped foreground service")
        if (this.tunFd != null) {
            try {
                TProxyStopService()
                Log.d(TAG, "Called TProxyStopService")
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping TProxyStopService", e)
            }
            
            try {
                this.tunFd?.close()
                Log.d(TAG, "Closed tunFd")
            } catch (e: Exception) {
                Log.e(TAG, "Error closing tunFd", e)
            }
            this.tunFd = null
        } else {
            Log.d(TAG, "tunFd is null, skipping TProxyStopService")
        }
        
        // 更新全局状态
        GlobalVpnState.isRunning = false
        
        // 只停止服务，不自动重启
        stopSelf()
        Log.d(TAG, "Called stopSelf")
    }

    /**
     * Keeps the VPN's underlying network set to the network the system reports, or null on loss,
     * which makes the system fall back to its default network. wasNetworkLost is set on a loss
     * while running and cleared on the next available network while running; it only drives the
     * logs.
     */
    inner class NetworkConnectivityMonitor : ConnectivityManager.NetworkCallback() {
        private var wasNetworkLost = false
        
        override fun onAvailable(network: Network) {
            setUnderlyingNetworks(arrayOf(network))
            Log.d(TAG, "Network is now available: $network")
            
            // 如果VPN正在运行，并且之前网络丢失了，清除丢失标记
            if (GlobalVpnState.isRunning && wasNetworkLost) {
                Log.d(TAG, "Network restored after loss - attempting to reconnect WebSocket")
                wasNetworkLost = false
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            setUnderlyingNetworks(arrayOf(network))
            Log.d(TAG, "Network capabilities changed: $network")
        }

        override fun onLost(network: Network) {
            setUnderlyingNetworks(null)
            Log.d(TAG, "Network lost: $network")
            
            // 如果VPN正在运行，记录网络丢失状态
            if (GlobalVpnState.isRunning) {
                Log.d(TAG, "Network lost - marking for WebSocket reconnection when available")
                wasNetworkLost = true
            }
        }
    }

    /**
     * Below Android P the callback only listens; from P on, requestNetwork also asks the system to
     * keep a matching network up. Both are undone by unregisterNetworkCallback.
     */
    private fun startNetworkConnectivityMonitor() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .build()
        try {
            if (!networkConnectivityMonitorStarted) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    connectivityManager?.registerNetworkCallback(request, networkConnectivityMonitor!!)
                } else {
                    connectivityManager?.requestNetwork(request, networkConnectivityMonitor!!)
                }
                networkConnectivityMonitorStarted = true
                Log.d(TAG, "Network connectivity monitor started")
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "Error starting network monitor", e)
        }
    }

    /**
     * If unregister throws, the flag stays true, so a later start does not register the callback
     * again.
     */
    private fun stopNetworkConnectivityMonitor() {
        try {
            if (networkConnectivityMonitorStarted) {
                connectivityManager?.unregisterNetworkCallback(networkConnectivityMonitor!!)
                networkConnectivityMonitorStarted = false
                Log.d(TAG, "Network connectivity monitor stopped")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping network monitor", e)
        }
    }

    /**
     * A null tunFd or a cleared isRunning flag triggers a full startService; if that fails, the
     * next tick a second later tries again.
     */
    private fun sendKeepAlive() {
        try {
            if (tunFd == null || !GlobalVpnState.isRunning) {
                Log.d(TAG, "VPN service not running, attempting to restart")
                startService()
                return
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in keep-alive", e)
        }
    }

    /**
     * Uses id 1, the same as updateNotification, so later updates replace this notification
     * instead of adding one; FOREGROUND_SERVICE_TYPE_MANIFEST uses the types declared in the
     * manifest.
     */
    private fun createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "VPN Service",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel)
        }

        val disconnectIntent = Intent(this, TProxyService::class.java)
        disconnectIntent.setAction(ACTION_DISCONNECT)
        val disconnectPendingIntent = PendingIntent.getService(
            this,
            0,
            disconnectIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 点击通知唤起主界面
        val launchIntent = Intent().setClassName("run.qz.qz_app", "run.qz.qz_app.MainActivity")
        // Request code 0 with an equal intent and FLAG_UPDATE_CURRENT make this builder and
        // updateNotification reuse one PendingIntent.
        val launchPendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 显示节点名（currentNode），若为空显示“正在连接...”
        val nodeDisplay = GlobalVpnState.currentNode
        // An empty currentNode shows the connecting text.
        val displayNode = when {
            nodeDisplay.isNotEmpty() -> nodeDisplay
            else -> "正在连接..."
        }

        // 状态栏只展示当前节点名称，不显示实时速度（速度展示在应用内UI）
        val contentText = "当前节点: ${displayNode}"

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("DriftVPN")
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_baseline_vpn_lock_24)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVibrate(null)
            .setSound(null)
            .setSilent(true)
            .setContentIntent(launchPendingIntent)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
        } else {
            startForeground(1, notification)
        }
        
        Log.d(TAG, "Started foreground service with notification")
    }
    
    /**
      * 更新通知显示实时流量信息
      */
     fun updateNotification(node: String, uploadedBytes: Long, downloadedBytes: Long) {
         // Both values are divided by 1024 with integer division, so 1536 shows as 1 KB/s and
         // anything under 1024 as 0. A saved region name overrides the node passed in, and a
         // failed preference read falls back to it. Reposting with startForeground and id 1
         // replaces the current notification.
         Log.d(TAG, "updateNotification 被调用: 节点=$node, 上传=${uploadedBytes/1024}KB/s, 下载=${downloadedBytes/1024}KB/s")
         
         val displayNode = try {
             val saved = getSharedPreferences("VpnServicePrefs", MODE_PRIVATE)
                 .getString("current_region_name", null)
             if (!saved.isNullOrEmpty()) saved else node
         } catch (_: Exception) { node }

         Log.d(TAG, "更新通知显示 - 传入节点: $node, 显示节点: $displayNode")

         try {
             // 点击通知唤起主界面
             val launchIntent = Intent().setClassName("run.qz.qz_app", "run.qz.qz_app.MainActivity")
             val launchPendingIntent = PendingIntent.getActivity(
                 this,
                 0,
                 launchIntent,
                 PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
             )

             // 通知内容包含当前节点名称与实时速度
            val contentText = "当前节点: $displayNode \n上传: ${uploadedBytes / 1024} KB/s, 下载: ${downloadedBytes / 1024} KB/s"

             val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                 .setContentTitle("DriftVPN")
                 .setContentText(contentText)
                 .setSmallIcon(R.drawable.ic_baseline_vpn_lock_24)
                 .setOngoing(true)
                 .setPriority(NotificationCompat.PRIORITY_LOW)
                 .setVibrate(null)
                 .setSound(null)
                 .setSilent(true)
                 .setContentIntent(launchPendingIntent)
                 .build()

             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                 startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
             } else {
                 startForeground(1, notification)
             }
             
             Log.d(TAG, "Updated notification from external data - Node: $node, Up: ${uploadedBytes/1024} KB/s, Down: ${downloadedBytes/1024} KB/s")
         } catch (e: Exception) {
             Log.e(TAG, "Error updating notification with external data", e)
         }
     }

    /**
     * trimIndent strips the shared leading indent, so the YAML nesting stays relative to the first
     * key. The file in the cache dir is truncated and rewritten on every start.
     */
    private fun createConfigFile(): File {
        val conf = """
        misc:
          task-stack-size: 16384
        tunnel:
          name: tun0
          mtu: 1500
          ipv4: 10.0.0.1
          ipv6: 'fc00::1'
        socks5:
          port: 1081
          address: '127.0.0.1'
          udp: 'udp'
        logging:
          level: debug
        """.trimIndent()

        Log.d(TAG, "Creating config with SOCKS5 server: 127.0.0.1:1081")

        val file = File(this.cacheDir, "hev-socks5-tunnel.yml")
        try {
            file.createNewFile()
            FileOutputStream(file).use { outputStream ->
                outputStream.write(conf.toByteArray())
            }
            Log.d(TAG, "Config file created at: ${file.absolutePath}")
        } catch (e: IOException) {
            Log.e(TAG, "Error creating config file", e)
        }
        return file
    }

    /**
     * Same native call as the stub's getStats, for in-process callers.
     */
    fun getStats(): LongArray {
        return TProxyGetStats()
    }
    
    /**
     * 更新上传速度
     */
    fun updateUploadSpeed(uploadSpeed: Long) {
        // Both speeds start at 0, so the refresh runs unless a negative download value was stored.
        // For example, upload 2048 then download 4096 gives two refreshes: first 2 and 0 KB/s,
        // then 2 and 4 KB/s.
        currentUploadSpeed = uploadSpeed
        if (currentDownloadSpeed >= 0) {
            updateTrafficStatsFromEvents()
        }
    }
    
    /**
     * 更新下载速度
     */
    fun updateDownloadSpeed(downloadSpeed: Long) {
        // Mirror of updateUploadSpeed, gated on the stored upload value.
        currentDownloadSpeed = downloadSpeed
        if (currentUploadSpeed >= 0) {
            updateTrafficStatsFromEvents()
        }
    }
    
    /**
     * 根据事件更新流量统计信息
     */
    private fun updateTrafficStatsFromEvents() {
        // 更新通知显示
        val displayNode = try {
            // Redraws the notification, then broadcasts the same two values to clients; the name
            // lookup prefers the saved region name over GlobalVpnState.currentNode, as
            // updateNotification does.
            val saved = getSharedPreferences("VpnServicePrefs", MODE_PRIVATE)
                .getString("current_region_name", null)
            if (!saved.isNullOrEmpty()) saved else GlobalVpnState.currentNode
        } catch (e: Exception) {
            Log.e(TAG, "读取节点名称失败", e)
            GlobalVpnState.currentNode
        }
        updateNotification(displayNode, currentUploadSpeed, currentDownloadSpeed)
        
        // 同时通过AIDL通知客户端
        notifyTrafficStatsUpdated(currentUploadSpeed, currentDownloadSpeed)
    }

    /**
     * 应用当前代理模式设置
     * 确保全局/规则模式在VPN启动时正确应用
     */
    private fun applyCurrentProxyMode() {
        // Called by connectWithParams after startTunnel and before the interface is built. A
        // missing flag means rule mode, the same default updateRules uses; the branches match
        // sdk2DisableRule and sdk2EnableRule without rewriting the flag. Errors are only logged,
        // so a connect goes on without the mode applied.
        try {
            val sharedPrefs = getSharedPreferences("TProxyServicePrefs", MODE_PRIVATE)
            val isGlobalMode = sharedPrefs.getBoolean("is_global_mode", false) // 默认为自定义规则模式
            
            Log.d(TAG, "应用代理模式设置: ${if (isGlobalMode) "全局模式" else "规则模式"}")
            
            if (isGlobalMode) {
                Sdk2.disableRule()
                Log.d(TAG, "SDK2已禁用规则（全局模式）")
            } else {
                // 获取保存的规则配置
                val savedRules = sharedPrefs.getString("proxy_rules", null)
                if (!savedRules.isNullOrEmpty()) {
                    val ruleBytes = savedRules.toByteArray(Charsets.UTF_8)
                    Sdk2.enableRule(ruleBytes)
                    Log.d(TAG, "SDK2已启用规则（规则模式），规则长度: ${savedRules.length}")
                } else {
                    // 如果没有保存的规则，启用空规则
                    Sdk2.enableRule(null)
                    Log.d(TAG, "SDK2已启用默认规则模式（无自定义规则）")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "应用代理模式设置失败", e)
        }
    }

     /**
     * 更新规则
     */
    private fun updateRules(rules: String) {
        // Stores the text first. It reaches Sdk2 at once only in rule mode; otherwise it waits for
        // the next sdk2EnableRule or connect. apply writes asynchronously, but the read below sees
        // the in-memory copy.
        try {
            Log.d(TAG, "开始更新规则，长度: ${rules.length}")
            
            // 保存规则到 SharedPreferences
            val sharedPrefs = getSharedPreferences("TProxyServicePrefs", MODE_PRIVATE)
            sharedPrefs.edit().putString("proxy_rules", rules).apply()
            Log.d(TAG, "规则已保存到SharedPreferences，长度: ${rules.length}")
            
            // 检查当前是否为规则模式，如果是则立即应用新规则
            val isGlobalMode = sharedPrefs.getBoolean("is_global_mode", false)
            if (!isGlobalMode) {
                Log.d(TAG, "当前为规则模式，立即应用新规则")
                val ruleBytes = rules.toByteArray(Charsets.UTF_8)
                Sdk2.enableRule(ruleBytes)
                Log.d(TAG, "SDK2规则更新成功")
            } else {
                Log.d(TAG, "当前为全局模式，仅保存规则不应用")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update rules", e)
        }
    }
    
        /**
     * 从SharedPreferences读取大规则并应用到SDK2
     */
    private fun updateRulesFromFile() {
        // Moves the text left under pending_rules in VpnServicePrefs into proxy_rules, applies it
        // in rule mode, then removes the pending key, so a repeated intent finds nothing and only
        // warns. If enableRule throws, the removal is skipped and the pending text stays.
        // MODE_MULTI_PROCESS makes the read reload a file written by another process.
        try {
            Log.d(TAG, "从SharedPreferences读取大规则")
            
            // 从VpnServicePrefs读取大规则
            val vpnPrefs = getSharedPreferences("VpnServicePrefs", MODE_MULTI_PROCESS)
            val rules = vpnPrefs.getString("pending_rules", null)
            
            if (rules != null) {
                Log.d(TAG, "读取到大规则，长度: ${rules.length}")
                
                // 将大规则保存到 TProxyServicePrefs
                val tProxyPrefs = getSharedPreferences("TProxyServicePrefs", MODE_PRIVATE)
                tProxyPrefs.edit().putString("proxy_rules", rules).apply()
                Log.d(TAG, "大规则已保存到TProxyServicePrefs")
                
                // 检查当前代理模式
                val isGlobalMode = tProxyPrefs.getBoolean("is_global_mode", false)
                if (!isGlobalMode) {
                    Log.d(TAG, "当前为规则模式，立即应用大规则")
                    val ruleBytes = rules.toByteArray(Charsets.UTF_8)
                    Sdk2.enableRule(ruleBytes)
                    Log.d(TAG, "SDK2大规则更新成功")
                } else {
                    Log.d(TAG, "当前为全局模式，仅保存大规则不应用")
                }
                
                // 清除临时标记
                vpnPrefs.edit().remove("pending_rules").apply()
                Log.d(TAG, "已清除pending_rules")
            } else {
                Log.w(TAG, "没有找到pending_rules")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update rules from file", e)
        }
    }
    
    /**
     * 设置节点列表（SDK2中已不再需要）
     */
    private fun setNodes(nodesJson: String) {
        Log.d(TAG, "SDK2新架构中直接使用startTunnel方法，不再需要setNodes")
    }
    
    /**
     * 设置选中的节点（SDK2中已不再需要）
     */
    private fun setSelectedNode(index: Long) {
        Log.d(TAG, "SDK2新架构中直接使用startTunnel方法，不再需要setSelectedNode")
    }
}
