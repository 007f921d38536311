/*
 * List entries for the grouped file list: a header that owns its file items, and file items that
 * point back at their header's adapter position through index.
 */
package com.daldevel.cleanuilib

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.daldevel.clean.FileInfo

/**
 * 列表的分组标题，isSelect 为组内文件是否全部选中
 */
class FileGroup(val name: String) : MultiItemEntity {
    /**
     * Starts true to match the FileInfo default, where every scanned file begins selected.
     */
    var isSelect = true
    val subItems = ArrayList<FileItem>()

    override val itemType get() = RecycleViewAdapter.TYPE_LEVEL_0

    fun addSubItem(item: FileItem) {
        subItems.add(item)
    }
}

/**
 * 列表中的文件，index 为所属分组标题的位置，margin 为格子的边距(dp)
 */
class FileItem(
    val fileInfo: FileInfo,
    val index: Int,
    val margin: Int = 2,
    override val itemType: Int = RecycleViewAdapter.TYPE_LEVEL_1
) : MultiItemEntity
