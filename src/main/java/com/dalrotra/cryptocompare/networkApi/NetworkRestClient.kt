/*
 * Creates Retrofit ApiService instances that all share one OkHttpClient and convert JSON with
 * Gson. Every base url first passes through hostUrl, so one system property can redirect all
 * requests to another host. JSON is the media type callers use for request bodies they build
 * themselves.
 */
package com.dalrotra.cryptocompare.networkApi

import android.content.Context
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkRestClient {
    val JSON: MediaType = "application/json; charset=utf-8".toMediaType()

    private val client = OkHttpClient()

    /**
     * With the system property cryptocompare.apiHost set (e.g. http://127.0.0.1:8765), the url's
     * scheme://host[:port] is replaced by it, path and query kept; unset, the url is returned as is.
     */
    fun hostUrl(url: String): String {
        val host = System.getProperty("cryptocompare.apiHost")
        if (host.isNullOrBlank()) return url
        val rest = url.substringAfter("://")
        // Path and query start at the first '/' or '?' after the scheme. Trailing slashes on the
        // override are trimmed so the join doesn't double them. A base url whose path is
        // /development/common/api/ keeps that path, and its final '/', behind the new host.
        val i = rest.indexOfFirst { it == '/' || it == '?' }
        return host.trimEnd('/') + if (i < 0) "" else rest.substring(i)
    }

    /**
     * A new Retrofit is built on every call, while the connection pool and threads of the shared
     * client are reused.
     */
    fun getApiService(context: Context, baseUrl: String): ApiService =
        Retrofit.Builder()
            .baseUrl(hostUrl(baseUrl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
}
