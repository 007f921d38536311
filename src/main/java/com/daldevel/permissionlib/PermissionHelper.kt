/*
 * Asks for runtime permissions through a headless fragment that it adds and later removes.
 * requestPermissions drops what is already granted and may toast a reason for each missing
 * permission. It then commits PermissionFragment synchronously and asks the system for the rest.
 * The fragment's result callback works out which permissions are still denied and hands them to
 * onResult, which is set before the request is made.
 */
package com.daldevel.permissionlib

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object PermissionHelper {
    const val FRAGMENT_TAG = "permission_helper"

    /**
     * 全部已授权时立即回调空列表；否则(showInfo时先提示用途)向系统申请，回调仍未授权的权限，
     * 以及是否有权限被永久拒绝(不再显示申请理由)
     */
    fun requestPermissions(
        activity: FragmentActivity,
        permissions: List<String>,
        infos: List<String>,
        requestCode: Int,
        showInfo: Boolean,
        onResult: (unPermissions: List<String>, persistedDenied: Boolean) -> Unit
    ) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            onResult(emptyList(), false)
            return
        }
        if (showInfo) {
            // infos is matched to permissions by position: the reason shown for permissions[i] is
            // infos[i].
            Toast.makeText(activity, missing.map { infos[permissions.indexOf(it)] }.joinToString("\n"), Toast.LENGTH_LONG).show()
        }
        val fragment = PermissionFragment()
        fragment.onResult = onResult
        // commitNow attaches the fragment immediately, so the request on the next line runs on an
        // attached fragment.
        activity.supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), requestCode)
    }

    /**
     * 打开通知使用权设置页
     */
    fun requestNotificationPermission(context: Context) {
        context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * 接收系统授权结果的无界面Fragment
 */
class PermissionFragment : Fragment() {
    var onResult: ((List<String>, Boolean) -> Unit)? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A permission missing from grantResults counts as denied, since getOrNull then gives
        // null.
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        // A denial for which no rationale should be shown is reported as a permanent refusal.
        val persistedDenied = denied.any { !shouldShowRequestPermissionRationale(it) }
        // The fragment removes itself before calling onResult, so each request leaves no fragment
        // behind.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        onResult?.invoke(denied, persistedDenied)
    }
}
