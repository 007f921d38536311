/*
 * Lists scanned videos grouped by a key in a four-column grid, lets the user toggle selection, and
 * sends the selected files to CleaningActivity. start() passes the map through DataCache under
 * "videoMap" and puts only the starting size in the intent. initView rebuilds the groups and keeps
 * a running selected size through the adapter's select listener. That size goes back with
 * RESULT_OK when the title bar's back is used. Subclasses can override isGarbageClean and
 * eventTarget to change the flag passed to CleaningActivity and the target named in the posted
 * CleanEventMsg.
 */
package com.daldevel.cleanuilib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.daldevel.clean.FileInfo
import com.daldevel.cleanuilib.cache.DataCache

import java.io.File

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.greenrobot.eventbus.EventBus

open class VideoDetailActivity : BaseDetailAcctivity() {
    // 垃圾详情复用本页面，清理参数和通知的页面不同
    protected open val isGarbageClean = false
    /**
     * This target string goes into the CleanEventMsg posted after the cleaning screen is started.
     */
    protected open val eventTarget = "VideoScanActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)
        initView()
    }

    private fun initView() {
        // The starting selected size comes from the caller and is 0 when the extra is missing.
        setCleanedSize(intent.getLongExtra("extra_video_size", 0))
        // If nothing is cached, an empty map is used and the list shows no groups; the cast is
        // unchecked.
        val map = (DataCache.getData("videoMap")
            ?: HashMap<String, ArrayList<FileInfo>>()) as HashMap<String, ArrayList<FileInfo>?>
        setupTitleBar(cleanuilib_video_detail_bar, getString(R.string.look_detail_title_text)) {
            setResult(Activity.RESULT_OK, Intent().putExtra("cleanSize", getCleanedSize()))
            finish()
        }
        updateButtonText(cleanuilib_video_detail_button, getCleanedSize())
        val dataList = buildVideoItems(map)
        val adapter = RecycleViewAdapter(dataList, this@VideoDetailActivity)
        cleanuilib_video_detail_rv.adapter = adapter
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Group headers fill the whole row, files take one cell
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItem(position) is FileGroup) layoutManager.spanCount else 1
        }
        cleanuilib_video_detail_rv.layoutManager = layoutManager
        // The total changes step by step. Starting at 500, unselecting a 200-byte file gives 300.
        // So the shown total only matches the selection if the starting size equals the sum of the
        // files already marked selected.
        adapter.setOnSelectChangeListener { size, selected ->
            if (selected) {
                setCleanedSize(getCleanedSize() + size)
            } else {
                setCleanedSize(getCleanedSize() - size)
            }
            updateButtonText(cleanuilib_video_detail_button, getCleanedSize())
        }
        adapter.setOnChildClickListener(object : RecycleViewAdapter.OnChildClickListener {
            override fun onChildClick(pChildItem: FileItem) {
                // The video opens in an external player through a FileProvider content URI with a
                // read grant. The authority built from the package name must match the provider
                // declared in the manifest.
                val intent = Intent(Intent.ACTION_VIEW)
                val uri =
                    FileProvider.getUriForFile(this@VideoDetailActivity, packageName + ".cleanuilib.fileProvider", File(pChildItem.fileInfo.path))
                intent.setDataAndType(uri, "video/*")
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                startActivity(intent)
            }
        })
        cleanuilib_video_detail_button.setOnClickListener {
            // The size is worked out again from the isSelect flags, not taken from the running
            // total, so CleaningActivity gets the real sum of the chosen files.
            val fileList = ArrayList<FileInfo>()
            var cleanSize: Long = 0
            dataList.forEach { dataItem ->
                if (dataItem is FileGroup) {
                    dataItem.subItems.forEach { fileItem ->
                        if (fileItem.fileInfo.isSelect) {
                            fileList.add(fileItem.fileInfo)
                            cleanSize += fileItem.fileInfo.size
                        }
                    }
                }
            }
            // With nothing selected, a toast is shown and the screen stays open.
            if (fileList.size > 0) {
                CleaningActivity.start(this, cleanSize, fileList, isGarbageClean)
                finish()
                // The event is posted with true after this screen has been told to finish.
                EventBus.getDefault().post(CleanEventMsg(true, eventTarget))

            } else {
                Toast.makeText(this, R.string.please_select_file_text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds one FileGroup per map key with one FileItem per file. A group's isSelect is cleared
     * when any of its files is unselected; otherwise it keeps FileGroup's own value.
     */
    private fun buildVideoItems(groups: HashMap<String, ArrayList<FileInfo>?>): ArrayList<MultiItemEntity> {
        val videoList = ArrayList<MultiItemEntity>()
        var index = 0
        groups.keys.forEach { s ->
            val fileItems = groups[s]!!
            val videoGroup = FileGroup(s)
            fileItems.forEach { vFileInfo ->
                videoGroup.addSubItem(FileItem(vFileInfo, index))
                if (!vFileInfo.isSelect) {
                    videoGroup.isSelect = false
                }
            }
            // A running sum: after groups of 3 and 2 files, the third group's items get index 7.
            index += fileItems.size + 1
            videoList.add(videoGroup)
        }
        return videoList
    }

    companion object {
        /**
         * Started for a result, so the caller receives the selected size under "cleanSize".
         */
        fun start(context: Activity, requestCode: Int, videoSize: Long, videoMap: HashMap<String, ArrayList<FileInfo>>) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("extra_video_size", videoSize)
            // The map goes into DataCache, not the intent, and initView reads it back under the
            // same key.
            DataCache.putData("videoMap", videoMap)
            context.startActivityForResult(intent, requestCode)
        }
    }

}
