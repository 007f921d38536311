package com.daldevel.clean

import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CleanManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = CleanManager.getInstance(app)

    private fun file(path: String, size: Int = 10) =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private class Recorder : ScanListener {
        val scanned = ArrayList<FileInfo>()
        var result: HashMap<String, ArrayList<FileInfo>>? = null
        var onMain = true

        override fun onFileScanned(p0: FileInfo) {
            onMain = onMain && Looper.myLooper() == Looper.getMainLooper()
            scanned.add(p0)
        }

        override fun onScanFinished(map: HashMap<String, ArrayList<FileInfo>>) {
            onMain = onMain && Looper.myLooper() == Looper.getMainLooper()
            result = map
        }
    }

    /** Runs a scan to its finish call; checks the callbacks came on the main thread and add up to the groups. */
    private fun scan(start: (ScanListener) -> Unit): Map<String, List<String>> {
        val recorder = Recorder()
        start(recorder)
        while (recorder.result == null) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val result = recorder.result!!
        assertTrue(recorder.onMain)
        assertEquals(result.values.sumOf { files -> files.sumOf { it.size } }, recorder.scanned.sumOf { it.size })
        assertTrue(recorder.scanned.all { it.isSelect })
        return result.mapValues { (_, files) -> files.map { File(it.path).name }.sorted() }
    }

    @Test
    fun garbageScanGroupsCachePackagesLogsAndTemporaryFiles() {
        file("Android/data/com.some.app/cache/c.bin", 100)
        file("Android/data/com.some.app/files/keep.bin")
        file("Download/a.apk", 200)
        file("logs/b.log")
        file("c.TMP")
        file("Music/song.mp3")
        assertEquals(mapOf("缓存垃圾" to listOf("c.bin"), "安装包" to listOf("a.apk"), "日志文件" to listOf("b.log"), "临时文件" to listOf("c.TMP")),
            scan { manager.startScan(it) })
    }

    @Test
    fun videoAndImageScansGroupByFolder() {
        file("DCIM/Camera/v.mp4")
        file("DCIM/Camera/p.jpg")
        file("Movies/w.MKV")
        file("Pictures/q.png")
        file("Pictures/r.webp")
        file("Download/a.apk")
        assertEquals(mapOf("Camera" to listOf("v.mp4"), "Movies" to listOf("w.MKV")), scan { manager.addScanListener(it) })
        assertEquals(mapOf("Camera" to listOf("p.jpg"), "Pictures" to listOf("q.png", "r.webp")), scan { manager.scanImages(it) })
    }

    @Test
    fun wechatScanSeparatesReceivedFiles() {
        file("tencent/MicroMsg/Download/report.pdf")
        file("tencent/MicroMsg/abc/image2/x.dat")
        file("tencent/MicroMsg/xlog/y.xlog")
        file("tencent/Other/z.bin")
        file("Download/other.pdf")
        assertEquals(mapOf("接收的文件" to listOf("report.pdf"), "微信缓存" to listOf("x.dat", "y.xlog")), scan { manager.addListener(it) })
    }

    @Test
    fun stopScanEndsTheScanWithAFinishCall() {
        repeat(2000) { file("temp/$it.tmp", 1) }
        val found = scan {
            manager.startScan(it)
            manager.stopScan()
        }
        assertTrue(found.values.sumOf { it.size } < 2000)
    }

    @Test
    fun copyToFileCopiesAndReportsFailure() {
        val target = File(app.filesDir, "copy.bin")
        assertEquals(5L, StreamUtils.copyToFile(target, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4, 5))))
        assertEquals(listOf<Byte>(1, 2, 3, 4, 5), target.readBytes().toList())
        assertEquals(-1L, StreamUtils.copyToFile(File(app.filesDir, "missing/dir/copy.bin"), ByteArrayInputStream(byteArrayOf(1))))
    }
}
