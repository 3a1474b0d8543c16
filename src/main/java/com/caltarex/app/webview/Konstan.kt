/*
 * Holds process-wide mutable state that the activity and the page bridge share: signed-in user
 * fields, the current activity, context and main WebView, dialogs, and the pending file-chooser
 * callbacks that MainActivity.onActivityResult completes and then clears.
 */
package com.caltarex.app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import cn.pedant.SweetAlert.SweetAlertDialog

var firebase_uid : String? = null
var firebase_name : String? = null
var firebase_email : String? = null
var firebase_photoUrl : Uri? = null
var firebase_emailVerified : Boolean? = null

@SuppressLint("StaticFieldLeak")
var activity : Activity? = null

@SuppressLint("StaticFieldLeak")
var kontek : Context?  = null
@SuppressLint("StaticFieldLeak")
var webViewUtama: WebView? = null
@SuppressLint("StaticFieldLeak")
var isAuth = false
/**
 * Used as the log tag by MainActivity.
 */
val DD = "XXXXXX"
val target_url = "file:///android_asset/index.html"
var backend_url = "http://localhost:8080/"
var currentUrl = "http://google.com"
@SuppressLint("StaticFieldLeak")
lateinit var pesanDlg: SweetAlertDialog
@SuppressLint("StaticFieldLeak")
lateinit var loadingDialog: SweetAlertDialog
var show_content = true
var validation_no : String = ""
var user_xmpp : String = ""

/**
 * Compared with requestCode in onActivityResult to pick out file-chooser results.
 */
val FILE_CHOOSER_RESULT_CODE = 1
val PermissionsRequestCode = 1001  // Permission Requst Code
/**
 * Single-Uri upload callback, used only on the KitKat-and-below path.
 */
var mUploadMessage: ValueCallback<Uri>? = null
var mCapturedImageURI: Uri? = null
/**
 * Multi-Uri upload callback for Lollipop and later, set to null once a result is delivered.
 */
var uploadMessage: ValueCallback<Array<Uri>>? = null
var mCameraPhotoPath: String? = null

/**
 * Calls the page's JavaScript msg function with pesan inserted as written; the !! throws if
 * MainActivity.onCreate has not yet assigned webViewUtama.
 */
fun alertApp(pesan : String){
    webViewUtama!!.loadUrl("javascript:msg("+pesan+")")
}
