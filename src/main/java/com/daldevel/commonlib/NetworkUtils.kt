/*
 * Reads connectivity and Wi-Fi state through the system services of the application instance, so
 * no context argument is needed. With no active network, hasNetwork is false and getNetworkType
 * returns 0, the same as mobile.
 */
package com.daldevel.commonlib

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

object NetworkUtils {
    private fun activeNetwork() =
        (CleanApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    private fun wifiInfo() =
        (CleanApplication.instance.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo

    fun hasNetwork(): Boolean = activeNetwork()?.isAvailable == true

    /**
     * 0: 移动网络, 1: wifi
     */
    fun getNetworkType(): Int = if (activeNetwork()?.type == ConnectivityManager.TYPE_WIFI) 1 else 0

    /**
     * 信号强度，0..4
     */
    fun getWifiLevel(): Int = WifiManager.calculateSignalLevel(wifiInfo().rssi, 5)

    /**
     * The platform reports the SSID in double quotes; removing them turns "\"Home\"" into Home.
     */
    fun getConnectWifiSsid(): String = wifiInfo().ssid.removeSurrounding("\"")
}
