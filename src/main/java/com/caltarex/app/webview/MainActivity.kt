/*
 * Hosts the main WebView and connects it to Google sign-in and file picking. onCreate builds the
 * sign-in options and signs out any cached account. It then publishes itself and the WebView into
 * the shared top-level variables. Only when the network is available does it run initMain, fade
 * the splash and hand the WebView to intializeWebview. googleLogin starts sign-in, and
 * onActivityResult passes that result through handleSignInResult to get_google_account.
 * get_google_account posts the account to the backend and calls a page JavaScript function with
 * the returned user id. The same onActivityResult delivers file-chooser results to the shared
 * upload callbacks.
 */
package com.caltarex.app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.app.webview.util.NetworkConfig
import com.caltarex.app.webview.util.NetworkHandler
import com.caltarex.app.webview.util.ResultLogin
import com.caltarex.app.webview.util.cekPermision
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class MainActivity  : AppCompatActivity() {

    /**
     * Distinguishes the sign-in result in onActivityResult; 121 differs from
     * FILE_CHOOSER_RESULT_CODE (1).
     */
    val RC_SIGN_IN: Int = 121
    lateinit var gso : GoogleSignInOptions
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var google_account : GoogleSignInAccount? = null

    var klikKeluar = 3
    var FILECHOOSER_RESULTCODE = 1

    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ID token and email requested here are what get_google_account later reads with !!.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        google_account = GoogleSignIn.getLastSignedInAccount(this)
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // Clears a previous session at launch, so login has to go through googleLogin again.
        if (google_account != null){
            google_signOut()
        }

        setContentView(R.layout.content_main)
        // Must be set before kontek!! is read in the network check below.
        kontek = this
        activity = this
        webViewUtama = findViewById(R.id.webutama)

        // Without network none of this runs: the WebView is never initialised and the splash stays
        // visible.
        if (NetworkHandler.isNetworkAvailable(kontek!!)){

            initMain()

            // Waits 3000 ms, then grows the splash by 1.5 and fades it to alpha 0 over 2000 ms, so
            // it is gone about 5 s after onCreate.
            Handler().postDelayed({
                findViewById<ImageView>(R.id.splashScreen).animate().scaleYBy(1.5f).scaleXBy(1.5f).alpha(0f).duration = 2000
            }, 3000)
            intializeWebview(findViewById<WebView>(R.id.webutama), savedInstanceState)
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forces portrait again on every configuration change.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Fixing fontScale at 1 keeps the system font-size setting from scaling this activity's
     * layout.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Copy the configuration
        val config : Configuration = Configuration(newBase.resources.configuration)
        // Fix the font scale at 1
        config.fontScale = 1F
        // Apply the configuration
        applyOverrideConfiguration(config)
        Settings.System.getFloat(contentResolver, Settings.System.FONT_SCALE, 1F)
    }

    @SuppressLint("ObsoleteSdkInt")
    fun initMain() {
        //===================== CEK PERMISION ====================================

        cekPermision()

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        val bawaan = Thread.getDefaultUncaughtExceptionHandler()
        // Logs the message, then passes it to the previously installed handler, so the default
        // crash behaviour still follows.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> Log.e(DD+Thread.currentThread().stackTrace[2], e.localizedMessage); bawaan?.uncaughtException(thread, e) }
        actionBar?.hide()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView history in the bundle that onCreate later passes to intializeWebview.
        webViewUtama?.saveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(DD, "Destroy Them")
    }
    /**
     * Back goes through WebView history first; when none remains, the page's kembali() decides
     * what happens, because super is never called.
     */
    override fun onBackPressed() {
        if (webViewUtama!!.canGoBack()) {

            webViewUtama!!.goBack()

        } else {

            webViewUtama?.loadUrl("javascript:kembali();")
        }
    }

    private fun google_signOut() {
        // The completion listener is empty, so the sign-out result is ignored.
        mGoogleSignInClient!!.signOut()
            .addOnCompleteListener(this) {
            }
    }

    fun googleLogin() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Each !! below requires the account to carry a display name, email, ID token and photo URL; a
     * missing one throws NullPointerException.
     */
    fun get_google_account(acct: GoogleSignInAccount) {
        val name : String = acct.displayName!!
        val email : String = acct.email!!
        val token : String = acct.idToken!!
        val photo : String = acct.photoUrl!!.toString()

        var client = NetworkConfig().getService().google_login(name,email,token,photo)
        client.enqueue(object : Callback<ResultLogin> {
            override fun onResponse(call: Call<ResultLogin>, response: Response<ResultLogin>) {
                // A non-successful HTTP response does nothing at all; only onFailure shows a
                // message.
                if (response.isSuccessful) {
                    // Only a positive id passes. A null body gives null != 0 (true), but ?: 0
                    // makes 0 > 0 false, so it is skipped; ids 0 and -1 are skipped too.
                    if (response.body()?.userid != 0 && (response.body()?.userid ?: 0) > 0) {
                        val id = response.body()?.userid
                        // Sends the id as a number and the token as a quoted string to the page's
                        // login_google_passed.
                        webViewUtama?.loadUrl("javascript:login_google_passed(" + id + ",'" + token + "');")
                        Log.d(DD, id.toString())
                        Log.d(DD, token)

                    }
                }
            }
            override fun onFailure(call: Call<ResultLogin>, t: Throwable) {
                Toast.makeText(applicationContext,"Google Login Failed ${t.localizedMessage}",Toast.LENGTH_LONG).show()
            }
        })

    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // Rethrows a failed sign-in as ApiException, which the catch below turns into a toast.
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                get_google_account(account)
            }
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Toast.makeText(applicationContext,"Google Login Failed Code ${e.statusCode}",Toast.LENGTH_LONG).show()
            Log.w("XXXXX", "signInResult:failed code=" + e.statusCode)

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Does not return, so the sign-in result also reaches the file-chooser code below; its
        // code 121 is not 1, so it ends in super.onActivityResult.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }

        // Stays null on cancel or when there is no data, and null is still delivered, so the
        // page's file input completes.
        var results: Array<Uri>? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessage != null) {
                if (Activity.RESULT_OK == resultCode) {
                    // A null intent is taken to mean the camera wrote to mCameraPhotoPath.
                    if (data == null) {
                        //If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            results = arrayOf(Uri.parse(mCameraPhotoPath))
                        }
                    } else {
                        val dataString = data.dataString
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }
                }
                uploadMessage?.onReceiveValue(results)
                // Cleared so the next chooser request starts fresh and this callback is not
                // invoked twice.
                uploadMessage = null
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == FILE_CHOOSER_RESULT_CODE && mUploadMessage != null) {
                if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadMessage == null) {
                    return
                }
                var result: Uri? = null
                try {
                    // Not RESULT_OK gives null; otherwise the intent's Uri, or mCapturedImageURI
                    // when there is no intent.
                    result = if (resultCode != Activity.RESULT_OK) {
                        null
                    } else {
                        // retrieve from the private variable if the intent is null
                        if (data == null) mCapturedImageURI else data.data
                    }
                } catch (e: Exception) {
                    Toast.makeText(applicationContext, "activity :$e", Toast.LENGTH_LONG).show()
                }
                mUploadMessage?.onReceiveValue(result)
                // Cleared after delivery, as on the newer path.
                mUploadMessage = null
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }

    }

}
