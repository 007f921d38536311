package com.daldevel.cleanuilib

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.daldevel.newclean.activity.MainActivity
import com.daldevel.phone.Device
import com.daldevel.string
import com.daldevel.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeedAndCoolTest {
    private val device = Device().apply { grantPermissions(); launch() }

    @After
    fun close() = device.close()

    /**
     * With no active network info, connectivity checks report no connection.
     */
    private fun noNetwork() =
        shadowOf(device.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    @Test
    fun speedTestShowsRatesFromTheStandIn() {
        NetworkSpeedActivity.startActivity(device.top)
        // After one second the test is still running, so the title bar is hidden and the back
        // press below is ignored.
        device.run(1.0)
        assertEquals(View.GONE, device.top.findViewById<View>(R.id.network_speed_titlebar).visibility)
        device.back()
        assertTrue(device.top is NetworkSpeedActivity)
        // Waits for up to two minutes of app time for the completed state.
        device.runUntil { device.text(R.id.network_speed_scan_state) == device.string(R.string.speed_network_complete) }
        assertEquals(View.VISIBLE, device.top.findViewById<View>(R.id.network_speed_titlebar).visibility)
        // a measured rate, not only the up to 9 that the last step adds
        assertTrue(device.text(R.id.network_speed_down).toInt() > 9)
        assertTrue(device.text(R.id.network_speed_upload).toInt() > 9)
        // The upload test sends a single request of 2 MiB.
        assertEquals(listOf(2L * 1024 * 1024), device.backend.uploads)
        device.back()
        assertTrue(device.top is MyNewsActivity)
    }

    @Test
    fun speedTestWithoutNetworkSaysSoAndLeaves() {
        noNetwork()
        NetworkSpeedActivity.startActivity(device.top)
        device.run()
        assertEquals(device.string(R.string.no_network), device.text(R.id.network_speed_scan_state))
        // Offline, the screen shows the no-network text and one toast, and back lands on
        // MainActivity rather than MyNewsActivity.
        assertEquals(listOf(device.string(R.string.no_network_toast)), device.toasts)
        device.back()
        assertTrue(device.top is MainActivity)
    }

    @Test
    fun coolDownGoesToItsFinishPageWithTheBatteryReadings() {
        // "full" counts as charging on the finish page.
        device.battery("36.5,80,full")
        device.tap("clean_fragment_temp_down")
        // The cool-down runs for several seconds of app time before its finish page opens.
        device.run(4.0)
        assertTrue(device.top is TempDownFinishActivity)
        assertEquals("36.5", device.text(R.id.activity_temp_down_finish_temp))
        assertEquals(device.string(R.string.charging_status_yes), device.text(R.id.activity_temp_down_finish_battery_status))
        assertEquals(device.string(R.string.power_left, "80%"), device.text(R.id.activity_temp_down_finish_battery_left))
        device.back()
        assertTrue(device.top is MyNewsActivity)
        device.back()

        // within the minute the finish page opens at once, without the temperature
        noNetwork()
        device.battery("41.2,35,discharging")
        device.tap("clean_fragment_temp_down")
        // This time the temperature text is replaced by finish_down_temp and its icon is hidden,
        // while status and level come from the new broadcast.
        assertEquals(device.string(R.string.finish_down_temp), device.text(R.id.activity_temp_down_finish_temp))
        assertEquals(device.string(R.string.charging_status_no), device.text(R.id.activity_temp_down_finish_battery_status))
        assertEquals(device.string(R.string.power_left, "35%"), device.text(R.id.activity_temp_down_finish_battery_left))
        assertEquals(View.GONE, device.top.findViewById<View>(R.id.activity_temp_down_finish_temp_icon).visibility)
        device.back()
        // With no network, back from this finish page returns to MainActivity, as in the offline
        // speed test.
        assertTrue(device.top is MainActivity)
    }
}
