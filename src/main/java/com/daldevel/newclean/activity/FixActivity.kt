/*
 * Shows a single fix item; tapping it opens the system overlay-permission screen.
 */
package com.daldevel.newclean.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.daldevel.cleanuilib.BaseActivity
import com.daldevel.newclean.R

/**
 * 安全修复：打开悬浮窗权限(清理悬浮球需要)
 */
class FixActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fix)
        setupTitleBar(findViewById(R.id.cleanuilib_title_bar), getString(R.string.fix_safety))
        setupItem(findViewById(R.id.fix_item_ball), R.mipmap.ic_qingliqiu23e7, getString(R.string.clean_ball), getString(R.string.need_ball_permission)) {
            // The package: URI makes the settings screen open on this app rather than on the full
            // app list.
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
    }
}
