// Stand-in for androidx.appcompat's AppCompatActivity: a plain Activity, no AppCompat features.
package androidx.appcompat.app

open class AppCompatActivity : android.app.Activity()
