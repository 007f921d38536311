/*
 * Gives web pages a login call, which posts code 1 on EventBus addressed to MineFragment's class
 * name.
 */
package com.daldevel.newclean

import android.webkit.JavascriptInterface
import com.daldevel.commonlib.EventbusMsg
import com.daldevel.newclean.fragment.MineFragment
import org.greenrobot.eventbus.EventBus

/**
 * 签到页面调用的接口
 */
class MyJavascriptInterface {
    // 页面要求先登录
    @JavascriptInterface
    fun login() {
        EventBus.getDefault().post(EventbusMsg(1, MineFragment::class.java.name))
    }
}
