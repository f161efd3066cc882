/*
 * Requests Android runtime permissions for one activity and routes each outcome to a listener. If
 * everything is already granted, request reports the full list at once. Otherwise it files the
 * listener under a request code and asks the system. The activity must forward its
 * onRequestPermissionsResult here, and this then passes the listener only the granted subset.
 */
package com.briviza.core.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class RuntimePermissionsService(private val activity: Activity) {
    companion object {
        fun isPermissionsGranted(context: Context, vararg permissions: String) =
            isPermissionsGranted(context, permissions.asList())

        /**
         * An empty list counts as not granted, so it goes on to a system request.
         */
        fun isPermissionsGranted(context: Context, permissions: List<String>) =
            permissions.isNotEmpty() &&
                    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    private val permissionListeners = mutableMapOf<Int, ResultListener>()

    fun request(permission: String, resultListener: ResultListener) =
        request(listOf(permission), resultListener)

    fun request(permissions: List<String>, resultListener: ResultListener) {
        if (isPermissionsGranted(activity, permissions))
            resultListener.onPermissionsResult(permissions)
        else {
            val requestCode = generateRequestCode(permissions)
            permissionListeners[requestCode] = resultListener

            ActivityCompat.requestPermissions(
                activity,
                permissions.toTypedArray(),
                requestCode
            )
        }
    }

    /**
     * Equal lists from the same activity get the same code, so a second pending request replaces
     * the first listener. The sum is shrunk because androidx activities accept only 16-bit request
     * codes.
     */
    private fun generateRequestCode(permissions: List<String>) =
        (activity.hashCode() + permissions.hashCode()).trimTo16Bit()

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val resultListener = permissionListeners[requestCode]
        if (resultListener != null) {
            val grantedPermissions = mutableListOf<String>()
            // A missing grant entry, as in an empty array after cancellation, counts as denied.
            // Unknown codes are ignored.
            permissions.forEachIndexed { index, permission ->
                val permissionResult = grantResults.getOrNull(index)
                if (permissionResult == PackageManager.PERMISSION_GRANTED)
                    grantedPermissions.add(permission)
            }
            resultListener.onPermissionsResult(grantedPermissions)
        }
    }

    interface ResultListener {
        fun onPermissionsResult(grantedPermissions: List<String>)
    }
}
