/*
 * Keeps one mutable, nullable Activity reference shared across the whole process.
 */
package run.qz.vpn_service

import android.app.Activity

object ActivityManager {
    var currentActivity: Activity? = null
}
