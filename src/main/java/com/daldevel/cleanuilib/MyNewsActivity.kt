/*
 * Shows a titled page whose content area is filled by an ad template loaded through Libs, using
 * the CLEAN_FINISH_POSID position id.
 */
package com.daldevel.cleanuilib

import android.os.Bundle
import com.daldevel.commonlib.Constants
import com.sant.libs.Libs

/**
 * 资讯页，内容为信息流广告
 */
class MyNewsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_news)
        setupTitleBar(findViewById(R.id.cleanuilib_title_bar), getString(R.string.news_title))
        Libs.obtain(this).loadTemplateAdvert(findViewById(R.id.my_news_adcontiner), Constants.CLEAN_FINISH_POSID)
    }
}
