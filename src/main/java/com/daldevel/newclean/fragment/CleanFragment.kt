/*
 * Runs the main cleaning screen: it wires feature entries that open other screens, runs a junk
 * scan through CleanManager while tracking its total, and hands off to cleaning and finish
 * screens. The garbage button's text doubles as scan state. startScan sets the scanning texts, and
 * onScanFinished either moves to the clean step with garbageMap filled or calls resetGarbageViews.
 * The click handler then picks an action by comparing that text. Battery data comes from a
 * receiver registered in onActivityCreated, and the receiver, the EventBus subscription and the
 * scan listener are all released in onDestroy.
 */
package com.daldevel.newclean.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ledong.lib.leto.Leto
import com.sant.libs.Libs
import com.daldevel.clean.CleanManager
import com.daldevel.clean.FileInfo
import com.daldevel.clean.ScanListener
import com.daldevel.cleanuilib.CleanEventMsg
import com.daldevel.cleanuilib.CleanFinishAdActivity
import com.daldevel.cleanuilib.CleaningActivity
import com.daldevel.cleanuilib.FileSizeFormatter
import com.daldevel.cleanuilib.GarbageDetailActivity
import com.daldevel.cleanuilib.ImageDetailActivity
import com.daldevel.cleanuilib.NetworkSpeedActivity
import com.daldevel.cleanuilib.TempDownActivity
import com.daldevel.cleanuilib.TempDownFinishActivity
import com.daldevel.cleanuilib.VideoScanActivity
import com.daldevel.cleanuilib.WechatDetailActivity
import com.daldevel.commonlib.BatteryReceiver
import com.daldevel.commonlib.Constants
import com.daldevel.commonlib.rotateAnimation
import com.daldevel.commonlib.scaleAnimation
import com.daldevel.newclean.openQiandao
import com.daldevel.newclean.R
import com.daldevel.permissionlib.PermissionHelper
import com.daldevel.stkjplus.StatsReporter
import kotlinx.android.synthetic.main.fragment_clean_layout.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Random

class CleanFragment : BaseFragment() {
    /**
     * Time of the last size label refresh during a scan, used to refresh at most once per 50 ms.
     */
    private var lastProgressTime: Long = 0
    /**
     * Running sum of FileInfo.size over scanned files; resetGarbageViews sets it to 0, and
     * onActivityResult may replace it with the detail screen's result.
     */
    private var garbageSize: Long = 0
    /**
     * Start time of the last speed-up run; a tap within two minutes of it shows the finish screen
     * instead of a new run.
     */
    private var lastSpeedCleanTime: Long = 0
    /**
     * Start time of the last cooling run; a tap within 60 seconds of it opens the finish variant
     * instead.
     */
    private var lastTempDownTime: Long = 0
    /**
     * Set when the user stops a scan, so an empty result after stopping skips the finish ad.
     */
    private var scanStopped = false
    /**
     * Reused list, cleared on each cleanSelectedGarbage call before the selected files are
     * gathered into it.
     */
    private val selectedFiles = ArrayList<FileInfo>()
    /**
     * Category map from the last scan whose total exceeded minSize; the detail screen and
     * cleanSelectedGarbage both read it.
     */
    private var garbageMap = HashMap<String, ArrayList<FileInfo>>()
    /**
     * Threshold the scan total must exceed: with 1, a total of 1 counts as nothing and 2 counts as
     * garbage.
     */
    private val minSize = 1L
    /**
     * Registered for battery change broadcasts; the temperature entry reads its temp, status and
     * power.
     */
    private val batteryReceiver = BatteryReceiver()
    /**
     * Kept so onDestroy can detach it from CleanManager, a singleton that would otherwise keep
     * calling into this fragment.
     */
    private var scanListener: ScanListener? = null

    /**
     * Inflated without a parent, so layout params from a container are not applied to the root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clean_layout, null)
    }

    /**
     * Registers for events and battery broadcasts before initViews, whose click handlers read
     * both.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
        activity?.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        initViews()
    }

    /**
     * Undoes every registration made in onActivityCreated, plus the scan listener if a scan was
     * ever started.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        activity?.unregisterReceiver(batteryReceiver)
        scanListener?.let { CleanManager.getInstance(hostContext()).removeListener(it) }
        super.onDestroy()
    }

    /**
     * Binds every entry and button once; the click handlers run later and read state that the scan
     * callbacks change.
     */
    private fun initViews() {
        Libs.obtain(hostContext()).preloadInspireVideo(Constants.CLEAN_FINISH_VIDEO_POSID)
        // reload the home template ad every 8 seconds
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the loop ends when the fragment's lifecycle is destroyed.
            // Each pass reloads the ad, then waits 8000 ms.
            while (true) {
                Libs.obtain(requireActivity()).loadTemplateAdvert(clean_fragment_item_ad, Constants.CLEAN_HOME_POSID, {
                    // On load, the old ad views are cleared and the container and close button are
                    // shown again, even if the user closed them earlier.
                    clean_fragment_item_ad!!.removeAllViews()
                    clean_fragment_item_ad!!.visibility = View.VISIBLE
                    clean_fragment_item_ad_close!!.visibility = View.VISIBLE
                    // Closing hides the ad only until the next reload, which shows it again.
                    clean_fragment_item_ad_close!!.setOnClickListener {
                        clean_fragment_item_ad!!.removeAllViews()
                        clean_fragment_item_ad!!.visibility = View.GONE
                        clean_fragment_item_ad_close!!.visibility = View.GONE
                    }
                })
                delay(8000)
            }
        }
        // The item is shown only when Libs allows the VIDEO_RED_PACK code.
        setupItem(clean_fragment_item_video, R.mipmap.ic_shiplinghonbe7, getString(R.string.video_redpack_main_title), getString(R.string.video_redpack_sub_title),
                visibility = if (Libs.obtain(requireContext()).isLimitsAllow(viewContext = null, codeId = Constants.VIDEO_RED_PACK)) View.VISIBLE else View.GONE) {
            StatsReporter.report("sykslb", null)
            openQiandao(hostContext(), fullScreen = false)
        }
        // This entry and the clean ball entry both send the user to the app's system settings page
        // rather than requesting a permission in-app.
        setupItem(clean_fragment_item_auto_start, R.mipmap.ic_autoqingliw3e7, getString(R.string.auto_clean), getString(R.string.need_boot_permission)) {
            showPermissionHint()
            StatsReporter.report("clean_auto_purview1", null)
        }
        setupItem(clean_fragment_item_clean_ball, R.mipmap.ic_qingliqiu23e7, getString(R.string.clean_ball), getString(R.string.need_ball_permission),
                visibility = if (Libs.obtain(hostContext()).isLimitsAllow(viewContext = null, codeId = Constants.FIX_BALL_YD)) View.VISIBLE else View.GONE) {
            showPermissionHint()
            StatsReporter.report("notify_clean1_purview1", null)
        }
        setupItem(clean_fragment_item_notification_clean, R.mipmap.ic_tongzhilan87, getString(R.string.notify_clean), getString(R.string.need_notify_permission)) {
            PermissionHelper.requestNotificationPermission(hostContext())
            StatsReporter.report("notify_clean1_purview1", null)
        }
        setupItem(clean_fragment_game_center, R.mipmap.ic_youxizhongxin123sw, getString(R.string.game_center), getString(R.string.ocean_game_to_play),
                visibility = if (Libs.obtain(hostContext()).isLimitsAllow(viewContext = null, codeId = Constants.GAME_CENTER)) View.VISIBLE else View.GONE) {
            // context is the fragment's nullable context, passed straight through.
            Leto.getInstance().startGameCenter(context)
            StatsReporter.report("game", null)
        }
        //垃圾相关
        clean_fragment_garbage_info.setOnClickListener {
            // Acts only after a scan with results, because onScanFinished is the only place that
            // sets this text.
            if (clean_fragment_garbage_info.text == getString(R.string.look_detail_text)) {
                launchGarbageDetail()
                StatsReporter.report("ckljxq", null)
            }
        }
        // Pulses the button while idle; the animation is cleared once a scan starts.
        clean_fragment_garbage_button.scaleAnimation()
        clean_fragment_garbage_button.setOnClickListener {
            this.requestStoragePermissions {
                clean_fragment_garbage_button.apply {
                    // The button text selects the action, so these strings must match exactly what
                    // startScan, onScanFinished and resetGarbageViews set.
                    when {
                        text == getString(R.string.scan_garbage) -> {
                            //扫描
                            StatsReporter.report("scanning_garbage1", null)
                            startScan()
                            clean_fragment_garbage_button.clearAnimation()
                            clean_fragment_clean_ball.rotateAnimation()
                        }
                        text == getString(R.string.stop_scan) -> {
                            //终止
                            stopScan()
                            clean_fragment_clean_ball.clearAnimation()
                        }
                        text == getString(R.string.clean_now) -> {
                            //立即清理
                            cleanSelectedGarbage()
                        }
                    }
                }
            }
        }
        //加速
        clean_fragment_speed.setOnClickListener {
            StatsReporter.report("acceleration1", null)
            this.requestStoragePermissions {
                // 60 * 2 * 1000 = 120000 ms, so runs are at least two minutes apart.
                if (System.currentTimeMillis() - lastSpeedCleanTime > 60 * 2 * 1000) {
                    //清理
                    val speedSize = 1024L * (300 + Random().nextInt(400))
                    CleaningActivity.start(hostContext(), speedSize * 1024, ArrayList(), cleanSpeed = true)
                    lastSpeedCleanTime = System.currentTimeMillis()
                } else {
                    if (activity != null) {
                        CleanFinishAdActivity.start(requireActivity(), size = null, noGarbage = true)
                    }
                }
            }
        }
        //微信清理
        clean_fragment_wechat.setOnClickListener {
            StatsReporter.report("wechat_clean1", null)
            this.requestStoragePermissions {
                WechatDetailActivity.start(hostContext())
            }
        }
        //视频清理
        clean_fragment_video.setOnClickListener {
            StatsReporter.report("video_clean1", null)
            this.requestStoragePermissions {
                VideoScanActivity.start(hostContext())
            }
        }
        //图片清理
        clean_fragment_image_clean.setOnClickListener {
            StatsReporter.report("picture_clean1", null)
            this.requestStoragePermissions {
                ImageDetailActivity.start(hostContext())
            }
        }
        //网络加速
        clean_fragment_network.setOnClickListener {
            NetworkSpeedActivity.startActivity(requireContext())
            StatsReporter.report("wlja", null)
        }
        //温度
        clean_fragment_temp_down.setOnClickListener {
            StatsReporter.report("sjjw", null)
            // The receiver's value is divided by 10, so 356 becomes 35.6.
            val currTemp = batteryReceiver.temp / 10f
            val status = batteryReceiver.status
            val power = batteryReceiver.power
            // 60 * 1000 ms window; within it, the finish screen opens with false as its last
            // argument.
            if (System.currentTimeMillis() - lastTempDownTime > 60 * 1000) {
                TempDownActivity.start(requireContext(), currTemp, status, power)
                lastTempDownTime = System.currentTimeMillis()
            } else {
                TempDownFinishActivity.start(requireContext(), currTemp, status, power, false)
            }
        }
    }

    /**
     * Shows a finish screen after an empty scan. Without a network it opens CleanFinishAdActivity
     * directly. With a network it plays a full-screen video if that code is allowed, or otherwise
     * a reward-style video followed by a preload. The finish screen opens from the video
     * callbacks, and showAd is forwarded as fromCleanGarbage.
     */
    private fun showFinishAd(activity: Activity, showAd: Boolean) {
        // activeNetworkInfo is null when no network is active, which the next check treats like an
        // unavailable one.
        val networkInfo = (hostContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (networkInfo == null || !networkInfo.isAvailable) {
            CleanFinishAdActivity.start(hostContext(), size = null, fromCleanGarbage = showAd)
            return
        }
        if (Libs.obtain(hostContext()).isLimitsAllow(viewContext = null, codeId = Constants.CLEAN_FINISH_FULL_VIDEO_YD)) {
            Libs.obtain(hostContext()).launchFullscreenVideo(activity, Constants.CLEAN_FINISH_FULL_VIDEO_POSID, onFinish = {
                CleanFinishAdActivity.start(activity, size = null, fromCleanGarbage = showAd)
            })
        } else {
            Libs.obtain(hostContext()).launchInspireVideo(activity, Constants.CLEAN_FINISH_VIDEO_POSID, isReward = false, playToEnd = false) { _, _ ->
                CleanFinishAdActivity.start(hostContext(), size = null, fromCleanGarbage = showAd)
            }
            Libs.obtain(hostContext()).preloadInspireVideo(Constants.CLEAN_FINISH_VIDEO_POSID) {
                CleanFinishAdActivity.start(hostContext(), size = null, fromCleanGarbage = showAd)
            }
        }
    }

    private fun launchGarbageDetail() {
        // Request code 1 must match the check in onActivityResult.
        GarbageDetailActivity.startForResult(this, 1, garbageSize, garbageMap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                // Keeps the current total when the detail screen returns no cleanSize extra.
                garbageSize = getLongExtra("cleanSize", garbageSize)
                clean_fragment_garbage_size.text = FileSizeFormatter.format(garbageSize)
            }
        }
    }

    /**
     * Gathers every selected file across all categories into selectedFiles, then passes
     * garbageSize as the total to the cleaning screen.
     */
    private fun cleanSelectedGarbage() {
        selectedFiles.clear()
        for (key in garbageMap.keys) {
            garbageMap[key]?.apply {
                for (info in this) {
                    if (info.isSelect) {
                        selectedFiles.add(info)
                    }
                }
            }
        }
        CleaningActivity.start(hostContext(), garbageSize, selectedFiles, isGarbageClean = true)
        // Resets right away, so the button shows the scan state again when the user returns.
        resetGarbageViews()
    }

    /**
     * Delivered on the main thread because it updates views; only finish events aimed at this
     * fragment reset the card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(cleanEventbusMsg: CleanEventMsg) {
        if (cleanEventbusMsg.isFinish && (cleanEventbusMsg.target == "CleanFragment")) {
            resetGarbageViews()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun resetGarbageViews() {
        clean_fragment_garbage_info.text = getString(R.string.look_garbage)
        clean_fragment_garbage_button.text = getString(R.string.scan_garbage)
        clean_fragment_garbage_size.text = ""
        clean_fragment_garbage_icon.visibility = View.VISIBLE
        garbageSize = 0
        scanStopped = false
    }

    @SuppressLint("SetTextI18n")
    private fun stopScan() {
        // Set before stopping so that, if the manager then reports an empty result, onScanFinished
        // skips the finish ad.
        scanStopped = true
        CleanManager.getInstance(hostContext()).stopScan()
        clean_fragment_garbage_icon.clearAnimation()
    }

    @SuppressLint("SetTextI18n")
    private fun startScan() {
        // Swings the icon between -20 and 20 degrees around its center, 100 ms each way, back and
        // forth until cleared.
        val rotateAnimation = RotateAnimation(-20f, 20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 100
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        clean_fragment_garbage_icon.startAnimation(rotateAnimation)
        clean_fragment_garbage_button.text = getString(R.string.stop_scan_text)
        clean_fragment_garbage_info.text = getString(R.string.garbage_scanning_text)
        // The listener is stored through also, so onDestroy can remove it.
        CleanManager.getInstance(hostContext()).startScan(object : ScanListener {
            override fun onFileScanned(fileInfo: FileInfo) {
                // Accumulates into the fragment field, so the total starts from whatever earlier
                // code left, normally 0 after resetGarbageViews.
                garbageSize += fileInfo.size
                // Throttles label updates: files arriving at 10 ms and 30 ms after a refresh only
                // add to the total, and one at 50 ms shows it.
                if (System.currentTimeMillis() - lastProgressTime >= 50) {
                    // The icon stays animated until the total passes minSize, after which the size
                    // text replaces it.
                    if (garbageSize > minSize) {
                        clean_fragment_garbage_icon.clearAnimation()
                        clean_fragment_garbage_icon.visibility = View.GONE
                        clean_fragment_garbage_size.text = FileSizeFormatter.format(garbageSize)
                    }
                    lastProgressTime = System.currentTimeMillis()
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onScanFinished(map: HashMap<String, ArrayList<FileInfo>>) {
                clean_fragment_garbage_icon.clearAnimation()
                clean_fragment_clean_ball.clearAnimation()
                // Above the threshold the card switches to the clean step and keeps the map.
                // Otherwise the card resets, so a total of 0 or 1 leaves nothing to clean.
                if (garbageSize > minSize) {
                    clean_fragment_garbage_size.text = FileSizeFormatter.format(garbageSize)
                    clean_fragment_garbage_icon.visibility = View.GONE
                    clean_fragment_garbage_info.text = getString(R.string.look_detail_text)
                    clean_fragment_garbage_button.text = getString(R.string.clean_at_once_text)
                    clean_fragment_garbage_button.scaleAnimation()
                    garbageMap = map
                } else {
                    //无可清理的垃圾
                    if (!scanStopped) {
                        if (activity != null) {
                            showFinishAd(activity!!, true)
                        }
                    }
                    resetGarbageViews()
                }
            }
        }.also { scanListener = it })
    }

    /**
     * Asks for both permissions with their explanations. onGranted runs only when none are left
     * denied. A permanent denial opens settings, and any other denial does nothing.
     */
    private fun requestStoragePermissions(onGranted: (() -> Unit)) {
        val permissions = listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionInfos = listOf(getString(R.string.permission_info_read_phone_state),
                getString(R.string.permission_info_write_external_storage))
        PermissionHelper.requestPermissions(requireActivity(), permissions, permissionInfos, 1, true) { unPermissions, persistedDenied ->
            if (unPermissions.isEmpty()) {
                onGranted.invoke()
            } else if (persistedDenied) {
                //guide user to turn on the permission in the app settings
                showPermissionHint()
            }
        }
    }

    /**
     * Shows a hint, then opens this package's app details page in system settings, where the user
     * can grant permissions by hand.
     */
    private fun showPermissionHint() {
        Toast.makeText(hostContext(), hostContext().getString(R.string.please_turn_on_permission), Toast.LENGTH_LONG).show()
        hostContext().startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", hostContext().packageName, null)))
    }

}
