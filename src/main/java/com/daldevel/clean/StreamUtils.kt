/*
 * Copies a stream into a file, closing both, and turns any exception into -1 instead of throwing
 * it.
 */
package com.daldevel.clean

import java.io.File
import java.io.InputStream

object StreamUtils {
    /**
     * 把流写入文件，返回写入的字节数，失败返回-1
     */
    fun copyToFile(file: File, inputStream: InputStream): Long = try {
        inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    } catch (e: Exception) {
        e.printStackTrace()
        -1
    }
}
