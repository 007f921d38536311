/*
 * Fetches an HMS push token and reports it, together with the device's ANDROID_ID, through
 * HttpUtils.
 */
package com.daldevel.newclean

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.daldevel.commonlib.CleanApplication
import com.daldevel.commonlib.HttpUtils

object PushUtils {

    // Fetches the HMS push token and reports it to the server
    suspend fun handleHMToken(context: Context) {
        // Any failure from reading the config, from getting the token or from the report itself is
        // printed and swallowed here.
        try {
            val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
            val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
            if (!TextUtils.isEmpty(token)) {
                reportPushId(token, "HW")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun reportPushId(pushId: String, platform: String) {
        val aid = Settings.System.getString(CleanApplication.instance.contentResolver, Settings.System.ANDROID_ID)
        val apiService = HttpUtils.getApiService()
        // await suspends until the call completes and throws on network errors or non-2xx replies,
        // so a caller other than handleHMToken must catch these itself.
        apiService.reportPushId("BF001", pushId, aid, platform).await()
    }
}
