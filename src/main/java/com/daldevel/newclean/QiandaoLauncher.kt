/*
 * Builds the sign-in page URL from the stored user, the device identifiers and the app version
 * code. It then either opens that URL in WebActivity or posts it through EventBus.
 */
package com.daldevel.newclean

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.daldevel.commonlib.Constants
import com.daldevel.commonlib.EventbusMsg
import com.daldevel.commonlib.SharedPreferenceHelper
import com.daldevel.commonlib.WebActivity
import com.yzytmac.wxlogin.UserEntity
import org.greenrobot.eventbus.EventBus

/**
 * The lint suppression covers the getDeviceId call, which needs the phone-state permission.
 */
@SuppressLint("MissingPermission")
fun openQiandao(context: Context, fullScreen: Boolean, postEvent: Boolean = false) {
    val userJson = SharedPreferenceHelper.getUserJson()
    // getUserJson never returns null for a missing entry, so this branch also runs for logged-out
    // users. For empty input Gson returns null, which makes isLogin false.
    if (userJson != null) {

        val userEntity = Gson().fromJson(userJson, UserEntity::class.java)
        val isLogin = userEntity != null
        val aid = Settings.System.getString(context.contentResolver, Settings.System.ANDROID_ID)
        var imei: String? = null
        // From Android 10 on, apps cannot read the hardware device ID, so the ANDROID_ID is reused
        // as imei.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = aid
        } else {
            val tm = context
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            imei = tm.deviceId
        }
        val packageManager = context.packageManager
        val packInfo = packageManager.getPackageInfo(context.packageName, 0)
        val versionCode = packInfo.versionCode
        // Only the nickname and the avatar URL are percent-encoded; every other value is appended
        // as is.
        val url =
            "http://www.cleaner.example/qiandao/index.html?" +
                    "is_login=" + isLogin +
                    "&username=" + Uri.encode(userEntity?.nickname) +
                    "&userImg=" + Uri.encode(userEntity?.headimgurl) +
                    "&openid=" + userEntity?.openid +
                    "&aid=" + aid +
                    "&product=" + Constants.PRODUCT +
                    "&version=" + versionCode +
                    "&imei=" + imei +
                    "&cp=" + "BF001"
        // When postEvent is true, the URL goes to the EventbusMsg subscriber with code 4 instead
        // of starting WebActivity, and fullScreen is ignored.
        if (postEvent) {
            EventBus.getDefault().post(EventbusMsg(4, WebActivity::class.java.name, url))
        } else {
            WebActivity.start(
                context,
                url,
                MyJavascriptInterface(),
                fullScreen
            )
        }

    }
}
