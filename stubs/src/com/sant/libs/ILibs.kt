// Stand-in for the ad SDK (com.sant.libs): no ad server is reachable here, so no ad ever fills.
package com.sant.libs

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

interface ILibs {
    enum class SdkType { TT, GDT }

    fun initSdks(ids: Map<SdkType, String>, appName: String)

    fun doSyncLimits()

    /** A code id is allowed when the flavor gives one; an empty id is refused. */
    fun isLimitsAllow(viewContext: Context?, codeId: String): Boolean

    fun loadTemplateAdvert(container: ViewGroup?, posId: String, onShow: (() -> Unit)? = null)

    fun preloadInspireVideo(posId: String, onLoaded: (() -> Unit)? = null)

    fun launchInspireVideo(activity: Activity, posId: String, isReward: Boolean, playToEnd: Boolean, onClose: (Boolean, Boolean) -> Unit)

    fun launchFullscreenVideo(activity: Activity, posId: String, onShow: (() -> Unit)? = null, onFinish: (Boolean) -> Unit)
}
