/*
 * Application subclass that, when the process starts, stores itself in a static field and then
 * sets up, in order, preferences, stats reporting, the ad SDKs, the push client and Leto. The ad
 * SDKs get the ids that Constants holds for the current build flavor.
 */
package com.daldevel.commonlib

import android.app.Application
import com.ledong.lib.leto.Leto
import com.sant.libs.ILibs
import com.sant.libs.Libs
import com.daldevel.stkjplus.StatsReporter
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.ups.UPSRegisterCallback
import com.vivo.push.ups.UPSTurnCallback
import com.vivo.push.ups.VUpsManager

class CleanApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading CleanApplication.instance before this line runs throws
        // UninitializedPropertyAccessException.
        instance = this

        SharedPreferenceHelper.initial(this)

        StatsReporter.init(this, true)

        // This is the first read of Constants here, which runs its init block, so the map gets the
        // flavor-specific TT_ID and GDT_ID rather than the property initializers.
        Libs.obtain(this).initSdks(mapOf(ILibs.SdkType.TT to Constants.TT_ID, ILibs.SdkType.GDT to Constants.GDT_ID), Constants.TT_ID_NAME)
        Libs.obtain(this).doSyncLimits()
        initPush()
        Leto.init(this)
    }

    /**
     * initialize runs before turnOnPush and registerToken. Every listener and callback is an empty
     * lambda, so success or failure of enabling push and registering the token is not observed.
     */
    private fun initPush() {
        PushClient.getInstance(applicationContext).initialize()
        PushClient.getInstance(applicationContext).turnOnPush(IPushActionListener { })
        VUpsManager.getInstance().turnOnPush(applicationContext, UPSTurnCallback { })
        VUpsManager.getInstance().registerToken(

                applicationContext,

                resources.getString(R.string.VIVO_PUSH_APPID),

                resources.getString(R.string.VIVO_PUSH_APPKEY),

                resources.getString(R.string.VIVO_PUSH_APPSECRET),

                UPSRegisterCallback { }
        )
    }

    companion object {
        lateinit var instance: CleanApplication
    }
}
