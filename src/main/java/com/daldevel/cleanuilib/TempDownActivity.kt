/*
 * Shows the battery temperature over a spinning icon for three seconds, then opens the finish page
 * with the temperature, charging status and power level it received, and closes itself.
 */
package com.daldevel.cleanuilib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.daldevel.commonlib.rotateAnimation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 降温动画，结束后打开降温完成页
 */
class TempDownActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temp_down)
        val temp = intent.getFloatExtra("temp", 0f)
        // Printed as received, e.g. 38.5f shows "38.5".
        findViewById<TextView>(R.id.temp_down_temp).text = temp.toString()
        findViewById<View>(R.id.temp_down_icon).rotateAnimation()
        lifecycleScope.launch {
            // This runs in lifecycleScope, so leaving within the three seconds means the finish
            // page never opens.
            delay(3000)
            TempDownFinishActivity.start(this@TempDownActivity, temp,
                intent.getBooleanExtra("status", false), intent.getIntExtra("power", 100))
            finish()
        }
    }

    companion object {
        fun start(context: Context, temp: Float, status: Boolean, power: Int) {
            context.startActivity(Intent(context, TempDownActivity::class.java)
                .putExtra("temp", temp).putExtra("status", status).putExtra("power", power))
        }
    }
}
