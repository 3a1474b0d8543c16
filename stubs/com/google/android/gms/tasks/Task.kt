// Stand-in for Google Play services' Task.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T>(private val result: T?, private val error: Exception? = null) {
    /**
     * Calls the listener at once; the real Task calls it later, when done.
     */
    fun addOnCompleteListener(activity: Activity, listener: (Task<T>) -> Unit): Task<T> = apply { listener(this) }

    fun <X : Throwable> getResult(type: Class<X>): T? = error?.let { throw it } ?: result
}
