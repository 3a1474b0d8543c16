/*
 * Declares the form-encoded POST to google_login, sending name, email, token and photo; Gson maps
 * its JSON reply to ResultLogin.
 */
package com.caltarex.app.webview.util

import com.caltarex.app.webview.backend_url
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class ResultLogin(val userid: Int)

interface Layanan {
    @FormUrlEncoded
    @POST("google_login")
    fun google_login(@Field("name") name: String, @Field("email") email: String,
                     @Field("token") token: String, @Field("photo") photo: String): Call<ResultLogin>
}

class NetworkConfig {
    /**
     * Reads backend_url anew on every call; Retrofit throws if that URL lacks a trailing slash.
     */
    fun getService(): Layanan = Retrofit.Builder().baseUrl(backend_url)
        .addConverterFactory(GsonConverterFactory.create()).build().create(Layanan::class.java)
}
