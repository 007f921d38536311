// Stand-in for the phone: runs the app under Robolectric as Android would, with the backend
// stand-in on 127.0.0.1. Run it with
//   mvn -q test -Dtest=Phone -Dsdcard=DIR -Dbattery=TEMP,LEVEL,STATUS -Dsteps="id; wait 5; back" -Dshot=FILE
// Device is the phone's part: it creates each Activity the app starts, keeps them as a stack,
// takes finished ones off and hands results back to the screen that asked.
package com.daldevel.phone

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.daldevel.backend.BackendServer
import com.daldevel.commonlib.CleanApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class Device {
    private class Screen(val controller: ActivityController<out Activity>, val requester: Activity?, val intent: Intent)

    private val screens = ArrayList<Screen>()
    val app = RuntimeEnvironment.getApplication() as CleanApplication
    /** Intents for screens outside the app (system settings pages), in order. */
    val outside = ArrayList<Intent>()
    val toasts = ArrayList<String>()
    val top: Activity get() = screens.last().controller.get()
    val backend: BackendServer = BackendServer.start().useAsProxy()

    init {
        // A phone has an ANDROID_ID; the app reads it through Settings.System and Settings.Secure.
        val androidId = java.lang.Long.toHexString(java.util.Random().nextLong())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        Settings.System.putString(app.contentResolver, Settings.System.ANDROID_ID, androidId)
    }

    fun grantPermissions() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    }

    /** Copies a folder's files into external storage, keeping their paths. */
    fun copySdcard(dir: File) {
        dir.walkTopDown().filter { it.isFile }.forEach {
            it.copyTo(File(Environment.getExternalStorageDirectory(), it.relativeTo(dir).path), true)
        }
    }

    /**
     * Sends the sticky ACTION_BATTERY_CHANGED a phone always holds, from "TEMP,LEVEL,STATUS": °C,
     * percent and one of charging, full, discharging (e.g. "38.5,76,charging").
     */
    fun battery(state: String) {
        val (temp, level, status) = state.split(",").map { it.trim() }
        val statuses = mapOf("charging" to BatteryManager.BATTERY_STATUS_CHARGING,
            "full" to BatteryManager.BATTERY_STATUS_FULL, "discharging" to BatteryManager.BATTERY_STATUS_DISCHARGING)
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, Math.round(temp.toFloat() * 10))
            .putExtra(BatteryManager.EXTRA_LEVEL, level.toInt())
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, statuses.getValue(status)))
        run(0.1) // receivers already registered get it on the main looper
    }

    /** Starts the manifest's launcher activity. */
    fun launch() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null)
        run()
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent, requester: Activity?) {
        // Intents for other packages, or with no component, are only recorded here and never
        // opened, unlike Android, which would show the settings page or other app.
        if (intent.component?.packageName != app.packageName) {
            outside.add(intent)
            return
        }
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        screens.add(Screen(Robolectric.buildActivity(type, intent).setup(), requester, intent))
    }

    /** Lets the app run for some seconds of app time: main looper, background threads, new screens. */
    fun run(seconds: Double = 3.0) {
        // Each step sleeps 10 ms of real time but advances the main looper by 100 ms, so
        // background threads get a tenth of the time the main looper sees, unlike a real phone.
        repeat((seconds * 10).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            follow()
        }
    }

    /** Lets the app run until the condition holds, for two minutes of app time at most. */
    fun runUntil(condition: () -> Boolean) {
        repeat(1200) {
            if (condition()) return
            run(0.1)
        }
    }

    private fun follow() {
        val asker = screens.lastOrNull()?.controller?.get() ?: return
        while (true) {
            val started = shadowOf(asker).nextStartedActivityForResult ?: break
            start(started.intent, asker.takeIf { started.requestCode >= 0 })
        }
        screens.filter { it.controller.get().isFinishing }.forEach { screen ->
            screens.remove(screen)
            val finished = screen.controller.get()
            screen.requester?.takeIf { !it.isFinishing }?.let {
                shadowOf(it).receiveResult(screen.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
            }
            screen.controller.pause().stop().destroy()
        }
        // Only the latest toast is taken at each step, so earlier toasts shown within the same
        // step are not recorded, unlike a phone, which shows them all.
        ShadowToast.getTextOfLatestToast()?.let { if (ShadowToast.shownToastCount() > toasts.size) toasts.add(it) }
    }

    fun tap(idName: String) {
        top.findViewById<View>(top.resources.getIdentifier(idName, "id", app.packageName)).performClick()
        run()
    }

    fun back() {
        top.onBackPressed()
        run()
    }

    fun step(step: String) = when {
        step == "back" -> back()
        step.startsWith("wait ") -> run(step.removePrefix("wait ").toDouble())
        else -> tap(step)
    }

    /** Closes every screen, last first, and stops the backend stand-in. */
    fun close() {
        screens.reversed().forEach { it.controller.pause().stop().destroy() }
        screens.clear()
        backend.stop()
    }

    fun texts(view: View = top.window.decorView): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenshot(file: File) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Phone {
    @Test
    fun start() {
        // Native graphics look up java.nio's buffer classes once, on the first thread that passes
        // them a buffer; on Glide's decode threads that lookup can fail and abort the JVM
        // ("JniConstants: Class not found: java/nio/FloatBuffer"). Pass one here on the main thread first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
        val device = Device()
        device.grantPermissions()
        System.getProperty("sdcard")?.let { device.copySdcard(File(it)) }
        System.getProperty("battery")?.let { device.battery(it) }
        device.launch()
        System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            println("step: $it")
            device.step(it)
        }
        println("screen: ${device.top.javaClass.name}")
        device.texts().forEach { println("text: $it") }
        device.toasts.forEach { println("toast: $it") }
        device.outside.forEach { println("opened outside the app: ${it.action} ${it.data ?: ""}") }
        File(System.getProperty("shot", "target/phone.png")).also { device.screenshot(it) }.let { println("shot: ${it.absolutePath}") }
        device.close()
    }
}
