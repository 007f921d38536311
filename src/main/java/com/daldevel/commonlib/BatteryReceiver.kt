/*
 * Keeps the values of the latest battery broadcast in fields for other code to read.
 */
package com.daldevel.commonlib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

/**
 * 电池状态：temp 为十分之一摄氏度，status 为是否在充电，power 为剩余电量百分比
 */
class BatteryReceiver : BroadcastReceiver() {
    var temp = 0
    var status = false
    var power = 0

    override fun onReceive(context: Context, intent: Intent) {
        temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        val batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        // A full battery counts as charging.
        status = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL
        // Scaled to a percentage with integer division: level 150 on scale 200 gives 75.
        power = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
    }
}
