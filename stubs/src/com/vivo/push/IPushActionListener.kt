// Stand-in for vivo push (com.vivo.push): there is no push service here.
package com.vivo.push

fun interface IPushActionListener {
    fun onStateChanged(state: Int)
}
