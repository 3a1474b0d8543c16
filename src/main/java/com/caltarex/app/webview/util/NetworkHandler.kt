/*
 * Reports whether an active network is connected; with no active network the answer is false.
 */
package com.caltarex.app.webview.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkHandler {
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
