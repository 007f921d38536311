// Stand-in for vivo push (com.vivo.push): there is no push service here, so turning push on fails.
package com.vivo.push

import android.content.Context

class PushClient private constructor() {
    fun initialize() {}

    fun turnOnPush(listener: IPushActionListener) {
        // Always fails; vivo's own client reports 0 on success.
        listener.onStateChanged(NO_PUSH_SERVICE)
    }

    companion object {
        const val NO_PUSH_SERVICE = -1
        private val instance = PushClient()

        fun getInstance(context: Context) = instance
    }
}
