/*
 * Runs end-to-end flows of the main app on the Device harness. They cover the home screen's
 * garbage scan, the detail selection and clean, stopping a scan and screens closed mid-scan. They
 * also cover the home rows, the mine tab, first-start reporting and WeChat login. home() finishes
 * screens one at a time until MainActivity is on top, and close() resets the login answer before
 * closing the Device.
 */
package com.daldevel.newclean

import android.content.pm.PackageInfo
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldevel.cleanuilib.CleanFinishAdActivity
import com.daldevel.cleanuilib.FileItem
import com.daldevel.cleanuilib.FileSizeFormatter
import com.daldevel.cleanuilib.GarbageDetailActivity
import com.daldevel.cleanuilib.ImageDetailActivity
import com.daldevel.cleanuilib.NetworkSpeedActivity
import com.daldevel.cleanuilib.RecycleViewAdapter
import com.daldevel.cleanuilib.TempDownFinishActivity
import com.daldevel.cleanuilib.VideoScanActivity
import com.daldevel.cleanuilib.WechatDetailActivity
import com.daldevel.commonlib.SharedPreferenceHelper
import com.daldevel.commonlib.WebActivity
import com.daldevel.newclean.activity.FixActivity
import com.daldevel.newclean.activity.MainActivity
import com.daldevel.newclean.activity.UserInfoActivity
import com.daldevel.phone.Device
import com.daldevel.sdcardFile
import com.daldevel.select
import com.daldevel.string
import com.daldevel.text
import com.yzytmac.wxlogin.UserEntity
import com.yzytmac.wxlogin.YWXLoginManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The Device is not launched here, so a test can set preferences or files before the first
     * screen starts.
     */
    private val device = Device().apply { grantPermissions() }

    @After
    fun close() {
        // answerUser is static, so a login answer set by one test would otherwise reach the next.
        YWXLoginManager.answerUser = null
        device.close()
    }

    private fun home() {
        // Finishes the top screen and runs briefly so Device pops it. A MainActivity must be
        // somewhere on the stack.
        while (device.top !is MainActivity) {
            device.top.finish()
            device.run(0.1)
        }
    }

    @Test
    fun garbageScanDetailsAndClean() {
        device.launch()
        val apk = sdcardFile("Download/old.apk", 3000)
        val others = listOf(sdcardFile("logs/app.log", 1000), sdcardFile("Android/data/com.other/cache/c.bin", 500))
        device.tap("clean_fragment_garbage_button")
        assertEquals(device.string(R.string.clean_at_once_text), device.text(R.id.clean_fragment_garbage_button))
        // The first tap scans. The button then offers cleaning and the size is 3000 + 1000 + 500 =
        // 4500.
        assertEquals(FileSizeFormatter.format(4500), device.text(R.id.clean_fragment_garbage_size))
        fun unselectInDetails(file: File) {
            device.tap("clean_fragment_garbage_info")
            assertTrue(device.top is GarbageDetailActivity)
            val list = device.top.findViewById<RecyclerView>(com.daldevel.cleanuilib.R.id.cleanuilib_video_detail_rv)
            val adapter = list.adapter as RecycleViewAdapter
            // The row is found by path because group order isn't fixed, and tapping it unselects
            // the file.
            device.select(list, (0 until adapter.itemCount).first { (adapter.getItem(it) as? FileItem)?.fileInfo?.path == file.path })
            device.back()
        }
        unselectInDetails(apk)
        // With the apk unselected, 4500 - 3000 = 1500 is left.
        assertEquals(FileSizeFormatter.format(1500), device.text(R.id.clean_fragment_garbage_size))
        // This second tap cleans only what is selected, so the apk stays and the rest is deleted.
        device.tap("clean_fragment_garbage_button")
        assertTrue(device.top is CleanFinishAdActivity)
        assertTrue(apk.exists())
        assertFalse(others.any { it.exists() })
        home()
        // Back on home, the button offers a new scan.
        assertEquals(device.string(R.string.scan_garbage), device.text(R.id.clean_fragment_garbage_button))

        // the apk alone, cleaned from the details
        device.tap("clean_fragment_garbage_button")
        device.tap("clean_fragment_garbage_info")
        // All files start selected in a new scan, so the detail button cleans the apk.
        device.tap("cleanuilib_video_detail_button")
        assertFalse(apk.exists())
        home()
        // After a clean, the info row offers to look at garbage.
        assertEquals(device.string(R.string.look_garbage), device.text(R.id.clean_fragment_garbage_info))

        // a later clean takes this scan's selection alone: the log, written again and unselected, stays
        val log = sdcardFile("logs/app.log", 1000)
        val tmp = sdcardFile("tmp/x.tmp", 200)
        device.tap("clean_fragment_garbage_button")
        unselectInDetails(log)
        device.tap("clean_fragment_garbage_button")
        // The unselected log survives while the selected tmp file is deleted.
        assertTrue(log.exists())
        assertFalse(tmp.exists())
    }

    @Test
    fun screensLeftDuringTheirScanGetNoMoreOfIt() {
        sdcardFile("logs/app.log", 1000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Main is built directly, outside the Device stack, so what it starts is not followed.
        main.get().findViewById<View>(R.id.clean_fragment_garbage_button).performClick()
        // the WeChat and video scans find nothing, which would open the finish page
        val scans = listOf(WechatDetailActivity::class.java, VideoScanActivity::class.java).map { Robolectric.buildActivity(it).create() }
        scans.forEach { it.destroy() }
        main.pause().stop().destroy()
        device.run()
        // Once the looper runs, no destroyed screen starts another activity from its finished
        // scan.
        assertTrue(scans.all { shadowOf(it.get()).nextStartedActivity == null })
    }

    @Test
    fun scanOfNothingOpensTheFinishPageUnlessStopped() {
        device.launch()
        val button = device.top.findViewById<TextView>(R.id.clean_fragment_garbage_button)
        button.performClick()
        // While scanning, the button offers to stop.
        assertEquals(device.string(R.string.stop_scan_text), button.text.toString())
        button.performClick()
        device.run()
        // A stopped scan stays on the home screen and resets the button. The next tap scans to the
        // end, finds nothing and opens the finish page.
        assertTrue(device.top is MainActivity)
        assertEquals(device.string(R.string.scan_garbage), button.text.toString())
        device.tap("clean_fragment_garbage_button")
        assertTrue(device.top is CleanFinishAdActivity)
    }

    @Test
    fun homeRowsOpenTheirScreens() {
        // One file each for the WeChat, video and image screens.
        listOf("tencent/MicroMsg/a.dat", "Movies/v.mp4", "Pictures/p.jpg").forEach { sdcardFile(it, 100) }
        device.launch()
        for ((id, screen) in listOf("clean_fragment_wechat" to WechatDetailActivity::class.java, "clean_fragment_video" to VideoScanActivity::class.java,
            "clean_fragment_image_clean" to ImageDetailActivity::class.java, "clean_fragment_network" to NetworkSpeedActivity::class.java,
            "clean_fragment_item_video" to WebActivity::class.java)) {
            device.tap(id)
            assertEquals(screen, device.top.javaClass)
            home()
        }
        device.tap("clean_fragment_temp_down")
        device.run()
        // The cool-down page needs app time before its finish page opens.
        assertTrue(device.top is TempDownFinishActivity)
        home()
        // speed-up cleans, a second one within two minutes goes straight to the finish page
        device.tap("clean_fragment_speed")
        // The first speed-up passes a size to the finish page; the second, soon after, passes
        // noGarbage instead.
        assertTrue(device.top.intent.getStringExtra("size") != null)
        home()
        device.tap("clean_fragment_speed")
        assertTrue(device.top.intent.getBooleanExtra("noGarbage", false))
        home()
        device.tap("clean_fragment_item_auto_start")
        device.tap("clean_fragment_item_notification_clean")
        device.tap("clean_fragment_game_center")
        // The auto-start and notification rows leave the app for system settings pages, recorded
        // in order. The game center only writes a "Leto" log line.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), device.outside.map { it.action })
        assertEquals(listOf(device.string(R.string.please_turn_on_permission)), device.toasts)
        assertTrue(ShadowLog.getLogsForTag("Leto").any { it.msg.contains("would open") })
    }

    @Test
    fun mineTabPagesAndDayCount() {
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
            .putLong("first_time", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000).commit()
        device.launch()
        assertEquals(device.string(R.string.some_days, 4L), device.text(R.id.mine_fragment_day_count))
        device.tap("mine_fragment_item_about")
        assertEquals(device.string(R.string.version_text, "1.0"), device.text(R.id.about_version))
        home()
        device.tap("mine_fragment_item_setting")
        // Turning the switch on stores true in the preferences.
        device.top.findViewById<Switch>(R.id.setting_show_wifi).performClick()
        assertTrue(SharedPreferenceHelper.getShowWifi())
        home()
        device.tap("mine_fragment_item_fix")
        assertTrue(device.top is FixActivity)
        device.tap("fix_item_ball")
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, device.outside.single().action)
        // The overlay permission page is opened for the app's own package.
        assertEquals("package:com.daldevel.newclean", device.outside.single().dataString)
    }

    @Test
    fun firstStartStoresTheTimeAndReportsThePushToken() {
        device.launch()
        // The push token is reported in the background, so the test waits until the backend has
        // one.
        device.runUntil { device.backend.pushIds.isNotEmpty() }
        assertTrue(SharedPreferenceHelper.getFirstTime() > 0)
        assertEquals(device.string(R.string.some_days, 1L), device.text(R.id.mine_fragment_day_count))
        assertEquals("HW", device.backend.pushIds.single()["platform"])
        assertTrue(device.backend.pushIds.single()["push_id"]!!.isNotEmpty())
    }

    @Test
    fun weChatLoginLogoutAndThePagesLogin() {
        device.launch()
        device.tap("mine_fragment_icon")
        // Without WeChat installed, tapping the icon only shows a toast.
        assertEquals(listOf(device.string(R.string.please_install_wechat)), device.toasts)

        // Installing a package with WeChat's name makes the app treat WeChat as present, and
        // answerUser supplies the user the login returns.
        shadowOf(device.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        YWXLoginManager.answerUser = UserEntity("小明", "http://img.cleaner.example/a.png", "openid-9", "1", "深圳")
        device.tap("mine_fragment_icon")
        device.runUntil { device.backend.logins.isNotEmpty() }
        assertTrue(SharedPreferenceHelper.getUserJson()!!.contains("openid-9"))
        // The login stores the user as JSON and sends its openid to the backend.
        assertEquals("openid-9", device.backend.logins.single()["openid"])
        device.tap("mine_fragment_icon")
        assertTrue(device.top is UserInfoActivity)
        assertEquals("小明", device.text(R.id.user_info_name))
        device.tap("user_info_logout")
        assertTrue(device.top is MainActivity)
        // Logging out stores an empty string rather than clearing the key.
        assertEquals("", SharedPreferenceHelper.getUserJson())

        // the sign-in page asks for a login, then reloads signed in
        device.tap("mine_fragment_item_qiandao")
        val web = device.top.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The sign-in page's URL first says the user is not logged in.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("is_login=false"))
        // The page's login call toasts login_first, logs in again and reloads. The reload carries
        // the name and image URL URL-encoded as UTF-8.
        MyJavascriptInterface().login()
        device.runUntil { shadowOf(web).lastLoadedUrl.contains("is_login=true") }
        assertEquals(device.string(R.string.login_first), device.toasts.last())
        assertTrue(shadowOf(web).lastLoadedUrl.contains("is_login=true&username=%E5%B0%8F%E6%98%8E&userImg=http%3A%2F%2Fimg"))
        // That second login makes two backend logins in all.
        assertEquals(2, device.backend.logins.size)
    }
}
