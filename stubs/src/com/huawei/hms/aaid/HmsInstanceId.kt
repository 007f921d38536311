// Stand-in for Huawei push's HmsInstanceId: a token made for this install and app id, with no
// Huawei server to ask.
package com.huawei.hms.aaid

import android.content.Context
import java.util.UUID

class HmsInstanceId private constructor(private val context: Context) {
    /**
     * Never throws or blocks, unlike HMS, whose getToken asks Huawei's server.
     */
    fun getToken(appId: String?, scope: String): String {
        val prefs = context.getSharedPreferences("hms_instance", Context.MODE_PRIVATE)
        val installId = prefs.getString("install_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("install_id", it).apply() }
        return UUID.nameUUIDFromBytes("$appId/$scope/$installId".toByteArray()).toString()
    }

    companion object {
        fun getInstance(context: Context) = HmsInstanceId(context.applicationContext)
    }
}
