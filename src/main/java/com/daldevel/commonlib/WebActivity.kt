/*
 * Hosts a WebView for a given URL, optionally full screen, with JavaScript on and an object
 * exposed to pages as "android". That object comes from a static field that start sets just before
 * launching, so the activity uses whatever start was given last. While alive, the activity listens
 * on EventBus. A code-4 message addressed to this class name makes it load the URL in the
 * message's data.
 */
package com.daldevel.commonlib

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 网页，开启JavaScript并注入jsInterface
 */
class WebActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("fullScreen", false)) {
            // These flags are set before setContentView.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        jsInterface?.let { webView.addJavascriptInterface(it, "android") }
        setContentView(webView)
        // A missing url extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // 登录后重新加载页面(code 4)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventbusMsg) {
        // receiverName must equal this class's full name and data carries the URL; messages for
        // other receivers, or without data, are ignored.
        if (msg.code == 4 && msg.receiverName == this::class.java.name && msg.data != null) {
            webView.loadUrl(msg.data)
        }
    }

    companion object {
        // The interface object can't travel in the Intent, so it is handed over here.
        private var jsInterface: Any? = null

        fun start(context: Context, url: String, jsInterface: Any?, fullScreen: Boolean) {
            this.jsInterface = jsInterface
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("fullScreen", fullScreen))
        }
    }
}
