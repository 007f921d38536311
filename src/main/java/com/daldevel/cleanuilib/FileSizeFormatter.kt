/*
 * Turns a byte count into short display text for the cleaning screens.
 */
package com.daldevel.cleanuilib

import java.util.Locale

object FileSizeFormatter {
    private val units = arrayOf("B", "KB", "MB", "GB")

    /**
     * 0 为 "0"，其余按 B/KB/MB/GB 显示，例如 1536 为 "1.50KB"
     */
    fun format(size: Long): String {
        if (size == 0L) return "0"
        var value = size.toDouble()
        var unit = 0
        // The loop stops at GB, so 5*1024^4 bytes shows as "5120.00GB"; below 1024 the exact count
        // prints, like "512B".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "$size${units[0]}" else String.format(Locale.US, "%.2f%s", value, units[unit])
    }
}
