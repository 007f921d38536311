/*
 * Shows a spinning cleaning screen with the size passed in, then deletes the listed paths on the
 * IO dispatcher. After a two-second wait it opens the clean-finish page and closes itself. The
 * companion start turns FileInfo objects into plain path strings so the list fits in the Intent.
 * isGarbageClean picks the finish-page mode and cleanSpeed picks the caption.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.daldevel.clean.FileInfo
import com.daldevel.commonlib.rotateAnimation
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 清理动画，在后台删除文件，然后打开清理完成页
 */
class CleaningActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleaning)
        val size = intent.getLongExtra("size", 0)
        val files = intent.getStringArrayListExtra("files") ?: ArrayList()
        findViewById<TextView>(R.id.cleaning_size).text = FileSizeFormatter.format(size)
        findViewById<TextView>(R.id.cleaning_info).setText(
            if (intent.getBooleanExtra("cleanSpeed", false)) R.string.speeding_text else R.string.cleaning_text)
        findViewById<View>(R.id.cleaning_icon).rotateAnimation()
        lifecycleScope.launch {
            // delete results are not checked; the displayed size always comes from the caller.
            withContext(Dispatchers.IO) { files.forEach { File(it).delete() } }
            // This runs in lifecycleScope, so leaving the screen during the wait means the finish
            // page is never opened.
            delay(2000)
            CleanFinishAdActivity.start(this@CleaningActivity, FileSizeFormatter.format(size),
                fromCleanGarbage = intent.getBooleanExtra("isGarbageClean", false))
            finish()
        }
    }

    companion object {
        fun start(context: Context, size: Long, files: ArrayList<FileInfo>, isGarbageClean: Boolean = false, cleanSpeed: Boolean = false) {
            val intent = Intent(context, CleaningActivity::class.java)
            intent.putExtra("size", size)
            intent.putStringArrayListExtra("files", ArrayList(files.map { it.path }))
            intent.putExtra("isGarbageClean", isGarbageClean)
            intent.putExtra("cleanSpeed", cleanSpeed)
            context.startActivity(intent)
        }
    }
}
