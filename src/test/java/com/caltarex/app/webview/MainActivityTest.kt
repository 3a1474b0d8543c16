/*
 * Robolectric tests that start MainActivity with mulai and check its effects through shadows: URLs
 * loaded into webViewUtama, permission requests, started activities and toasts. Sign-in and
 * file-chooser outcomes are fed back with receiveResult. Google login runs against the in-memory
 * backend on a free local port.
 */
package com.caltarex.app.webview

import android.Manifest.permission.*
import android.app.Activity.*
import android.content.Intent
import android.content.pm.ActivityInfo.*
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper.getMainLooper
import android.widget.ImageView
import backend.mulaiBackend
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration.ofSeconds

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun mulai() = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * This is a getter, so each use shadows whatever webViewUtama holds at that moment, including
     * after recreation.
     */
    private val halaman get() = shadowOf(webViewUtama)

    @Test
    fun startAndScreenSettings() {
        // Font scale 2 is set before start, and the activity must bring it back to 1.
        setFontScale(2f)
        var galat: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> galat = e }
        val controller = mulai()
        // Called after start, so the error must still reach the handler installed before it.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(null, Error("x"))
        assertEquals("x", galat?.message)
        val activity = controller.get()
        assertEquals(target_url, halaman.lastLoadedUrl)
        assertEquals(PermissionsRequestCode, shadowOf(activity).lastRequestedPermission.requestCode)
        val splash = activity.findViewById<ImageView>(R.id.splashScreen)
        // The splash stays opaque at 2 seconds and has faded out by 6.
        shadowOf(getMainLooper()).idleFor(ofSeconds(2))
        assertEquals(1f, splash.alpha)
        shadowOf(getMainLooper()).idleFor(ofSeconds(4))
        assertEquals(0f, splash.alpha)
        assertEquals(1f, activity.resources.configuration.fontScale)
        activity.requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
        controller.configurationChange(Configuration(getApplication().resources.configuration)
            .apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // A landscape change must leave the activity locked to portrait.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun startWithPermissionsGrantedOrWithoutNetwork() {
        shadowOf(getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        // With both permissions already granted, no request is made.
        assertNull(shadowOf(mulai().get()).lastRequestedPermission)
        shadowOf(getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        mulai()
        // Without an active network, no page is loaded.
        assertNull(halaman.lastLoadedUrl)
    }

    @Test
    fun googleLogin() {
        // Port 0 lets the system pick a free port; backend_url is set before mulai because
        // getService reads it on each call.
        backend_url = "http://localhost:${mulaiBackend(0).address.port}/"
        val activity = mulai().get()
        val bridge = halaman.getJavascriptInterface("Android")
        bridge.javaClass.getMethod("googleLogin").invoke(bridge)
        shadowOf(getMainLooper()).idle()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(activity.RC_SIGN_IN, signIn.requestCode)
        // Delivers a sign-in result, then polls for up to 2 seconds for the loaded URL to change,
        // and returns the URL as it stands then.
        fun masuk(token: String, email: String): String {
            val sebelum = halaman.lastLoadedUrl
            val akun = Intent().putExtra("id", "9").putExtra("idToken", token).putExtra("email", email)
            shadowOf(activity).receiveResult(signIn.intent, RESULT_OK, akun.putExtra("displayName", "A").putExtra("photoUrl", "a"))
            val batas = System.currentTimeMillis() + 2000
            while (halaman.lastLoadedUrl == sebelum && System.currentTimeMillis() < batas) Thread.sleep(20)
            return halaman.lastLoadedUrl
        }
        val pertama = "javascript:login_google_passed(1,'a.b');"
        assertEquals(pertama, masuk("a.b", "a@b.id"))
        // With an empty email, the assert holds only if no login_google_passed call with another
        // id or token is loaded.
        assertEquals(pertama, masuk("c.d", ""))
        shadowOf(activity).receiveResult(signIn.intent, RESULT_CANCELED, Intent())
        // A cancelled sign-in shows a toast with the status code.
        assertEquals("Google Login Failed Code 12501", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileUpload() {
        val activity = mulai().get()
        var hasil: Array<Uri>? = emptyArray()
        fun pilih(resultCode: Int, data: Intent?) {
            halaman.webChromeClient.onShowFileChooser(webViewUtama, { hasil = it }, null)
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(FILE_CHOOSER_RESULT_CODE, chooser.requestCode)
            shadowOf(activity).receiveResult(chooser.intent, resultCode, data)
        }
        val file = Uri.parse("content://dokumen/1")
        pilih(RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), hasil)
        pilih(RESULT_OK, null)
        // A successful result with no data is answered with the camera photo path set by
        // onShowFileChooser.
        assertArrayEquals(arrayOf(Uri.parse(mCameraPhotoPath)), hasil)
        pilih(RESULT_CANCELED, null)
        assertNull(hasil)
    }

    @Test
    fun backKeyAndRecreate() {
        val controller = mulai()
        controller.get().onBackPressed()
        // Back with no history calls the page's kembali().
        assertEquals("javascript:kembali();", halaman.lastLoadedUrl)
        halaman.pushEntryToHistory(target_url)
        halaman.pushEntryToHistory("$target_url#dua")
        controller.recreate()
        assertEquals("$target_url#dua", halaman.lastLoadedUrl)
        controller.get().onBackPressed()
        // After recreation the history is restored, so back goes back in the WebView instead.
        assertEquals(1, halaman.goBackInvocations)
    }

    @Test
    fun messageToPage() {
        mulai()
        alertApp("'hai'")
        // alertApp wraps its argument, quotes included, in msg(...).
        assertEquals("javascript:msg('hai')", halaman.lastLoadedUrl)
    }
}
