/*
 * Declares the Retrofit endpoint that posts a JSON request body and returns the raw response body.
 */
package com.brivitor.sdk.http

import retrofit2.http.Body
import retrofit2.http.POST
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

interface ApiService {

    @POST("/stat/earthquake")
    fun autoUpload(@Body body: RequestBody): Call<ResponseBody>
}
