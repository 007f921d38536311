/*
 * Reuses the video detail screen for junk results by switching the clean mode and the event
 * target. The grouped map goes through DataCache under "videoMap"; only the total size travels as
 * an Intent extra.
 */
package com.daldevel.cleanuilib

import android.content.Intent
import androidx.fragment.app.Fragment
import com.daldevel.clean.FileInfo
import com.daldevel.cleanuilib.cache.DataCache

/**
 * 垃圾详情，与视频详情相同，清理时按垃圾清理并通知CleanFragment
 */
class GarbageDetailActivity : VideoDetailActivity() {
    override val isGarbageClean = true
    override val eventTarget = "CleanFragment"

    companion object {
        fun startForResult(fragment: Fragment, requestCode: Int, size: Long, map: HashMap<String, ArrayList<FileInfo>>) {
            DataCache.putData("videoMap", map)
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), GarbageDetailActivity::class.java).putExtra("extra_video_size", size), requestCode)
        }
    }
}
