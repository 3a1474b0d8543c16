// Stand-in for Google sign-in: signInIntent is answered with the account's fields as extras; no id: cancelled.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class GoogleSignInOptions {
    class Builder(options: GoogleSignInOptions) {
        /**
         * The client ID is ignored here; the real builder keeps it to request an ID token.
         */
        fun requestIdToken(clientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object { val DEFAULT_SIGN_IN = GoogleSignInOptions() }
}

class GoogleSignInAccount(private val extras: Bundle) {
    val idToken: String? get() = extras.getString("idToken")
    val displayName: String? get() = extras.getString("displayName")
    val email: String? get() = extras.getString("email")
    val photoUrl: Uri? get() = extras.getString("photoUrl")?.let(Uri::parse)
}

class GoogleSignInClient {
    val signInIntent = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    /**
     * Clears the stored account at once; the real signOut finishes asynchronously.
     */
    fun signOut(): Task<Void> = Task<Void>(null).also { GoogleSignIn.last = null }
}

object GoogleSignIn {
    internal var last: GoogleSignInAccount? = null

    fun getLastSignedInAccount(context: Context) = last

    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val extras = data?.extras?.takeIf { it.getString("id") != null }
            ?: return Task(null, ApiException(12501)) // 12501: sign-in cancelled
        last = GoogleSignInAccount(extras)
        return Task(last)
    }
}
