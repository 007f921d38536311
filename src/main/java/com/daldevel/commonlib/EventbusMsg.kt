package com.daldevel.commonlib

/**
 * EventBus消息，receiverName为接收者的类名
 */
data class EventbusMsg(val code: Int, val receiverName: String, val data: String? = null)
