/*
 * Hosts two tab fragments in one container and switches tabs by showing one fragment and hiding
 * the other, so both keep their state. On first launch it records a first-launch time. It also
 * starts push-token handling on the IO dispatcher. While alive it listens on EventBus, and a
 * code-0 message addressed to this class calls openQiandao.
 */
package com.daldevel.newclean.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.daldevel.cleanuilib.BaseActivity
import com.daldevel.commonlib.EventbusMsg
import com.daldevel.commonlib.SharedPreferenceHelper
import com.daldevel.newclean.PushUtils
import com.daldevel.newclean.R
import com.daldevel.newclean.fragment.CleanFragment
import com.daldevel.newclean.fragment.MineFragment
import com.daldevel.newclean.openQiandao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页，清理和我的两个标签
 */
class MainActivity : BaseActivity() {
    private lateinit var cleanFragment: Fragment
    private lateinit var mineFragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        // 首次启动时间，我的页面按它计算天数
        if (SharedPreferenceHelper.getFirstTime() == 0L) {
            SharedPreferenceHelper.putFirstTime()
        }
        // 重建时FragmentManager已恢复两个标签
        cleanFragment = supportFragmentManager.findFragmentByTag("clean") ?: CleanFragment()
        mineFragment = supportFragmentManager.findFragmentByTag("mine") ?: MineFragment()
        // Only a fresh start adds the fragments, with mine hidden so clean is shown first; on
        // recreation the tags looked up above already point at the restored fragments, and adding
        // them again would stack duplicates.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, cleanFragment, "clean")
                .add(R.id.main_container, mineFragment, "mine")
                .hide(mineFragment)
                .commit()
        }
        findViewById<View>(R.id.main_tab_clean).setOnClickListener { showTab(cleanFragment, mineFragment) }
        findViewById<View>(R.id.main_tab_mine).setOnClickListener { showTab(mineFragment, cleanFragment) }
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs off the main thread inside lifecycleScope.
            PushUtils.handleHMToken(this@MainActivity)
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches the activity while it is being
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun showTab(show: Fragment, hide: Fragment) {
        supportFragmentManager.beginTransaction().show(show).hide(hide).commit()
    }

    // 清理完成页的视频红包
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventbusMsg) {
        if (msg.code == 0 && msg.receiverName == this::class.java.name) {
            openQiandao(this, false)
        }
    }
}
