/*
 * Shows a network speed test screen: it measures ping latency, download and upload rates, then
 * lets the user leave through an ad flow. initPage fills in the connection details and starts
 * checkNetWork, whose coroutine runs testPing, testDownload, testUpload and speed one after
 * another. Those steps share the TextViews they write into and a file in filesDir. testUpload
 * sends the file that testDownload saved, or a generated one if none exists. The scanning flag is
 * cleared only after all the steps finish, and until then back presses are ignored.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.sant.libs.Libs
import com.daldevel.clean.StreamUtils
import com.daldevel.commonlib.Constants
import com.daldevel.commonlib.HttpUtils
import com.daldevel.commonlib.NetworkUtils
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class NetworkSpeedActivity : BaseActivity() {

    /**
     * Started once the network check passes and stopped when the scan coroutine ends; it stays
     * null when there is no network.
     */
    private var animationDrawable: AnimationDrawable? = null

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, NetworkSpeedActivity::class.java))
        }
    }

    /**
     * Starts true so back is blocked; it is set false either right away when there is no network
     * or after the full scan completes.
     */
    private var scanning = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_speed)
        initPage()
    }

    private fun initPage() {
        setupTitleBar(findViewById(R.id.network_speed_titlebar), getString(R.string.network_speed)) { toAd() }
        // With no network the page stays static and no measurement coroutine is started, so back
        // leads straight to toAd.
        if (!NetworkUtils.hasNetwork()) {
            scanning = false
            findViewById<TextView>(R.id.network_speed_scan_state).text = getString(R.string.no_network)
            findViewById<TextView>(R.id.network_speed_net_name).text = getString(R.string.no_network)
            findViewById<TextView>(R.id.network_speed_connect_state).text = getString(R.string.unconnect_text)
            Toast.makeText(this, R.string.no_network_toast, Toast.LENGTH_SHORT).show()
            return
        }

        Libs.obtain(this).preloadInspireVideo(Constants.CLEAN_FINISH_VIDEO_POSID)

        // The title bar, whose back action also calls toAd, is hidden during the scan and shown
        // again only when checkNetWork finishes.
        findViewById<View>(R.id.network_speed_titlebar).visibility = View.GONE

        // The cast throws if the ImageView's drawable is not an AnimationDrawable.
        animationDrawable = findViewById<ImageView>(R.id.network_speed_animal).drawable as AnimationDrawable
        animationDrawable?.start()

        // 0: mobile network, 1: wifi
        when (NetworkUtils.getNetworkType()) {
            0 -> {
                findViewById<TextView>(R.id.network_speed_net_name).text = getString(R.string.mobile_network)
                findViewById<TextView>(R.id.network_speed_net_state).text = getString(R.string.mobile_network_status)
                findViewById<TextView>(R.id.network_speed_level).text = getString(R.string.sign_level, NetworkUtils.getWifiLevel())
            }
            1 -> {
                findViewById<TextView>(R.id.network_speed_net_name).text = NetworkUtils.getConnectWifiSsid()
                findViewById<TextView>(R.id.network_speed_net_state).text = getString(R.string.wifi_network_status)
                findViewById<TextView>(R.id.network_speed_level).text = getString(R.string.sign_level, NetworkUtils.getWifiLevel())
            }
        }

        // Called last, after the labels are set, so the scan runs with the connection details
        // already shown.
        checkNetWork()
    }

    /**
     * super is not called, so the system back action never finishes the activity directly; while
     * scanning the press is ignored.
     */
    override fun onBackPressed() {
        if (!scanning) {
            toAd()
        }
    }

    /**
     * If a network is available it launches one of two video flows, each of which may open
     * MyNewsActivity from its callback. It then waits 1.5 seconds and finishes. Without a network
     * it finishes at once.
     */
    private fun toAd(read: Boolean = false) {
        lifecycleScope.launch {
            val info = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (info?.isAvailable == true) {
                if (Libs.obtain(this@NetworkSpeedActivity).isLimitsAllow(null, Constants.CLEAN_FINISH_FULL_VIDEO_YD)) {
                    Libs.obtain(this@NetworkSpeedActivity).launchFullscreenVideo(this@NetworkSpeedActivity,
                        Constants.CLEAN_FINISH_FULL_VIDEO_POSID, null) { _ ->
                        if (Libs.obtain(this@NetworkSpeedActivity).isLimitsAllow(null, Constants.FLOWS_YD)) {
                            startActivity(Intent(this@NetworkSpeedActivity, MyNewsActivity::class.java))
                        }
                    }
                } else {
                    Libs.obtain(this@NetworkSpeedActivity).launchInspireVideo(this@NetworkSpeedActivity,
                        Constants.CLEAN_FINISH_VIDEO_POSID, false, false) { videoStatus, isTriggerByEnd ->
                        if (Libs.obtain(this@NetworkSpeedActivity).isLimitsAllow(null, Constants.FLOWS_YD)) {
                            startActivity(Intent(this@NetworkSpeedActivity, MyNewsActivity::class.java))
                        }
                    }
                }
                // The pause keeps the activity alive briefly after the video launch is requested,
                // before finish runs.
                delay(1500L)
            }
            finish()
        }
    }

    /**
     * The steps run in sequence inside one lifecycle coroutine, so the upload starts only after
     * the download has written its file, and everything is cancelled if the activity is destroyed.
     */
    private fun checkNetWork() {
        lifecycleScope.launch {
            findViewById<TextView>(R.id.network_speed_scan_state).text = getString(R.string.checking_network)
            testPing()
            testDownload()
            testUpload()
            speed()
            scanning = false
            findViewById<View>(R.id.network_speed_titlebar).visibility = View.VISIBLE
            animationDrawable?.stop()
        }
    }

    /**
     * Waits between steps and shifts each measured figure by a small random offset. Each change
     * sits in its own try, so a label that is not an integer is left as it is and the next step
     * still runs.
     */
    private suspend fun speed() {
        findViewById<TextView>(R.id.network_speed_scan_state).text = getString(R.string.speed_network)
        try {
            delay(1500L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            findViewById<TextView>(R.id.network_speed_deffer).apply {
                // For example, a ping of 40 minus nextInt(5) = 3 gives 37. Upload and download
                // instead add up to 9.
                text = (text.toString().toInt() - Random().nextInt(5)).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            delay(1500L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            findViewById<TextView>(R.id.network_speed_upload).apply {
                text = (text.toString().toInt() + Random().nextInt(10)).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            delay(1500L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            findViewById<TextView>(R.id.network_speed_down).apply {
                text = (text.toString().toInt() + Random().nextInt(10)).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.network_speed_scan_state).text = getString(R.string.speed_network_complete)
    }

    /**
     * Runs five pings through a shell on the IO dispatcher, reads exactly five output lines and
     * averages the times found on them. If no line holds a time, count stays 0 and the division
     * throws. A null line at end of output also throws. Either way the exception is caught and the
     * label keeps its previous text.
     */
    private suspend fun testPing() {
        val textView = findViewById<TextView>(R.id.network_speed_deffer)
        try {
            val avgTimeMillis = withContext(Dispatchers.IO) {
                val process = Runtime.getRuntime().exec("sh")
                val inputStream = process.inputStream
                val outputStream = DataOutputStream(process.outputStream)
                // exit lets the shell end after ping, so its output ends even when ping prints fewer lines
                outputStream.writeBytes("ping -c 5 www.baidu.com\nexit\n")
                outputStream.flush()
                var duration = 0
                var count = 0
                // One reader for all lines, so the output it has buffered ahead is not lost
                val reader = BufferedReader(InputStreamReader(inputStream))
                for (i in 0 until 5) {
                    val line = reader.readLine().trim()
                    // reply lines carry the round trip as "time=<value> ms"
                    if (line.contains("time=") && line.contains("ms")) {
                        val start = line.indexOf("time=") + 5
                        val end = line.indexOf("ms")
                        val timeStr = line.substring(start, end)
                        // A value such as "23.4 " is parsed as a double and truncated to 23 before
                        // it is summed.
                        val time = timeStr.trim().toDouble().toInt()
                        duration += time
                        count += 1
                    }
                }
                (duration / count).toString()
            }
            textView.text = avgTimeMillis
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun testDownload() {
        try {
            val startTime = System.currentTimeMillis()
            val response = HttpUtils.getApiService("http://www2.unicomtest.com:8080").download().await()
            // This file is shared with testUpload, which reuses it as the upload payload.
            val file = File(filesDir, "random4000x4000.jpg")
            val total = StreamUtils.copyToFile(file, response.byteStream())
            // The rate is computed only when the copy does not report -1. Example: 16 MiB is
            // 16777216 bytes; × 8 × 1000 / 1024 / 1024 = 128000; ÷ 2000 ms = 64. Integer division
            // drops fractions, and a 0 ms interval throws and is caught.
            if (total != -1L) {
                // Timed in milliseconds, so a transfer under one second still gives a rate.
                val timeMillis = System.currentTimeMillis() - startTime
                // bits transferred, in Mbit per second
                val length = file.length() * 8 * 1000 / 1024 / 1024 / timeMillis
                findViewById<TextView>(R.id.network_speed_down).text = length.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun testUpload() {
        try {
            // Normally present after testDownload; otherwise a file is created here.
            val file = File(filesDir, "random4000x4000.jpg")
            if (!file.exists()) {
                withContext(Dispatchers.IO) {
                    RandomAccessFile(file, "rw").use {
                        // setLength creates a file of 20 to 29 MiB without writing any content.
                        // For example, nextInt(10) = 5 gives 25 × 1024 × 1024 = 26214400 bytes.
                        it.setLength((1024 * (20 + Random().nextInt(10))).toLong() * 1024L)
                    }
                }
            }
            // Timing starts after the file is prepared, so the file creation is not counted in the
            // upload rate.
            val startTime = System.currentTimeMillis()
            val body = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                file
            )
            HttpUtils.getApiService("http://www2.unicomtest.com:8080").upload(body).await()
            val timeMillis = System.currentTimeMillis() - startTime
            // Uses the same bit and millisecond formula as testDownload, so the two figures are on
            // the same scale.
            val length = file.length() * 8 * 1000 / 1024 / 1024 / timeMillis
            findViewById<TextView>(R.id.network_speed_upload).text = length.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
