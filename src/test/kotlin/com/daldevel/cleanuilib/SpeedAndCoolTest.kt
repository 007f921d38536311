package com.daldevel.cleanuilib

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.daldevel.newclean.activity.MainActivity
import com.daldevel.phone.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeedAndCoolTest {
    private val device = Device().apply { grantPermissions(); launch() }

    @After
    fun close() = device.close()

    private fun text(id: Int) = device.top.findViewById<TextView>(id).text.toString()

    private fun noNetwork() =
        shadowOf(device.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    @Test
    fun speedTestShowsRatesFromTheStandIn() {
        NetworkSpeedActivity.startActivity(device.top)
        device.run(1.0)
        assertEquals(View.GONE, device.top.findViewById<View>(R.id.network_speed_titlebar).visibility)
        device.back()
        assertTrue(device.top is NetworkSpeedActivity)
        device.runUntil { text(R.id.network_speed_scan_state) == device.app.getString(R.string.speed_network_complete) }
        assertEquals(View.VISIBLE, device.top.findViewById<View>(R.id.network_speed_titlebar).visibility)
        // a measured rate, not only the up to 9 that the last step adds
        assertTrue(text(R.id.network_speed_down).toInt() > 9)
        assertTrue(text(R.id.network_speed_upload).toInt() > 9)
        assertEquals(listOf(2L * 1024 * 1024), device.backend.uploads)
        device.back()
        assertTrue(device.top is MyNewsActivity)
    }

    @Test
    fun speedTestWithoutNetworkSaysSoAndLeaves() {
        noNetwork()
        NetworkSpeedActivity.startActivity(device.top)
        device.run()
        assertEquals(device.app.getString(R.string.no_network), text(R.id.network_speed_scan_state))
        assertEquals(listOf(device.app.getString(R.string.no_network_toast)), device.toasts)
        device.back()
        assertTrue(device.top is MainActivity)
    }

    @Test
    fun coolDownGoesToItsFinishPageWithTheReadings() {
        TempDownActivity.start(device.top, 36.5f, true, 80)
        device.run(4.0)
        assertTrue(device.top is TempDownFinishActivity)
        assertEquals("36.5", text(R.id.activity_temp_down_finish_temp))
        assertEquals(device.app.getString(R.string.charging_status_yes), text(R.id.activity_temp_down_finish_battery_status))
        assertEquals(device.app.getString(R.string.power_left, "80%"), text(R.id.activity_temp_down_finish_battery_left))
        device.back()
        assertTrue(device.top is MyNewsActivity)
        device.back()

        noNetwork()
        TempDownFinishActivity.start(device.top, 36.5f, false, 50, false)
        device.run()
        assertEquals(device.app.getString(R.string.finish_down_temp), text(R.id.activity_temp_down_finish_temp))
        assertEquals(View.GONE, device.top.findViewById<View>(R.id.activity_temp_down_finish_temp_icon).visibility)
        device.back()
        assertTrue(device.top is MainActivity)
    }
}
