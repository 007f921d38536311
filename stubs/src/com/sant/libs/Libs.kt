// Stand-in for the ad SDK (com.sant.libs): keeps the ids it is given, fills no ad, and closes
// every launched video at once as not played.
package com.sant.libs

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

class Libs private constructor() : ILibs {
    var sdkIds: Map<ILibs.SdkType, String> = emptyMap()
        private set
    var appName = ""
        private set

    override fun initSdks(ids: Map<ILibs.SdkType, String>, appName: String) {
        sdkIds = ids
        this.appName = appName
    }

    override fun doSyncLimits() {
        Log.i(TAG, "limits: every non-empty code id is allowed")
    }

    override fun isLimitsAllow(viewContext: Context?, codeId: String) = codeId.isNotEmpty()

    override fun loadTemplateAdvert(container: ViewGroup?, posId: String, onShow: (() -> Unit)?) {
        Log.i(TAG, "no template ad fills $posId")
    }

    override fun preloadInspireVideo(posId: String, onLoaded: (() -> Unit)?) {
        Log.i(TAG, "no video preloads for $posId")
    }

    override fun launchInspireVideo(activity: Activity, posId: String, isReward: Boolean, playToEnd: Boolean, onClose: (Boolean, Boolean) -> Unit) {
        onClose(false, false)
    }

    override fun launchFullscreenVideo(activity: Activity, posId: String, onShow: (() -> Unit)?, onFinish: (Boolean) -> Unit) {
        onFinish(false)
    }

    companion object {
        private const val TAG = "Libs"
        private val instance = Libs()

        fun obtain(context: Context) = instance
    }
}
