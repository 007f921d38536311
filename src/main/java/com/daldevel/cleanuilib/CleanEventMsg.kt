package com.daldevel.cleanuilib

/**
 * 清理完成的消息，target 为要处理它的页面
 */
class CleanEventMsg(val isFinish: Boolean, val target: String)
