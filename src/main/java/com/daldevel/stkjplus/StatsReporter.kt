/*
 * Writes init and every reported event to the Android log under one tag; nothing is sent anywhere.
 * Null params log as an empty string.
 */
package com.daldevel.stkjplus

import android.content.Context
import android.util.Log

/**
 * 统计上报：没有统计服务器，每个事件记录在日志里
 */
object StatsReporter {
    private const val TAG = "StatsReporter"

    fun init(context: Context, debug: Boolean) {
        Log.i(TAG, "stats for ${context.packageName}, debug=$debug")
    }

    fun report(eventId: String, params: Map<String, String>?) {
        Log.i(TAG, "event $eventId ${params ?: ""}")
    }
}
