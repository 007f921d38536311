/*
 * Flattens groups into one list in which each header is followed directly by its file items, and
 * draws headers and files with two layouts chosen by itemType. Selection lives in the FileInfo and
 * FileGroup objects themselves. Toggling a file or a whole group updates those objects, reports
 * each changed file size through onSelectChange and refreshes the affected rows. selectFile casts
 * items[index] to FileGroup, so a FileItem's index must be its header's position in this flattened
 * list.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.File

/**
 * 分组列表：每个FileGroup一行标题，后面是它的文件格子
 */
class RecycleViewAdapter(groups: ArrayList<MultiItemEntity>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once in init; later changes to a group's subItems do not change the positions here.
     */
    private val items = ArrayList<MultiItemEntity>()
    private var onSelectChange: ((Long, Boolean) -> Unit)? = null
    private var onChildClickListener: OnChildClickListener? = null

    init {
        groups.forEach { group ->
            items.add(group)
            // Entries that are not FileGroup are added on their own, with no children.
            if (group is FileGroup) items.addAll(group.subItems)
        }
    }

    interface OnChildClickListener {
        fun onChildClick(pChildItem: FileItem)
    }

    fun setOnSelectChangeListener(listener: (size: Long, selected: Boolean) -> Unit) {
        onSelectChange = listener
    }

    fun setOnChildClickListener(listener: OnChildClickListener) {
        onChildClickListener = listener
    }

    fun getItem(position: Int): MultiItemEntity = items[position]

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_LEVEL_0) R.layout.cleanuilib_item_group else R.layout.cleanuilib_item_file
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val item = items[position]
        if (item is FileGroup) {
            view.findViewById<TextView>(R.id.cleanuilib_group_name).text = item.name
            view.findViewById<TextView>(R.id.cleanuilib_group_size).text =
                FileSizeFormatter.format(item.subItems.filter { it.fileInfo.isSelect }.sumOf { it.fileInfo.size })
            view.findViewById<CheckBox>(R.id.cleanuilib_group_select).apply {
                isChecked = item.isSelect
                // adapterPosition is read at click time, not bind time, so the refresh uses the
                // row's current place.
                setOnClickListener { selectGroup(item, holder.adapterPosition) }
            }
        } else if (item is FileItem) {
            // margin is in dp and is scaled by screen density: 2 dp at density 3.0 becomes 6 px.
            val margin = (item.margin * context.resources.displayMetrics.density).toInt()
            (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(margin, margin, margin, margin)
            view.findViewById<ImageView>(R.id.cleanuilib_file_thumb).apply {
                Glide.with(context).load(File(item.fileInfo.path)).into(this)
                setOnClickListener { onChildClickListener?.onChildClick(item) }
            }
            view.findViewById<CheckBox>(R.id.cleanuilib_file_select).apply {
                isChecked = item.fileInfo.isSelect
                setOnClickListener { selectFile(item, holder.adapterPosition) }
            }
        }
    }

    /**
     * 选中或取消整组的文件
     */
    private fun selectGroup(group: FileGroup, position: Int) {
        group.isSelect = !group.isSelect
        // Only files whose state differs are flipped, so onSelectChange hears each size once with
        // the new state, and files that already match are not counted again.
        group.subItems.filter { it.fileInfo.isSelect != group.isSelect }.forEach {
            it.fileInfo.isSelect = group.isSelect
            onSelectChange?.invoke(it.fileInfo.size, group.isSelect)
        }
        // Refreshes the header and the subItems.size rows after it, which are its files because
        // init places them right behind it.
        notifyItemRangeChanged(position, group.subItems.size + 1)
    }

    private fun selectFile(item: FileItem, position: Int) {
        item.fileInfo.isSelect = !item.fileInfo.isSelect
        val group = items[item.index] as FileGroup
        // The header becomes checked only when every file is checked, and unchecked as soon as one
        // is not.
        group.isSelect = group.subItems.all { it.fileInfo.isSelect }
        onSelectChange?.invoke(item.fileInfo.size, item.fileInfo.isSelect)
        notifyItemChanged(position)
        // The header row is redrawn as well, so its checkbox and selected-size total follow the
        // change.
        notifyItemChanged(item.index)
    }

    companion object {
        const val TYPE_LEVEL_0 = 0
        const val TYPE_LEVEL_1 = 1
    }
}
