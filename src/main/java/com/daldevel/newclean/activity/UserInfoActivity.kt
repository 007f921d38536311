/*
 * Shows user profile fields that start passes as Intent extras, with the avatar loaded from a URL
 * and cropped to a circle. Logging out posts code 0 on EventBus, addressed to MineFragment's class
 * name, and closes the page. The page itself changes no stored data.
 */
package com.daldevel.newclean.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daldevel.cleanuilib.BaseActivity
import com.daldevel.commonlib.EventbusMsg
import com.daldevel.newclean.R
import com.daldevel.newclean.fragment.MineFragment
import org.greenrobot.eventbus.EventBus

/**
 * 微信用户信息，可退出登录
 */
class UserInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setupTitleBar(findViewById(R.id.cleanuilib_title_bar), getString(R.string.user_info))
        Glide.with(this).load(intent.getStringExtra("headimgurl")).circleCrop()
            .placeholder(R.mipmap.ic_yonhutouxian345).into(findViewById<ImageView>(R.id.user_info_icon))
        // A missing extra sets null text, which a TextView shows as empty.
        findViewById<TextView>(R.id.user_info_name).text = intent.getStringExtra("nickname")
        findViewById<TextView>(R.id.user_info_sex).text = intent.getStringExtra("sex")
        findViewById<TextView>(R.id.user_info_city).text = intent.getStringExtra("city")
        findViewById<View>(R.id.user_info_logout).setOnClickListener {
            EventBus.getDefault().post(EventbusMsg(0, MineFragment::class.java.name))
            finish()
        }
    }

    companion object {
        /**
         * Every field may be null; each one is put as a string extra under its own name.
         */
        fun start(context: Context, nickname: String?, headimgurl: String?, sex: String?, city: String?) {
            context.startActivity(Intent(context, UserInfoActivity::class.java).putExtra("nickname", nickname)
                .putExtra("headimgurl", headimgurl).putExtra("sex", sex).putExtra("city", city))
        }
    }
}
