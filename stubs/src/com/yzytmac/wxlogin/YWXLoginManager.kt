// Stand-in for the WeChat sign-in library (com.yzytmac.wxlogin): WeChat can't sign in here, so a
// login answers (null, null), not signed in, unless a test's own call set the user to answer.
package com.yzytmac.wxlogin

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson

object YWXLoginManager {
    /** Only a test sets this: the user the next logins answer with. */
    var answerUser: UserEntity? = null

    fun init(context: Context, appId: String, secret: String): Boolean = try {
        context.packageManager.getPackageInfo("com.tencent.mm", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun login(callback: (String?, UserEntity?) -> Unit) {
        val user = answerUser
        callback(user?.let { Gson().toJson(it) }, user)
    }
}
