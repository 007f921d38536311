/*
 * Builds the profile screen: an avatar, a count of days since first launch and a list of menu
 * rows, each wired through setupItem. The stored user JSON in SharedPreferenceHelper is the
 * lasting login state. updateViews reads it, the login callback writes it and a code 0 event
 * clears it. The fields user, loggedIn and pendingLogin are shared by onEvent, updateViews and the
 * avatar click handler. Events arrive only between onCreateView and onDestroyView, and updateViews
 * needs the view, so it runs from onActivityCreated.
 */
package com.daldevel.newclean.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.sant.libs.Libs
import com.daldevel.commonlib.Constants
import com.daldevel.commonlib.EventbusMsg
import com.daldevel.commonlib.HttpUtils
import com.daldevel.commonlib.SharedPreferenceHelper
import com.daldevel.newclean.openQiandao
import com.daldevel.newclean.R
import com.daldevel.newclean.activity.AboutActivity
import com.daldevel.newclean.activity.FixActivity
import com.daldevel.newclean.activity.SettingActivity
import com.daldevel.newclean.activity.UserInfoActivity
import com.yzytmac.wxlogin.UserEntity
import com.yzytmac.wxlogin.YWXLoginManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment() {

    /**
     * This holds the user restored from storage or returned by login. While it is null, tapping
     * the avatar starts login instead of opening UserInfoActivity.
     */
    private var user: UserEntity? = null
    private var loggedIn: Boolean = false
    /**
     * A code 0 event clears this flag. A code 1 event sets it; after a successful login it opens
     * the sign-in screen with its last argument true, then clears the flag.
     */
    private var pendingLogin: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here and unregistration in onDestroyView tie event delivery to the view's
        // lifetime, so the requireView calls in onEvent find a view.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_mine_layout, null)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventbusMsg) {
        // Only messages whose receiverName equals this class's full name are handled; all others
        // are ignored.
        if (msg.receiverName == this::class.java.name) {
            val code = msg.code
            // Code 0 logs out: clearing the stored JSON stops updateViews from restoring the user,
            // and updateViews then puts back the default icon.
            if (code == 0) {
                user = null
                loggedIn = false
                SharedPreferenceHelper.putUserJson("")
                updateViews()
            } else if (code == 1) {
                Toast.makeText(context, getString(R.string.login_first), Toast.LENGTH_SHORT).show()
                pendingLogin = true
                requireView().findViewById<ImageView>(R.id.mine_fragment_icon).performClick()
            }
        }
    }

    /**
     * The day count uses integer division, so a first launch 36 hours ago gives 129600000 / 1000 /
     * 3600 / 24 = 1, plus 1 = 2.
     */
    private fun updateViews() {
        // Days since first launch, counting the first day as 1
        val dayCount = (System.currentTimeMillis() - SharedPreferenceHelper.getFirstTime()) / 1000 / 3600 / 24 + 1
        // The icon is reset first so an old avatar does not stay after logout; Glide replaces it
        // when a user is stored.
        requireView().findViewById<ImageView>(R.id.mine_fragment_icon)
            .setImageResource(R.mipmap.ic_yonhutouxian345)

        val userJson = SharedPreferenceHelper.getUserJson()
        val userEntity = Gson().fromJson(userJson, UserEntity::class.java)
        // When parsing yields null, user and loggedIn keep their current values.
        if (userEntity != null) {
            loggedIn = true
            user = userEntity
            Glide.with(hostContext())
                .load(userEntity.headimgurl)
                .circleCrop()
                .placeholder(R.mipmap.ic_yonhutouxian345)
                .into(requireView().findViewById<ImageView>(R.id.mine_fragment_icon))
        }

        // The count is shown as 0 if the first-launch time lies far enough ahead of the system
        // clock to make it negative.
        requireView().findViewById<TextView>(R.id.mine_fragment_day_count).text =
            getString(R.string.some_days, if (dayCount < 0) 0L else dayCount)

        // Qiandao (Sign-in) item
        if (Libs.obtain(hostContext()).isLimitsAllow(null, Constants.QIANDAO_YD)) {
            // This row is set up only when the QIANDAO_YD limit allows it; otherwise it stays as
            // the layout defines it.
            setupItem(requireView().findViewById(R.id.mine_fragment_item_qiandao), R.mipmap.ic_qiandaosw2,
                getString(R.string.sign_get_money)) {
                openQiandao(hostContext(), false, false)
            }
        }

        // The fix row is always set up, and only its visibility depends on the limit.
        val fixBallVisible = if (Libs.obtain(hostContext()).isLimitsAllow(null, Constants.FIX_BALL_YD)) View.VISIBLE else View.GONE
        setupItem(requireView().findViewById(R.id.mine_fragment_item_fix), R.mipmap.ic_anquanxiufu1454,
            getString(R.string.fix_safety), visibility = fixBallVisible) {
            startActivity(Intent(hostContext(), FixActivity::class.java))
        }

        // The video row is always hidden and its click does nothing.
        setupItem(requireView().findViewById(R.id.mine_fragment_item_video), R.mipmap.ic_xuanfudesk1,
            getString(R.string.watch_video_get_redpack), visibility = View.GONE,
            onClickListener = { })

        setupItem(requireView().findViewById(R.id.mine_fragment_item_about), R.mipmap.ic_guanyu152,
            getString(R.string.about)) {
            startActivity(Intent(hostContext(), AboutActivity::class.java))
        }

        setupItem(requireView().findViewById(R.id.mine_fragment_item_setting), R.mipmap.ic_shezhid52,
            getString(R.string.setting_text)) {
            startActivity(Intent(hostContext(), SettingActivity::class.java))
        }

        // Login
        if (Libs.obtain(hostContext()).isLimitsAllow(null, Constants.LOGIN_YD)) {
            requireView().findViewById<ImageView>(R.id.mine_fragment_icon).setOnClickListener {
                // A logged-in user's tap opens UserInfoActivity with the stored profile fields.
                if (user == null) {
                    // Initialize and login
                    if (YWXLoginManager.init(requireContext(), Constants.WX_APP_ID, Constants.WX_APP_SECRET)) {
                        YWXLoginManager.login { json, loginUser ->
                            if (loginUser != null) {
                                user = loginUser
                                loggedIn = true
                                // The raw JSON is saved so that updateViews can rebuild the user
                                // later.
                                SharedPreferenceHelper.putUserJson(json)
                                // Avatar loading and the server call run on the main dispatcher in
                                // lifecycleScope, which is cancelled when the lifecycle is
                                // destroyed.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    try {
                                        Glide.with(hostContext())
                                            .load(loginUser.headimgurl)
                                            .circleCrop()
                                            .placeholder(R.mipmap.ic_yonhutouxian345)
                                            .into(requireView().findViewById<ImageView>(R.id.mine_fragment_icon))

                                        val openid = user?.openid
                                        if (openid != null) {
                                            val deviceId = Settings.System.getString(hostContext().contentResolver, Settings.Secure.ANDROID_ID)
                                            // await suspends until the request finishes. If it
                                            // throws, the catch below skips the pending sign-in
                                            // step and pendingLogin stays true.
                                            HttpUtils.getApiService().login(deviceId, openid, Constants.PRODUCT).await()
                                        }

                                        if (pendingLogin) {
                                            openQiandao(hostContext(), false, true)
                                            pendingLogin = false
                                        }
                                    } catch (e: Exception) {
                                        // Any failure, including requireView finding no view, is
                                        // only printed.
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.please_install_wechat), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Show user info
                    UserInfoActivity.start(hostContext(), user!!.nickname, user!!.headimgurl, user!!.sex, user!!.city)
                }
            }
        }
    }
}
