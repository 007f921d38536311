package com.daldevel.newclean

import com.daldevel.newclean.activity.MainActivity
import com.daldevel.phone.Device
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun starts() {
        val device = Device()
        device.grantPermissions()
        device.launch()
        assertTrue(device.top is MainActivity)
        println(device.texts())
    }
}
