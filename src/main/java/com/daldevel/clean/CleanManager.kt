/*
 * Scans external storage on a worker thread and sorts each regular file into a named group through
 * a classifier lambda. Every hit, and then the finished grouped map, is posted to the main thread.
 * Each public scan adds its listener to listeners before the thread starts, and callbacks are
 * delivered only while the listener is still in that set. The finishing post removes the listener,
 * so removeListener silences a scan at any point. Only the junk scan passes a stop check, which
 * reads the flag that stopScan sets. The single instance keeps the application context, never a
 * screen's context.
 */
package com.daldevel.clean

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * 扫描引擎：在后台线程遍历外部存储，回调都发到主线程
 */
class CleanManager private constructor(private val context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile so the worker thread sees a stopScan made on another thread; startScan resets it,
     * so a stop issued before the next start is forgotten.
     */
    @Volatile
    private var stopped = false

    // 正在扫描的回调，只在主线程读写；移除后不再收到回调
    private val listeners = HashSet<ScanListener>()

    /**
     * 垃圾扫描：应用缓存、安装包、日志和临时文件
     */
    fun startScan(listener: ScanListener) {
        stopped = false
        scan(Environment.getExternalStorageDirectory(), listener, { stopped }) { file ->
            when {
                // The first matching branch wins, so /Android/data/x/cache/a.apk is counted as
                // cache, not as an installer package.
                CACHE_PATH.containsMatchIn(file.path) -> R.string.clean_group_cache
                file.name.endsWith(".apk", true) -> R.string.clean_group_apk
                file.name.endsWith(".log", true) -> R.string.clean_group_log
                file.name.endsWith(".tmp", true) -> R.string.clean_group_tmp
                else -> null
            }?.let { context.getString(it) }
        }
    }

    /**
     * 终止垃圾扫描，已扫描到的结果仍通过onScanFinished回调
     */
    fun stopScan() {
        stopped = true
    }

    /**
     * 短视频扫描，按所在文件夹分组
     */
    fun scanVideos(listener: ScanListener) = scanByFolder(VIDEO_TYPES, listener)

    /**
     * 图片扫描，按所在文件夹分组
     */
    fun scanImages(listener: ScanListener) = scanByFolder(IMAGE_TYPES, listener)

    /**
     * 微信扫描：接收的文件一组，其余为缓存
     */
    fun scanWechat(listener: ScanListener) {
        val root = File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg")
        // Paths under MicroMsg/Download/ go to the received-files group; the trailing slash keeps
        // a sibling such as DownloadX out of it. Every other file counts as cache, so nothing
        // under root is skipped.
        scan(root, listener) { file ->
            context.getString(if (file.path.startsWith(File(root, "Download").path + "/")) R.string.cleanlib_receiver_file else R.string.cleanlib_wechat_cache)
        }
    }

    /**
     * 页面销毁时移除它的回调，扫描中和扫描完的结果都不再发给它
     */
    fun removeListener(listener: ScanListener) {
        listeners.remove(listener)
    }

    private fun scanByFolder(types: Set<String>, listener: ScanListener) {
        // A file whose lowercased extension is in types is grouped by its parent folder's name,
        // e.g. DCIM/Camera/a.JPG goes to "Camera"; same-named folders in different places merge
        // into one group.
        scan(Environment.getExternalStorageDirectory(), listener) { file ->
            if (file.extension.lowercase() in types) file.parentFile?.name else null
        }
    }

    /**
     * 遍历root，group给出文件所属分组(null为不要)，isStopped为true时提前结束
     */
    private fun scan(root: File, listener: ScanListener, isStopped: () -> Boolean = { false }, group: (File) -> String?) {
        listeners.add(listener)
        Thread {
            val map = HashMap<String, ArrayList<FileInfo>>()
            for (file in root.walkTopDown()) {
                // Checked before each entry, so a stopped scan still reaches the finishing post
                // and delivers what it found so far.
                if (isStopped()) break
                if (!file.isFile) continue
                val name = group(file) ?: continue
                // length is read once here, so FileInfo keeps the size as it was at scan time.
                val info = FileInfo(file.path, file.length())
                map.getOrPut(name) { ArrayList() }.add(info)
                // Membership is tested when the post runs on the main thread, so a listener
                // removed in the meantime gets nothing.
                mainHandler.post { if (listener in listeners) listener.onFileScanned(info) }
            }
            // remove returns false if removeListener already ran, which suppresses onScanFinished;
            // it also ends the registration, so a later scan has to add the listener again.
            mainHandler.post { if (listeners.remove(listener)) listener.onScanFinished(map) }
        }.start()
    }

    companion object {
        private val CACHE_PATH = Regex("/Android/data/[^/]+/cache/")
        private val VIDEO_TYPES = setOf("mp4", "3gp", "mkv", "avi", "mov", "flv")
        private val IMAGE_TYPES = setOf("jpg", "jpeg", "png", "gif", "webp")
        private var instance: CleanManager? = null

        @Synchronized
        fun getInstance(context: Context): CleanManager =
            instance ?: CleanManager(context.applicationContext).also { instance = it }
    }
}
