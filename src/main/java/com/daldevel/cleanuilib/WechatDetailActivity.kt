/*
 * Shows a grid of scanned files grouped by category, lets the user pick which to delete, and sends
 * the chosen files to CleaningActivity. Subclasses swap the title through titleRes and the scan
 * through scan(). The listener passed to scan() adds each file's size while the scan runs, and on
 * finish it builds the groups and fills the grid. The total of selected bytes lives in the base
 * class behind getCleanedSize and setCleanedSize. buildGroupList seeds it with every file selected
 * by default, and the adapter's select callback adds to it or subtracts from it. An empty scan
 * shows the finish page after 1.5 seconds.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.daldevel.clean.CleanManager
import com.daldevel.clean.FileInfo
import com.daldevel.clean.ScanListener

open class WechatDetailActivity : BaseDetailAcctivity() {
    private var scannedSize = 0L
    /**
     * Flat list of every file in every group, filled by buildGroupList and read by cleanSelected;
     * it is empty until the scan finishes, so an early click only shows the toast.
     */
    private var files: ArrayList<FileInfo> = ArrayList()

    private var lastUpdateTime = 0L

    //最小缓存大小
    private val minGarbageSize = 0L
    private var garbageMap: HashMap<String, ArrayList<FileInfo>> = HashMap()
    private var scanListener: ScanListener? = null

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, WechatDetailActivity::class.java))
        }
    }

    // 图片清理复用本页面，标题和扫描不同
    protected open val titleRes = R.string.wechat_clean_text

    /**
     * The default scan runs CleanManager's WeChat scan; overriding this and titleRes reuses the
     * page for another kind of file.
     */
    protected open fun scan(listener: ScanListener) = CleanManager.getInstance(this).scanWechat(listener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_detail)
        setupViews()
    }

    override fun onDestroy() {
        // 离开页面后，扫描结果不再发给已销毁的页面
        scanListener?.let { CleanManager.getInstance(this).removeListener(it) }
        super.onDestroy()
    }

    private fun setupViews() {
        val titleBar = findViewById<View>(R.id.cleanuilib_title_bar)
        val mTitleText = getString(titleRes)
        setupTitleBar(titleBar, mTitleText)
        // The button starts disabled, with an empty size in its format string.
        findViewById<TextView>(R.id.cleanuilib_image_detail_button).text = getString(R.string.clean_format_text, "")
        findViewById<TextView>(R.id.cleanuilib_image_detail_button).isEnabled = false

        scan(object : ScanListener {
            override fun onScanFinished(map: HashMap<String, ArrayList<FileInfo>>) {
                garbageMap = map
                // Must run before updateButtonText below, because it fills files and adds the
                // default-selected sizes to the total that getCleanedSize returns.
                val groups = buildGroupList(map)
                // Since minGarbageSize is 0, any nonzero total passes, and a scan of zero bytes
                // goes to showFinishAd.
                if (scannedSize > minGarbageSize) {
                    val garbageIconIv = findViewById<ImageView>(R.id.cleanuilib_image_detail_icon)
                    garbageIconIv.visibility = View.GONE
                    val garbageSizeTv = findViewById<TextView>(R.id.cleanuilib_image_detail_size)
                    garbageSizeTv.text = FileSizeFormatter.format(scannedSize)
                    val garbageButton = findViewById<TextView>(R.id.cleanuilib_image_detail_button)
                    updateButtonText(garbageButton, getCleanedSize())
                } else {
                    showFinishAd()
                }
                // Runs in both branches, so the grid is filled even while the finish page waits
                // its 1.5 seconds.
                setupData(groups)
            }

            override fun onFileScanned(fileInfo: FileInfo) {
                scannedSize += fileInfo.size
                // Updates are limited to one every 50 ms, like VideoScanActivity; scannedSize
                // still counts every file.
                if (System.currentTimeMillis() - lastUpdateTime >= 50) {
                    if (scannedSize > minGarbageSize) {
                        val garbageIconIv = findViewById<ImageView>(R.id.cleanuilib_image_detail_icon)
                        garbageIconIv.visibility = View.GONE
                        val garbageSizeTv = findViewById<TextView>(R.id.cleanuilib_image_detail_size)
                        garbageSizeTv.text = FileSizeFormatter.format(scannedSize)
                    }
                    lastUpdateTime = System.currentTimeMillis()
                }
            }
        }.also { scanListener = it })

        val garbageButton = findViewById<TextView>(R.id.cleanuilib_image_detail_button)
        garbageButton.setOnClickListener {
            cleanSelected()
        }
    }

    private fun setupData(groups: ArrayList<MultiItemEntity>) {
        val adapter = RecycleViewAdapter(groups, this)
        val bigImages = findViewById<RecyclerView>(R.id.cleanuilib_image_detail_rv)
        bigImages.adapter = adapter
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                //文件各占一格，分组标题占满一行
                return if (adapter.getItemViewType(position) == RecycleViewAdapter.TYPE_LEVEL_1) 1 else gridLayoutManager.spanCount
            }
        }
        bigImages.layoutManager = gridLayoutManager
        // Keeps the total in step with each toggle: with 10 MB selected, clearing a 3 MB file
        // leaves 7 MB and redraws the button text.
        adapter.setOnSelectChangeListener { size, isSelected ->
            if (isSelected) {
                setCleanedSize(getCleanedSize() + size)
            } else {
                setCleanedSize(getCleanedSize() - size)
            }
            val garbageButton = findViewById<TextView>(R.id.cleanuilib_image_detail_button)
            updateButtonText(garbageButton, getCleanedSize())
        }
    }

    /**
     * Reads each file's isSelect at click time and sums only the chosen files; with none chosen it
     * shows a toast and the page stays open.
     */
    private fun cleanSelected() {
        val fileInfos = ArrayList<FileInfo>()
        var cleanedSize = 0L
        for (info in files)
            if (info.isSelect) {
                fileInfos.add(info)
                cleanedSize += info.size
            }

        if (fileInfos.size > 0) {
            CleaningActivity.start(this, cleanedSize, fileInfos)
            finish()
        } else {
            Toast.makeText(this, getString(R.string.please_select_file_text), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示完成广告页
     */
    private fun showFinishAd() {
        // Waits 1500 ms on the current thread's looper, then opens the finish page marked
        // noGarbage and closes this activity.
        Handler().postDelayed({

            CleanFinishAdActivity.start(
                this, FileSizeFormatter.format(scannedSize), noGarbage = true
            )
            finish()
        }, 1500)
    }

    /**
     * Builds one FileGroup header per map key, with that key's files as sub-items; the group order
     * follows the HashMap's iteration order, which is unspecified.
     */
    private fun buildGroupList(map: HashMap<String, ArrayList<FileInfo>>): ArrayList<MultiItemEntity> {
        val secondaryList = ArrayList<MultiItemEntity>()
        var index = 0
        for (key in map.keys) {
            val fileList = map[key]
            //一级布局数据
            val mainGroup = FileGroup(key)
            //接收的文件默认不选中
            if (getString(R.string.cleanlib_receiver_file) == key) {
                mainGroup.isSelect = false
            }
            //二级布局数据
            files.addAll(fileList!!)
            for (vFileInfo in fileList) {
                // A file's earlier selection is replaced by its group's, so every file in a group
                // starts in the same state.
                vFileInfo.isSelect = mainGroup.isSelect
                mainGroup.addSubItem(FileItem(vFileInfo, index, 8, RecycleViewAdapter.TYPE_LEVEL_1))
                if (vFileInfo.isSelect) {
                    // Adds to whatever getCleanedSize already holds: a selected group of 2 MB and
                    // 3 MB files plus an unselected received-files group of 4 MB adds 5 MB.
                    setCleanedSize(getCleanedSize() + vFileInfo.size)
                }
            }
            secondaryList.add(mainGroup)
            // A running sum: each group's header sits after the previous headers and their files,
            // so after groups of 5 and 2 files the third group's items get index 9.
            index += fileList.size + 1
        }
        return secondaryList
    }
}
