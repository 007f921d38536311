/*
 * Checks that API calls made through HttpUtils reach the local BackendServer. The server must
 * record the login and push-id fields as they were sent. A 300,000-byte download must also be
 * copied into a temporary file in full.
 */
package com.daldevel.backend

import com.daldevel.clean.StreamUtils
import com.daldevel.commonlib.HttpUtils
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class BackendTest {
    @Test
    fun appCallsReachTheStandInThroughTheProxySetting() = runBlocking {
        val server = BackendServer.start(downloadSize = 300_000).useAsProxy()
        val api = HttpUtils.getApiService()
        api.login("device-1", "openid-1", "949").await()
        assertEquals(listOf(mapOf("aid" to "device-1", "openid" to "openid-1", "product" to "949")), server.logins)
        api.reportPushId("BF001", "token-1", "device-1", "HW").await()
        assertEquals("HW", server.pushIds.single()["platform"])
        assertEquals("token-1", server.pushIds.single()["push_id"])
        val file = File.createTempFile("download", ".jpg").apply { deleteOnExit() }
        // copyToFile returns the bytes written, so both that count and the file length must equal
        // downloadSize.
        assertEquals(300_000L, StreamUtils.copyToFile(file, api.download().await().byteStream()))
        assertEquals(300_000L, file.length())
        server.stop()
    }
}
