package com.brivitor.sdk.http

import annotations.BodyAnnotation
import annotations.PostEncryptAnnotation
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

interface ApiService {

    /**
     * Returns a raw Call, so each caller decides when and on which thread it runs.
     */
    @PostEncryptAnnotation("/stat/earthquake")
    fun autoUpload(@BodyAnnotation body: RequestBody): Call<ResponseBody>
}
