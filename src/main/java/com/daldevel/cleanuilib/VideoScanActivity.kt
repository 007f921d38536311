/*
 * Scans the device for videos and animates an icon until the running total passes a threshold. It
 * then shows the size and sets up the clean button, or, if too little was found, opens a finish
 * page after a delay. CleanManager reports each file to onFileScanned, which adds to scannedSize
 * and redraws at most once per 50 ms, and then calls onScanFinished, which keeps the grouped map.
 * The info text opens VideoDetailActivity, whose result can replace scannedSize, and the button
 * gathers the selected files from the map and hands them to CleaningActivity. An EventBus message
 * can close the page, and onDestroy unregisters both the bus and the scan listener.
 */
package com.daldevel.cleanuilib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.sant.libs.Libs
import com.daldevel.clean.CleanManager
import com.daldevel.clean.FileInfo
import com.daldevel.clean.ScanListener
import com.daldevel.commonlib.Constants
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoScanActivity : BaseActivity() {
    /**
     * Filled by the clean button from every selected file in garbageMap and passed on to
     * CleaningActivity.
     */
    private var selectedFiles: ArrayList<FileInfo> = ArrayList()

    /**
     * Sum of the sizes of all files reported so far; onActivityResult may replace it with the
     * detail page's cleanSize.
     */
    private var scannedSize = 0L

    /**
     * Time of the last on-screen size update, used to throttle onFileScanned; starting at 0, the
     * first report always redraws.
     */
    private var lastUpdateTime = 0L

    //最小缓存大小
    private val minGarbageSize = 1L
    /**
     * Stays empty unless the scan ends with scannedSize above minGarbageSize, so until then the
     * detail page and the button see no groups.
     */
    private var garbageMap: HashMap<String, ArrayList<FileInfo>> = HashMap()
    /**
     * Kept so onDestroy can remove exactly this listener from CleanManager.
     */
    private var scanListener: ScanListener? = null

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, VideoScanActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.cleanuilib_scan_activity)
        setupViews()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Removing the listener stops scan callbacks from reaching this destroyed activity.
        scanListener?.let { CleanManager.getInstance(this).removeListener(it) }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(cleanEventbusMsg: CleanEventMsg) {
        // Other pages close this one by posting a finishing CleanEventMsg whose target is this
        // exact string.
        if (cleanEventbusMsg.isFinish && cleanEventbusMsg.target == "VideoScanActivity") {
            finish()
        }
    }

    private fun setupViews() {
        val titleBar = findViewById<View>(R.id.cleanuilib_title_bar)
        val mTitleText = getString(R.string.short_video_clean_text)
        setupTitleBar(titleBar, mTitleText)
        //加载动画
        val rotateAnimation =
            RotateAnimation(-20f, 20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // The icon swings from -20 to 20 degrees about its centre every 100 ms, back and forth
        // without end, until a scan callback clears it.
        rotateAnimation.duration = 100
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.REVERSE
        val iconIv = findViewById<ImageView>(R.id.cleanuilib_scan_garbage_icon)
        iconIv.startAnimation(rotateAnimation)
        CleanManager.getInstance(this).scanVideos(object : ScanListener {
            override fun onScanFinished(map: HashMap<String, ArrayList<FileInfo>>) {
                val garbageIconIv = findViewById<ImageView>(R.id.cleanuilib_scan_garbage_icon)
                garbageIconIv.clearAnimation()
                // The test is strict: with minGarbageSize 1, a total of 1 byte counts as nothing
                // found and leads to showFinishAd.
                if (scannedSize > minGarbageSize) {
                    garbageIconIv.visibility = View.GONE
                    val garbageSizeTv = findViewById<TextView>(R.id.cleanuilib_scan_garbage_size)
                    garbageSizeTv.text = FileSizeFormatter.format(scannedSize)
                    val garbageInfoTv = findViewById<TextView>(R.id.cleanuilib_scan_garbage_info)
                    garbageInfoTv.text = getString(R.string.look_detail_text)
                    val garbageButton = findViewById<Button>(R.id.cleanuilib_scan_garbage_button)
                    garbageButton.text = getString(R.string.clean_at_once_text)
                    garbageButton.isEnabled = true
                    val textColor = resources.getColor(R.color.colorPrimary)
                    garbageButton.setTextColor(textColor)

                    garbageMap = map
                } else {
                    showFinishAd()
                }
            }

            override fun onFileScanned(fileInfo: FileInfo) {
                scannedSize += fileInfo.size
                // At least 50 ms must pass between redraws, so reports at 0, 30 and 60 ms after a
                // redraw give one redraw at 60, though all three sizes are added.
                if (System.currentTimeMillis() - lastUpdateTime >= 50) {
                    if (scannedSize > minGarbageSize) {
                        val garbageIconIv = findViewById<ImageView>(R.id.cleanuilib_scan_garbage_icon)
                        garbageIconIv.clearAnimation()
                        garbageIconIv.visibility = View.GONE
                        val garbageSizeTv = findViewById<TextView>(R.id.cleanuilib_scan_garbage_size)
                        garbageSizeTv.text = FileSizeFormatter.format(scannedSize)
                    }
                    lastUpdateTime = System.currentTimeMillis()
                }
            }
        }.also { scanListener = it })

        findViewById<TextView>(R.id.cleanuilib_scan_garbage_info).setOnClickListener {
            // onActivityResult reacts only to requestCode 1, the same number passed here.
            VideoDetailActivity.start(this, 1, scannedSize, garbageMap)
        }
        val garbageButton = findViewById<Button>(R.id.cleanuilib_scan_garbage_button)
        garbageButton.setOnClickListener {

            // Walks every group so that files selected in any group are collected.
            for (key in garbageMap.keys) {
                val infos = garbageMap[key]
                if (infos != null) {
                    for (info in infos)
                        if (info.isSelect)
                            selectedFiles.add(info)
                }
            }
            // The check is on the total scanned size, not on the number of selected files.
            if (scannedSize > 0) {
                CleaningActivity.start(this, scannedSize, selectedFiles)
                finish()
            } else {
                Toast.makeText(this, R.string.please_select_file_text, Toast.LENGTH_SHORT).show()
            }
        }

        //加载广告
        Libs.obtain(this)
            .loadTemplateAdvert(
                findViewById<FrameLayout>(R.id.cleanuilib_scan_finish_adcontiner)
                , Constants.VIDEO_SCAN_POSID
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // Falls back to the current scannedSize when the result carries no cleanSize extra.
            scannedSize = data.getLongExtra("cleanSize", scannedSize)
            val garbageSizeTv = findViewById<TextView>(R.id.cleanuilib_scan_garbage_size)
            garbageSizeTv.text = FileSizeFormatter.format(scannedSize)
        }
    }

    /**
     * 显示完成广告页
     */
    private fun showFinishAd() {
        // A Handler on the current thread's looper waits 1500 ms, then opens the finish page with
        // noGarbage set and closes this activity.
        Handler().postDelayed({

            CleanFinishAdActivity.start(
                this,
                FileSizeFormatter.format(scannedSize),
                noGarbage = true
            )
            finish()
        }, 1500)
    }

}
