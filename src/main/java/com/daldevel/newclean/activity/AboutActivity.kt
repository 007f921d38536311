/*
 * Shows a titled about page with the app's version name, read from the package manager for its own
 * package and formatted into version_text.
 */
package com.daldevel.newclean.activity

import android.os.Bundle
import android.widget.TextView
import com.daldevel.cleanuilib.BaseActivity
import com.daldevel.newclean.R

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setupTitleBar(findViewById(R.id.cleanuilib_title_bar), getString(R.string.about))
        findViewById<TextView>(R.id.about_version).text =
            getString(R.string.version_text, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
