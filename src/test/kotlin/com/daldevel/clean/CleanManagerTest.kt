/*
 * Drives CleanManager's garbage, video, image and WeChat scans over files made on the emulated
 * external storage and checks how each scan groups what it finds. The scan helper starts a scan
 * with a recording ScanListener, then alternates short real sleeps, which give any background work
 * time, with idling the main looper, which delivers what that work posted there. It returns only
 * after onScanFinished. Results are compared as group names mapped to sorted file names. A stop
 * test and StreamUtils.copyToFile's byte count, or -1 on failure, round it off.
 */
package com.daldevel.clean

import android.os.Looper
import com.daldevel.sdcardFile
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CleanManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = CleanManager.getInstance(app)

    private class Recorder : ScanListener {
        val scanned = ArrayList<FileInfo>()
        var result: HashMap<String, ArrayList<FileInfo>>? = null
        var onMain = true

        override fun onFileScanned(fileInfo: FileInfo) {
            // The flag is ANDed, so one callback off the main thread keeps it false for the rest
            // of the scan.
            onMain = onMain && Looper.myLooper() == Looper.getMainLooper()
            scanned.add(fileInfo)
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
        // There is no timeout: a scan that never calls onScanFinished hangs the test here.
        while (recorder.result == null) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val result = recorder.result!!
        assertTrue(recorder.onMain)
        // The sizes reported one by one through onFileScanned must add up to the sizes in the
        // final groups, so every reported file lands in a group and no group holds an unreported
        // one.
        assertEquals(result.values.sumOf { files -> files.sumOf { it.size } }, recorder.scanned.sumOf { it.size })
        // Every file reaches the listener already selected.
        assertTrue(recorder.scanned.all { it.isSelect })
        // Groups are reduced to sorted file names so the expectations depend neither on scan order
        // nor on full paths.
        return result.mapValues { (_, files) -> files.map { File(it.path).name }.sorted() }
    }

    @Test
    fun garbageScanGroupsCachePackagesLogsAndTemporaryFiles() {
        sdcardFile("Android/data/com.some.app/cache/c.bin", 100)
        // This file and song.mp3 must stay out of every group; under Android/data only the cache
        // folder counts.
        sdcardFile("Android/data/com.some.app/files/keep.bin")
        sdcardFile("Download/a.apk", 200)
        sdcardFile("logs/b.log")
        sdcardFile("c.TMP")
        sdcardFile("Music/song.mp3")
        // Upper-case c.TMP still counts as temporary, so the extension test ignores case, as w.MKV
        // shows for videos below.
        assertEquals(mapOf("缓存垃圾" to listOf("c.bin"), "安装包" to listOf("a.apk"), "日志文件" to listOf("b.log"), "临时文件" to listOf("c.TMP")),
            scan { manager.startScan(it) })
    }

    @Test
    fun videoAndImageScansGroupByFolder() {
        sdcardFile("DCIM/Camera/v.mp4")
        sdcardFile("DCIM/Camera/p.jpg")
        sdcardFile("Movies/w.MKV")
        sdcardFile("Pictures/q.png")
        sdcardFile("Pictures/r.webp")
        sdcardFile("Download/a.apk")
        // Groups are named after the file's parent folder. The apk appears in neither scan, and
        // p.jpg from the same Camera folder goes only to the image scan.
        assertEquals(mapOf("Camera" to listOf("v.mp4"), "Movies" to listOf("w.MKV")), scan { manager.scanVideos(it) })
        assertEquals(mapOf("Camera" to listOf("p.jpg"), "Pictures" to listOf("q.png", "r.webp")), scan { manager.scanImages(it) })
    }

    @Test
    fun wechatScanSeparatesReceivedFiles() {
        sdcardFile("tencent/MicroMsg/Download/report.pdf")
        sdcardFile("tencent/MicroMsg/abc/image2/x.dat")
        sdcardFile("tencent/MicroMsg/xlog/y.xlog")
        sdcardFile("tencent/Other/z.bin")
        sdcardFile("Download/other.pdf")
        // Only tencent/MicroMsg/Download counts as received files. Everything else under MicroMsg
        // is cache whatever its subfolder, while tencent/Other and the top-level Download folder
        // are ignored.
        assertEquals(mapOf("接收的文件" to listOf("report.pdf"), "微信缓存" to listOf("x.dat", "y.xlog")), scan { manager.scanWechat(it) })
    }

    @Test
    fun stopScanEndsTheScanWithAFinishCall() {
        // 2000 one-byte files make the scan long enough that a stopScan issued right after
        // startScan lands before it ends.
        repeat(2000) { sdcardFile("temp/$it.tmp", 1) }
        val found = scan {
            manager.startScan(it)
            manager.stopScan()
        }
        // The helper only returns after onScanFinished, so a stopped scan still finishes, with
        // fewer than all files.
        assertTrue(found.values.sumOf { it.size } < 2000)
    }

    @Test
    fun copyToFileCopiesAndReportsFailure() {
        val target = File(app.filesDir, "copy.bin")
        assertEquals(5L, StreamUtils.copyToFile(target, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4, 5))))
        assertEquals(listOf<Byte>(1, 2, 3, 4, 5), target.readBytes().toList())
        // A target whose parent folders don't exist gives -1.
        assertEquals(-1L, StreamUtils.copyToFile(File(app.filesDir, "missing/dir/copy.bin"), ByteArrayInputStream(byteArrayOf(1))))
    }
}
