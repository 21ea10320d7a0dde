/*
 * Forwards SDK2 log lines to the Android debug log, using "GOSDK2" and an empty message for nulls.
 */
package hev.htproxy

import android.util.Log

import sdk2.Logger

class AndroidLogger : Logger {
    override fun log(tag: String?, msg: String?) {
        Log.d(tag ?: "GOSDK2", msg ?: "")
    }
}
