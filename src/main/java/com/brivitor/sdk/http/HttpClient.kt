/*
 * Builds one shared Retrofit client when HttpClient.instance is first used and hands out
 * repositories that wrap an ApiService proxy. The base URL comes from the stored "host" preference
 * and is read only once, at construction.
 */
package com.brivitor.sdk.http

import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.brivitor.sdk.utils.PreferencesHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class HttpClient private constructor() {
    private var mRetrofit: Retrofit? = null
    private var mOkHttpClient: OkHttpClient? = null

    private object HttpClientHolder {
        val holder = HttpClient()
    }

    /**
     * Host is read only here, so later changes to the preference do not reach this instance. Both
     * receivers call PreferencesHelper.init before they first reach instance.
     */
    init {
        val host = PreferencesHelper.getString("host","")
        mOkHttpClient =
            OkHttpClient.Builder().addInterceptor(LoggerInterceptor()).build()
        mRetrofit = Retrofit.Builder().baseUrl(host).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(mOkHttpClient!!)
            .build()
    }

    private fun <T> initService(c: Class<T>): T {
        var service: T? = null
        if (null != mRetrofit) {
            service = mRetrofit!!.create(c)
        }
        return service!!
    }

    /**
     * Each call creates a new ApiService proxy and repository, and all of them share the single
     * OkHttpClient and its logging interceptor.
     */
    fun api(): RepositoryImpl {
        return RepositoryImpl(initService(ApiService::class.java))
    }

    companion object {
        val instance = HttpClientHolder.holder
    }
}
