// Stand-in for the mini-game centre (com.ledong.lib.leto): there is no game centre here, it logs
// that the centre would open.
package com.ledong.lib.leto

import android.content.Context
import android.util.Log

class Leto private constructor() {
    fun startGameCenter(context: Context?) {
        Log.i("Leto", "the game centre would open now")
    }

    companion object {
        private val instance = Leto()

        fun init(context: Context) {
            Log.i("Leto", "game centre set up for ${context.packageName}")
        }

        fun getInstance() = instance
    }
}
