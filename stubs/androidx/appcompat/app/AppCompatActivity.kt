// Stand-in for AppCompatActivity: a plain Activity.
package androidx.appcompat.app

/**
 * This stub has no AppCompat delegate and needs no AppCompat theme, unlike the library class.
 */
open class AppCompatActivity : android.app.Activity()
