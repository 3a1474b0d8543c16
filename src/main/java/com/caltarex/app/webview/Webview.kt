/*
 * Configures the app's main WebView and starts its page, with JavaScript, DOM storage and file
 * access turned on. The page gets an object named Android whose googleLogin starts Google sign-in
 * in MainActivity. For a file input, the page's callback is kept in top-level state, and a chooser
 * of files or the camera starts under FILE_CHOOSER_RESULT_CODE; its result is answered through
 * that stored callback.
 */
package com.caltarex.app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File

@SuppressLint("SetJavaScriptEnabled")
fun intializeWebview(webView: WebView, savedInstanceState: Bundle?) {
    // Throws ClassCastException if the context is not a MainActivity, such as a wrapped context.
    val activity = webView.context as MainActivity
    webView.settings.apply { javaScriptEnabled = true; domStorageEnabled = true; allowFileAccess = true }
    webView.webViewClient = WebViewClient()
    webView.addJavascriptInterface(object {
        // The page calls this off the UI thread, so the call goes through runOnUiThread.
        @JavascriptInterface
        fun googleLogin() = activity.runOnUiThread { activity.googleLogin() }
    }, "Android")
    webView.webChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?,
                                       params: FileChooserParams?): Boolean {
            // Answers a still-pending earlier request with null, which cancels it, before keeping
            // the new callback.
            uploadMessage?.onReceiveValue(null)
            uploadMessage = callback
            mCameraPhotoPath = "file:" + pilihFile(activity).path
            return true
        }

        // Android 4.4 and older
        override fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
            mUploadMessage = callback
            mCapturedImageURI = Uri.fromFile(pilihFile(activity))
        }
    }
    // After recreation this restores the page history instead of reloading target_url.
    if (savedInstanceState != null) webView.restoreState(savedInstanceState) else webView.loadUrl(target_url)
}

// Opens a chooser of a file or a camera photo; gives the photo's file.
private fun pilihFile(activity: Activity): File {
    val foto = File.createTempFile("foto", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
    val kamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto))
    val file = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
    activity.startActivityForResult(Intent.createChooser(file, null)
        .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(kamera)), FILE_CHOOSER_RESULT_CODE)
    return foto
}
