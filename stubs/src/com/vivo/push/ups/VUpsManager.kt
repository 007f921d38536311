// Stand-in for vivo push (com.vivo.push.ups): there is no push service here, so turning push on
// and registering a token fail.
package com.vivo.push.ups

import android.content.Context
import com.vivo.push.PushClient

fun interface UPSTurnCallback {
    fun onResult(code: Int)
}

fun interface UPSRegisterCallback {
    fun onResult(token: String?)
}

class VUpsManager private constructor() {
    fun turnOnPush(context: Context, callback: UPSTurnCallback) {
        callback.onResult(PushClient.NO_PUSH_SERVICE)
    }

    fun registerToken(context: Context, appId: String, appKey: String, appSecret: String, callback: UPSRegisterCallback) {
        callback.onResult(null)
    }

    companion object {
        private val instance = VUpsManager()

        fun getInstance() = instance
    }
}
