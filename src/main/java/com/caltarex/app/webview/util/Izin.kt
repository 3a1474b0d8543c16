/*
 * On Android 6.0 and later, requests camera and external-storage write permission at runtime,
 * asking only for those not yet granted, under PermissionsRequestCode.
 */
package com.caltarex.app.webview.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.caltarex.app.webview.PermissionsRequestCode

fun Activity.cekPermision() {
    // Before API 23 these permissions are granted at install.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    val kurang = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
    if (kurang.isNotEmpty()) requestPermissions(kurang.toTypedArray(), PermissionsRequestCode)
}
