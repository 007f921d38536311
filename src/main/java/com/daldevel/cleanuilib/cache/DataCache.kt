/*
 * A process-wide map keyed by string; entries stay until overwritten, and unknown keys return
 * null.
 */
package com.daldevel.cleanuilib.cache

/**
 * 页面之间在内存中传递数据
 */
object DataCache {
    private val data = HashMap<String, Any?>()

    fun putData(key: String, value: Any?) {
        data[key] = value
    }

    fun getData(key: String): Any? = data[key]
}
