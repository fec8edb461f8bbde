/*
 * Stores the account's port list in a private SharedPreferences file named session. It is reached
 * through one process-wide instance built on the application Context.
 */
package com.taltator.flitrack.vts.extra

import android.content.Context

/** The signed-in account's session, kept in the app's SharedPreferences. */
class SessionHelper private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /** Comma-separated port names configured for the account, e.g. "IGNITION,AC,GPS". */
    var portInfo: String
        get() = prefs.getString(PORT_INFO, "") ?: ""
        set(value) = prefs.edit().putString(PORT_INFO, value).apply()

    companion object {
        private const val PORT_INFO = "port_info"
        private var instance: SessionHelper? = null

        fun getInstance(context: Context): SessionHelper =
            instance ?: SessionHelper(context.applicationContext).also { instance = it }
    }
}
