// Stand-in for Google Play services' ApiException.
package com.google.android.gms.common.api

/**
 * Takes a bare code; the real class is built from a Status.
 */
class ApiException(val statusCode: Int) : Exception("status $statusCode")
