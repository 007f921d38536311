/*
 * Shows a switch bound to the show-wifi preference: it starts from the stored value, and every
 * toggle writes the new value at once.
 */
package com.daldevel.newclean.activity

import android.os.Bundle
import android.widget.Switch
import com.daldevel.cleanuilib.BaseActivity
import com.daldevel.commonlib.SharedPreferenceHelper
import com.daldevel.newclean.R

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setupTitleBar(findViewById(R.id.cleanuilib_title_bar), getString(R.string.setting_text))
        findViewById<Switch>(R.id.setting_show_wifi).apply {
            isChecked = SharedPreferenceHelper.getShowWifi()
            // The listener is set after isChecked, so the initial assignment writes nothing back.
            setOnCheckedChangeListener { _, checked -> SharedPreferenceHelper.putShowWifi(checked) }
        }
    }
}
