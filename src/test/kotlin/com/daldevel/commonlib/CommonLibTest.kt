/*
 * Checks commonlib pieces directly under Robolectric, without the Device harness. The tests cover
 * the application handing its ad IDs to Libs, NetworkUtils reading shadowed connectivity and Wi-Fi
 * state, and BatteryReceiver parsing a battery intent. They also cover PermissionHelper's granted,
 * denied and denied-for-good outcomes and WebActivity loading only EventBus URLs addressed to it.
 */
package com.daldevel.commonlib

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.daldevel.permissionlib.PermissionFragment
import com.daldevel.permissionlib.PermissionHelper
import com.sant.libs.ILibs
import com.sant.libs.Libs
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class CommonLibTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun applicationHandsFlavorIdsToAdSdk() {
        // Robolectric creates the manifest's application before the test, so its instance is
        // already set.
        assertSame(app, CleanApplication.instance)
        val libs = Libs.obtain(app)
        // The map must hold exactly the TT and GDT entries, each with the flavor's constant.
        assertEquals(mapOf(ILibs.SdkType.TT to Constants.TT_ID, ILibs.SdkType.GDT to Constants.GDT_ID), libs.sdkIds)
        assertEquals("YOUR_GDT_APP_ID", Constants.GDT_ID)
        assertEquals(Constants.TT_ID_NAME, libs.appName)
    }

    /**
     * Makes a connected network of the given type the active one.
     */
    private fun network(type: Int) = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    @Test
    fun networkUtilsTellsWifiFromMobile() {
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("home")
        shadowOf(wifi).setRssi(-50)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        network(ConnectivityManager.TYPE_WIFI)
        assertTrue(NetworkUtils.hasNetwork())
        // Type codes are 1 for Wi-Fi and 0 for mobile.
        assertEquals(1, NetworkUtils.getNetworkType())
        assertEquals("home", NetworkUtils.getConnectWifiSsid())
        // An RSSI of -50 comes out as level 4.
        assertEquals(4, NetworkUtils.getWifiLevel())
        network(ConnectivityManager.TYPE_MOBILE)
        assertEquals(0, NetworkUtils.getNetworkType())
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(NetworkUtils.hasNetwork())
    }

    @Test
    fun batteryReceiverReadsTheBatteryIntent() {
        val receiver = BatteryReceiver()
        fun receive(status: Int) = receiver.onReceive(app, Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365).putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50))
        receive(BatteryManager.BATTERY_STATUS_CHARGING)
        // The temperature is kept as given, in tenths of a degree, while the level is scaled to a
        // percent: 40 of 50 gives 80.
        assertEquals(365, receiver.temp)
        assertEquals(80, receiver.power)
        assertTrue(receiver.status)
        receive(BatteryManager.BATTERY_STATUS_FULL)
        // FULL counts as charging and DISCHARGING does not.
        assertTrue(receiver.status)
        receive(BatteryManager.BATTERY_STATUS_DISCHARGING)
        assertFalse(receiver.status)
    }

    @Test
    fun permissionHelperGrantedDeniedAndDeniedForGood() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val phone = Manifest.permission.READ_PHONE_STATE
        val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val results = ArrayList<Pair<List<String>, Boolean>>()
        fun request() = PermissionHelper.requestPermissions(activity, listOf(phone, storage), listOf("phone", "storage"), 1, true) { denied, forGood ->
            results.add(denied to forGood)
        }
        shadowOf(app).grantPermissions(phone, storage)
        request()
        // With everything granted, the callback runs once with an empty list and false.
        assertEquals(listOf(emptyList<String>() to false), results)

        shadowOf(app).denyPermissions(storage)
        // After a denial, a rationale that should still be shown means the user may be asked
        // again. No rationale means denied for good, hence the expected !rationale.
        for (rationale in listOf(true, false)) {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(storage, rationale)
            request()
            // Only the missing storage permission is requested, since the phone permission is
            // already granted.
            assertEquals(listOf(storage), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            val fragment = activity.supportFragmentManager.findFragmentByTag(PermissionHelper.FRAGMENT_TAG) as PermissionFragment
            // The result is fed to the helper's fragment, found by its tag, which then runs the
            // callback.
            fragment.onRequestPermissionsResult(1, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
            assertEquals(listOf(storage) to !rationale, results.last())
        }
    }

    @Test
    fun webActivityLoadsOnlyUrlsAddressedToIt() {
        val js = Any()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        WebActivity.start(host, "http://www.cleaner.example/a", js, true)
        // The intent the host started is taken from its shadow and used to build the WebActivity.
        val controller = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val activity = controller.get()
        val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The object passed to start is registered on the page under the name "android".
        assertSame(js, shadowOf(webView).getJavascriptInterface("android"))
        assertEquals("http://www.cleaner.example/a", shadowOf(webView).lastLoadedUrl)
        // A message with code 4 addressed to another class name leaves the page alone; one naming
        // WebActivity loads its URL.
        EventBus.getDefault().post(EventbusMsg(4, "com.daldevel.newclean.fragment.MineFragment", "http://www.cleaner.example/b"))
        assertEquals("http://www.cleaner.example/a", shadowOf(webView).lastLoadedUrl)
        EventBus.getDefault().post(EventbusMsg(4, WebActivity::class.java.name, "http://www.cleaner.example/c"))
        assertEquals("http://www.cleaner.example/c", shadowOf(webView).lastLoadedUrl)
        controller.destroy()
    }
}
