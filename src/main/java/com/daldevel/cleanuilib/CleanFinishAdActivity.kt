/*
 * Shows the result screen after a cleaning run. It loads a template ad, preloads a rewarded video
 * and picks which follow-up items to show from the launch extras and the Libs limit checks. start
 * writes the size, fromCleanGarbage and noGarbage extras, and setupViews and onBackPressed read
 * them back by the same keys, so the keys must stay in step. Back presses either close the screen
 * at once, possibly opening the news page first, or hand over to finishWithAd, which plays a video
 * ad inside lifecycleScope before finishing.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.ledong.lib.leto.Leto
import com.sant.libs.Libs
import com.daldevel.commonlib.Constants
import com.daldevel.commonlib.EventbusMsg
import com.daldevel.stkjplus.StatsReporter
import java.util.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class CleanFinishAdActivity : BaseActivity() {
    companion object {
        /**
         * Both flags default to false. A null size is treated like "0" by setupViews, so the
         * cleaned-size text stays hidden.
         */
        fun start(
            context: Context,
            size: String?,
            fromCleanGarbage: Boolean = false,
            noGarbage:Boolean = false
        ) {
            val intent =
                Intent(context, CleanFinishAdActivity::class.java)
            intent.putExtra("size", size)
            intent.putExtra("fromCleanGarbage", fromCleanGarbage)
            intent.putExtra("noGarbage", noGarbage)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_finish_ad)
        setupViews()
    }

    private fun setupViews() {
        // The ad container is set to VISIBLE only from this load callback, so it is shown only
        // once the ad has arrived.
        Libs.obtain(this).loadTemplateAdvert(findViewById(R.id.cleanuilib_clean_finish_adcontiner), Constants.CLEAN_FINISH_POSID,{
            findViewById<FrameLayout>(R.id.cleanuilib_clean_finish_adcontiner).visibility = View.VISIBLE
        })
        // Preloads the same position id that finishWithAd later passes to launchInspireVideo.
        Libs.obtain(this).preloadInspireVideo(Constants.CLEAN_FINISH_VIDEO_POSID)
        // After a garbage clean, only the speed-up item is offered. Otherwise the video and
        // game-center items are shown, each subject to its own limit check.
        if (intent.getBooleanExtra("fromCleanGarbage", false)) {
            findViewById<View>(R.id.cleanuilib_clean_finish_item_speed_now).visibility = View.VISIBLE
            findViewById<View>(R.id.cleanuilib_clean_finish_item_video).visibility = View.GONE
            findViewById<View>(R.id.cleanuilib_clean_finish_item_game_center).visibility =
                View.GONE
            setupItem(
                findViewById(R.id.cleanuilib_clean_finish_item_speed_now),
                R.mipmap.ic_shoujijiasu3sw,
                getString(R.string.phone_speed_release_memory),
                getString(R.string.click_phone_speed)
            ) {
                StatsReporter.report("qljsysjjs", null)
                // nextInt(400) gives 0 to 399, so the value is 300 to 699 MiB in bytes. For
                // example, a draw of 200 gives 500 * 1024 * 1024 = 524,288,000.
                val memorySize = ((Random().nextInt(400) + 300).toLong()) * 1024 * 1024
                // This screen finishes after starting CleaningActivity, so going back from there
                // does not return here.
                CleaningActivity.start(this, memorySize, ArrayList(), false, true)
                finish()
            }
        } else {
            findViewById<View>(R.id.cleanuilib_clean_finish_item_speed_now).visibility = View.GONE
            findViewById<View>(R.id.cleanuilib_clean_finish_item_video).visibility = View.VISIBLE
            findViewById<View>(R.id.cleanuilib_clean_finish_item_game_center).visibility =
                View.VISIBLE
            // visibility is View.VISIBLE when VIDEO_RED_PACK is allowed, otherwise View.GONE.
            setupItem(
                findViewById(R.id.cleanuilib_clean_finish_item_video),
                R.mipmap.ic_hongbao2w1,
                getString(R.string.video_redpack_main_title),
                getString(R.string.video_redpack_sub_title),
                visibility = if (Libs.obtain(this).isLimitsAllow(null, Constants.VIDEO_RED_PACK)) View.VISIBLE else View.GONE
            ) {
                StatsReporter.report("cykspljb", null)
                // The EventBus message carries code 0 and the main activity's class name. Whatever
                // subscribes to EventbusMsg decides what happens with it.
                EventBus.getDefault().post(EventbusMsg(0, "com.daldevel.newclean.activity.MainActivity"))
                finish()
            }

            setupItem(
                findViewById(R.id.cleanuilib_clean_finish_item_game_center),
                R.mipmap.ic_youxizhongxin123sw,
                getString(R.string.game_center),
                getString(R.string.ocean_game_to_play),
                visibility = if (Libs.obtain(this).isLimitsAllow(null, Constants.GAME_CENTER)) View.VISIBLE else View.GONE
            ) {
                // The game center is started before the stats report and before this screen
                // finishes.
                Leto.getInstance().startGameCenter(this)
                StatsReporter.report("game1", null)
                finish()
            }
            // When both limits deny, each item has already been set to GONE, so the whole item
            // list is hidden as well.
            if (!Libs.obtain(this)
                    .isLimitsAllow(null, Constants.VIDEO_RED_PACK) && !Libs.obtain(this)
                    .isLimitsAllow(null, Constants.GAME_CENTER)
            ) {
                findViewById<LinearLayout>(R.id.cleanuilib_clean_finish_item_ll).visibility =
                    View.GONE
            }
        }
        // With no size or "0", the info text keeps its layout visibility and the title keeps its
        // layout text.
        var size : String? = intent.getStringExtra("size")
        if (size != null && size != "0") {
            findViewById<TextView>(R.id.cleanuilib_clean_finish_info).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.cleanuilib_clean_finish_info).text =
                getString(R.string.size_garbage, size)
            findViewById<TextView>(R.id.cleanuilib_clean_finish_title).text =
                getString(R.string.clean_finish_text)
        }
        // The title-bar back button calls onBackPressed, so it follows the same noGarbage and
        // news-page rules as the system back key.
        setupTitleBar(
            findViewById<View>(R.id.cleanuilib_clean_finish_back),
            getString(R.string.more_beauty)
        ) {
            onBackPressed()
        }

    }

    override fun onBackPressed() {
        // When noGarbage is false, the news page opens first if FLOWS_YD allows it; the screen
        // closes either way.
        if(intent.getBooleanExtra("noGarbage", false)) {
            finishWithAd(intent.getBooleanExtra("fromCleanGarbage", false))
        } else {
            if (Libs.obtain(this).isLimitsAllow(null, Constants.FLOWS_YD)) {
                startActivity(Intent(this, MyNewsActivity::class.java))
            }
            finish()
        }
    }

    // When online, shows a video ad and waits briefly before closing the screen.
    private fun finishWithAd(fromCleanGarbage:Boolean) {
        // The coroutine belongs to lifecycleScope, so if the activity is destroyed during the
        // delay, the coroutine is cancelled and finish is not reached.
        lifecycleScope.launch {
            val mConnectivityManager =
                this@CleanFinishAdActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // If there is no active network, or it is unavailable, no ad is attempted and the
            // screen finishes immediately.
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null && mNetworkInfo.isAvailable) {
                // The full-screen video is used when CLEAN_FINISH_FULL_VIDEO_YD allows it.
                // Otherwise the inspire video falls back to the position id preloaded in
                // setupViews.
                if (Libs.obtain(this@CleanFinishAdActivity ).isLimitsAllow(null, Constants.CLEAN_FINISH_FULL_VIDEO_YD)) {
                    Libs.obtain(this@CleanFinishAdActivity).launchFullscreenVideo(this@CleanFinishAdActivity,Constants.CLEAN_FINISH_FULL_VIDEO_POSID,null, {
                        if (Libs.obtain(this@CleanFinishAdActivity).isLimitsAllow(null, Constants.FLOWS_YD)) {
                            startActivity(
                                Intent(
                                    this@CleanFinishAdActivity,
                                    MyNewsActivity::class.java
                                )
                            )
                        }
                    })
                } else {
                    // The isComplete and isError values are ignored. The news page opens whenever
                    // FLOWS_YD allows it, whether the video completed or failed.
                    Libs.obtain(this@CleanFinishAdActivity).launchInspireVideo(this@CleanFinishAdActivity, Constants.CLEAN_FINISH_VIDEO_POSID, false,false) { isComplete, isError ->
                        if (Libs.obtain(this@CleanFinishAdActivity).isLimitsAllow(null, Constants.FLOWS_YD)) {
                            startActivity(
                                Intent(
                                    this@CleanFinishAdActivity,
                                    MyNewsActivity::class.java
                                )
                            )
                        }
                    }
                }
                // The 1500 ms delay gives the ad time to start before finish runs. finish does not
                // wait for the ad callback, so the news page may open after this screen has
                // closed.
                delay(1500)
            }
            finish()
        }
    }
}
