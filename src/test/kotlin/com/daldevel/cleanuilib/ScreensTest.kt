/*
 * Runs the cleaning screens on the Device harness, with a fresh launched Device per test and
 * closed after it. Each test creates files on external storage, opens a scan or detail screen,
 * lets the app run, then reads texts and taps views by id name. It checks the totals shown, which
 * files were deleted and which activity ends up on top. The last test checks FileSizeFormatter's
 * unit edges directly.
 */
package com.daldevel.cleanuilib

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daldevel.commonlib.Constants
import com.daldevel.commonlib.WebActivity
import com.daldevel.phone.Device
import com.daldevel.sdcardFile
import com.daldevel.select
import com.daldevel.string
import com.daldevel.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Every permission the manifest requests is granted before the launcher screen starts.
     */
    private val device = Device().apply { grantPermissions(); launch() }

    @After
    fun close() = device.close()

    /**
     * Checks only the view's own visibility flag, not that of its parents.
     */
    private fun visible(id: Int) = device.top.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun videoScanDetailCleaningAndFinish() {
        val kept = sdcardFile("Movies/a.mp4", 1000)
        val cleaned = listOf(sdcardFile("Movies/b.mp4", 2000), sdcardFile("DCIM/c.mp4", 3000))
        VideoScanActivity.start(device.top)
        device.run()
        // The scan screen shows the total of all three videos, 1000 + 2000 + 3000 = 6000.
        assertEquals(FileSizeFormatter.format(6000), device.text(R.id.cleanuilib_scan_garbage_size))
        device.tap("cleanuilib_scan_garbage_info")
        val list = device.top.findViewById<RecyclerView>(R.id.cleanuilib_video_detail_rv)
        val adapter = list.adapter as RecycleViewAdapter
        // The row is found by path because group order isn't fixed. Header rows are not FileItem,
        // so the safe cast skips them.
        val position = (0 until adapter.itemCount).first { (adapter.getItem(it) as? FileItem)?.fileInfo?.path == kept.path }
        // All files start selected, so tapping the row unselects it and the button offers 6000 -
        // 1000 = 5000.
        device.select(list, position)
        assertEquals(device.string(R.string.clean_format_text, FileSizeFormatter.format(5000)), device.text(R.id.cleanuilib_video_detail_button))
        device.back()
        assertTrue(device.top is VideoScanActivity)
        // The unselection made in the detail list is still in effect on the scan screen after
        // going back.
        assertEquals(FileSizeFormatter.format(5000), device.text(R.id.cleanuilib_scan_garbage_size))
        device.tap("cleanuilib_scan_garbage_info")
        device.tap("cleanuilib_video_detail_button")
        assertTrue(device.top is CleanFinishAdActivity)
        assertTrue(kept.exists())
        assertFalse(cleaned.any { it.exists() })
        // The finish page reports the 5000 bytes cleaned, the size of the two deleted videos.
        assertEquals(device.string(R.string.size_garbage, FileSizeFormatter.format(5000)), device.text(R.id.cleanuilib_clean_finish_info))
        device.back()
        // Back from the finish page skips the scan and detail screens.
        assertTrue(device.top is MyNewsActivity)
    }

    @Test
    fun wechatLeavesReceivedFilesUnselectedAndImageCleanCleans() {
        val received = sdcardFile("tencent/MicroMsg/Download/report.pdf", 500)
        val cache = sdcardFile("tencent/MicroMsg/abc/x.dat", 700)
        WechatDetailActivity.start(device.top)
        device.run()
        // The size covers both groups, 500 + 700 = 1200, but the button offers only 700 because
        // received files start unselected. 700 is below 1024, so it formats as plain bytes.
        assertEquals(FileSizeFormatter.format(1200), device.text(R.id.cleanuilib_image_detail_size))
        assertEquals(device.string(R.string.clean_format_text, "700B"), device.text(R.id.cleanuilib_image_detail_button))
        device.tap("cleanuilib_image_detail_button")
        device.run()
        assertTrue(received.exists())
        assertFalse(cache.exists())
        assertTrue(device.top is CleanFinishAdActivity)

        val image = sdcardFile("Pictures/p.jpg", 900)
        ImageDetailActivity.start(device.top)
        device.run()
        // ImageDetailActivity shares the detail layout ids with the WeChat screen but has its own
        // title.
        assertEquals(device.string(R.string.image_clean_text), device.text(R.id.cleanuilib_title_left_text))
        device.tap("cleanuilib_image_detail_button")
        device.run()
        assertFalse(image.exists())
    }

    @Test
    fun headerIndexAndSelectionTotalsOverThreeGroups() {
        // Three folders give groups of 200, 10 and 2 bytes, 212 in all.
        sdcardFile("A/1.mp4", 100); sdcardFile("A/2.mp4", 100); sdcardFile("B/3.mp4", 10); sdcardFile("C/4.mp4", 1); sdcardFile("C/5.mp4", 1)
        VideoScanActivity.start(device.top)
        device.run()
        device.tap("cleanuilib_scan_garbage_info")
        val list = device.top.findViewById<RecyclerView>(R.id.cleanuilib_video_detail_rv)
        val adapter = list.adapter as RecycleViewAdapter
        // Level-0 rows are the group headers, one per folder.
        val headers = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == RecycleViewAdapter.TYPE_LEVEL_0 }
        assertEquals(3, headers.size)
        for (header in headers) {
            val files = (adapter.getItem(header) as FileGroup).subItems
            // Each file item's index holds the adapter position of its header.
            assertTrue(files.all { it.index == header })
        }
        val third = adapter.getItem(headers[2]) as FileGroup
        // Unselecting one file clears its group's flag.
        device.select(list, headers[2] + 1)
        assertFalse(third.isSelect)
        // The first header tap selects the group and all its files. The second one unselects them
        // all, so the button offers 212 minus that group's size.
        device.select(list, headers[2])
        assertTrue(third.isSelect && third.subItems.all { it.fileInfo.isSelect })
        device.select(list, headers[2])
        val left = 212L - third.subItems.sumOf { it.fileInfo.size }
        assertEquals(device.string(R.string.clean_format_text, FileSizeFormatter.format(left)), device.text(R.id.cleanuilib_video_detail_button))
    }

    @Test
    fun finishPageRowsAndBack() {
        // With size "0" and fromCleanGarbage, the page shows the speed-up row and hides the info
        // and video rows.
        CleanFinishAdActivity.start(device.top, "0", fromCleanGarbage = true)
        device.run()
        assertTrue(visible(R.id.cleanuilib_clean_finish_item_speed_now))
        assertFalse(visible(R.id.cleanuilib_clean_finish_info) || visible(R.id.cleanuilib_clean_finish_item_video))
        device.tap("cleanuilib_clean_finish_item_speed_now")
        // Tapping the speed-up row opens another finish page, which shows the video and game
        // center rows.
        assertTrue(device.top is CleanFinishAdActivity)
        assertTrue(visible(R.id.cleanuilib_clean_finish_item_video) && visible(R.id.cleanuilib_clean_finish_item_game_center))
        device.tap("cleanuilib_clean_finish_item_video")
        assertTrue(device.top is WebActivity)

        // A noGarbage finish page backs out to MyNewsActivity.
        CleanFinishAdActivity.start(device.top, null, noGarbage = true)
        device.run()
        device.back()
        assertTrue(device.top is MyNewsActivity)
        device.back()

        val flows = Constants.FLOWS_YD
        // With FLOWS_YD empty, back from the finish page opens WebActivity instead. The value is
        // restored in finally because Constants is shared by every test in the same JVM.
        Constants.FLOWS_YD = ""
        try {
            CleanFinishAdActivity.start(device.top, null)
            device.run()
            device.back()
            assertTrue(device.top is WebActivity)
        } finally {
            Constants.FLOWS_YD = flows
        }
    }

    @Test
    fun formatAtUnitEdges() {
        assertEquals("0", FileSizeFormatter.format(0))
        assertEquals("1023B", FileSizeFormatter.format(1023))
        assertEquals("1.00KB", FileSizeFormatter.format(1024))
        assertEquals("1.50MB", FileSizeFormatter.format(1024 * 1536))
        assertEquals("2.00GB", FileSizeFormatter.format(2L shl 30))
        assertEquals("4096.00GB", FileSizeFormatter.format(4L shl 40))
    }

}
