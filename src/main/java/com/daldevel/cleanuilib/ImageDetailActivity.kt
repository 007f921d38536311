/*
 * Runs the WeChat detail screen with its own title, with scan pointed at the image scan, which
 * groups image files by folder across all external storage.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.content.Intent
import com.daldevel.clean.CleanManager
import com.daldevel.clean.ScanListener

/**
 * 图片清理，与微信清理相同，扫描的是图片
 */
class ImageDetailActivity : WechatDetailActivity() {
    override val titleRes = R.string.image_clean_text

    override fun scan(listener: ScanListener) = CleanManager.getInstance(this).scanImages(listener)

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ImageDetailActivity::class.java))
        }
    }
}
