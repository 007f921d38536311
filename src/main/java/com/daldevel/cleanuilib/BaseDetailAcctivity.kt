/*
 * Base for detail screens that keeps the size cleaned so far, shows it on a clean button and hands
 * it back to the calling activity on back press. Subclasses record the size through
 * setCleanedSize, and onBackPressed returns it under the extra "cleanSize" with RESULT_OK.
 */
package com.daldevel.cleanuilib

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi

/**
 * 详情页面的基类
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
open class BaseDetailAcctivity : BaseActivity() {

    //已清理大小
    private var cleanedSize: Long = 0

    protected fun setCleanedSize(size: Long) {
        this.cleanedSize = size
    }

    protected fun getCleanedSize(): Long {
        return this.cleanedSize
    }

    /**
     * 设置详情页面底部的清理按钮的显示文字
     * @param cleanSize 上次清理的大小
     */
    fun updateButtonText(button: TextView, cleanSize: Long) {
        // A size of 0 or less fills the format with an empty string and disables the button.
        if (cleanSize > 0) {
            button.text = getString(R.string.clean_format_text, FileSizeFormatter.format(cleanSize))
            button.isEnabled = true
        } else {
            button.text = getString(R.string.clean_format_text, "")
            button.isEnabled = false
        }
    }

    /**
     * 按下返回键时返回已清理文件的大小
     */
    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(Activity.RESULT_OK, Intent().putExtra("cleanSize",cleanedSize))
        super.onBackPressed()
    }
    //  -----------------------
    // --- findViewById相关 ---
    // -----------------------

    private var vc:HashMap<Int, View?>? = null

    /**
     * Same lazy cache as the base method, but it uses this class's own map, so the base class's
     * map is not filled from here.
     */
    override fun getViewById(id: Int): View? {
        vc?:let{vc = HashMap()}
        var view = vc!![id]
        if (view == null) {
            view = findViewById(id)
            vc!![id] = view
        }
        return view
    }
}
