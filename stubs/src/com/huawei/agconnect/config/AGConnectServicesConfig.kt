// Stand-in for Huawei AppGallery Connect's config reader: reads a "/"-separated path out of the
// app's assets/agconnect-services.json.
package com.huawei.agconnect.config

import android.content.Context
import org.json.JSONObject

class AGConnectServicesConfig private constructor(private val json: JSONObject) {
    fun getString(path: String): String? {
        var node: JSONObject? = json
        val keys = path.split("/")
        keys.dropLast(1).forEach { node = node?.optJSONObject(it) }
        return node?.optString(keys.last(), null)
    }

    companion object {
        fun fromContext(context: Context) = AGConnectServicesConfig(
            JSONObject(context.assets.open("agconnect-services.json").bufferedReader().use { it.readText() }))
    }
}
