/*
 * Shows the result screen after a cooling run and then runs an ad step before closing. start()
 * packs the temperature, charging flag, battery percent and a showTemp flag into the intent, and
 * initViews reads them back to fill the labels and load a template ad into its container. The back
 * key and the title bar's back action both go through toAd, which first checks connectivity and
 * then uses the library's limit check to pick a fullscreen or an incentive video. Either video's
 * callback may open MyNewsActivity. The incentive video is preloaded in initViews under the same
 * position id that toAd later launches.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.sant.libs.Libs
import com.daldevel.commonlib.Constants

import kotlinx.android.synthetic.main.activity_temp_down_finish.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TempDownFinishActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temp_down_finish)
        initViews()
    }

    /**
     * Back does not finish the screen directly; it goes through toAd so the ad step runs before
     * the screen closes.
     */
    override fun onBackPressed() {
        toAd(false)
    }

    private fun initViews() {
        Libs.obtain(this).preloadInspireVideo(Constants.CLEAN_FINISH_VIDEO_POSID)
        setupTitleBar(activity_temp_down_finish_title, getString(R.string.phone_down_temp)) {
            toAd(false)
        }
        // These defaults apply when an extra is missing: temperature 0, not charging, 100 percent,
        // and the temperature shown, which matches start()'s default for showTemp.
        val temp = intent.getFloatExtra("temp", 0f)
        val status = intent.getBooleanExtra("status", false)
        val power = intent.getIntExtra("power", 100)
        val showTemp = intent.getBooleanExtra("showTemp", true)
        // Float.toString gives plain digits, so 36.5f shows as "36.5" with no unit added here.
        activity_temp_down_finish_temp.text = temp.toString()
        // The container is made visible only in the success callback, so a failed load keeps the
        // layout's own visibility.
        Libs.obtain(this).loadTemplateAdvert(activity_temp_down_finish_adcontiner,
            Constants.CLEAN_FINISH_POSID, {
                activity_temp_down_finish_adcontiner.visibility = View.VISIBLE
            })
        if (showTemp) {
            activity_temp_down_finish_temp_icon.visibility = View.VISIBLE
        } else {
            // With the temperature hidden, the number set above is replaced by a fixed finished
            // message.
            activity_temp_down_finish_temp_icon.visibility = View.GONE
            activity_temp_down_finish_temp.text = getString(R.string.finish_down_temp)
        }
        activity_temp_down_finish_battery_status.text = if (status) {
            getString(R.string.charging_status_yes)
        } else {
            getString(R.string.charging_status_no)
        }
        // The percent sign is added before formatting, so a power of 80 is passed to the string as
        // "80%".
        activity_temp_down_finish_battery_left.text = getString(R.string.power_left, "$power%")
    }

    // When online, shows a video ad and closes the screen after a short delay; offline it closes at once
    private fun toAd(isClean: Boolean) {
        // Running in lifecycleScope cancels the pending delay and finish if the activity is
        // destroyed first.
        lifecycleScope.launch {
            val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            // With no active network, or one that is not available, the screen closes at once and
            // no video is tried.
            if (info == null || !info.isAvailable) {
                finish()
                return@launch
            }
            // The limit check picks the video type: the fullscreen video if it is allowed,
            // otherwise the incentive video.
            if (Libs.obtain(this@TempDownFinishActivity)
                    .isLimitsAllow(null, Constants.CLEAN_FINISH_FULL_VIDEO_YD)
            ) {
                Libs.obtain(this@TempDownFinishActivity)
                    .launchFullscreenVideo(
                        this@TempDownFinishActivity,
                        Constants.CLEAN_FINISH_FULL_VIDEO_POSID, null,
                        { _ ->
                            if (Libs.obtain(this@TempDownFinishActivity)
                                    .isLimitsAllow(null, Constants.FLOWS_YD)
                            ) {
                                // The news screen opens only if the separate flows limit also
                                // allows it.
                                startActivity(
                                    Intent(
                                        this@TempDownFinishActivity,
                                        MyNewsActivity::class.java
                                    )
                                )
                            }
                        }
                    )
            } else {
                Libs.obtain(this@TempDownFinishActivity)
                    .launchInspireVideo(
                        this@TempDownFinishActivity,
                        Constants.CLEAN_FINISH_VIDEO_POSID, false, false
                    ) { _, _ ->
                        if (Libs.obtain(this@TempDownFinishActivity)
                                .isLimitsAllow(null, Constants.FLOWS_YD)
                        ) {
                            startActivity(
                                Intent(
                                    this@TempDownFinishActivity,
                                    MyNewsActivity::class.java
                                )
                            )
                        }
                    }
            }
            // finish() waits 1500 ms after the launch call returns and does not wait for the video
            // callbacks.
            delay(1500)
            finish()
        }
    }

    companion object {
        /**
         * These extra keys must match the ones initViews reads, or the screen falls back to its
         * defaults.
         */
        fun start(context: Context, temp: Float, status: Boolean, power: Int, showTemp: Boolean = true) {
            val intent = Intent(context, TempDownFinishActivity::class.java)
            intent.putExtra("temp", temp)
            intent.putExtra("status", status)
            intent.putExtra("power", power)
            intent.putExtra("showTemp", showTemp)
            context.startActivity(intent)
        }
    }
}
