/*
 * Test helpers that create a sized file in external storage, read a view's text or a resource
 * string, and tap a row's select box in a detail list.
 */
package com.daldevel

import android.os.Environment
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldevel.cleanuilib.R
import com.daldevel.phone.Device
import java.io.File

/** A file of the given size in external storage. */
fun sdcardFile(path: String, size: Int = 10) =
    File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

fun Device.text(id: Int) = top.findViewById<TextView>(id).text.toString()

fun Device.string(id: Int, vararg args: Any): String = app.getString(id, *args)

/** Taps the select mark of the row at an adapter position of a detail list. */
fun Device.select(list: RecyclerView, position: Int) {
    // Scrolls first, since findViewHolderForAdapterPosition returns null for a position that has
    // no bound holder.
    list.scrollToPosition(position)
    run(0.5)
    // A file row holds the file checkbox and a header row holds the group checkbox, so whichever
    // one exists is clicked.
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    (row.findViewById<CheckBox>(R.id.cleanuilib_file_select) ?: row.findViewById(R.id.cleanuilib_group_select)).performClick()
    run(0.5)
}
