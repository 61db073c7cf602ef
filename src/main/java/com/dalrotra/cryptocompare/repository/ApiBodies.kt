/*
 * Each public function runs one ApiService call against one of two base urls and returns a
 * Resource. All of them go through send, which builds a fresh service, runs the call blocking on
 * the IO dispatcher and maps the response. The lambda runs with ApiService as its receiver, so
 * each wrapper only names its endpoint and arguments. BACKEND_URL serves about-us and feedback;
 * NEWS_URL serves news and stock data.
 */
package com.dalrotra.cryptocompare.repository

import android.content.Context
import com.dalrotra.cryptocompare.core.Resource
import com.dalrotra.cryptocompare.networkApi.ApiService
import com.dalrotra.cryptocompare.networkApi.NetworkRestClient
import com.dalrotra.cryptocompare.networkApi.NetworkRestClient.getApiService
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import java.util.TimeZone

/**
 * Both bases end in '/', which Retrofit requires of a base url, and NetworkRestClient.hostUrl may
 * replace their host.
 */
private const val BACKEND_URL = "https://common-api.example/development/common/api/"
private const val NEWS_URL = "https://news-api.example/"

/**
 * Runs one request the way ApiRepo's written-out calls do: Success for a 2xx with a body, else Error.
 */
private suspend fun <T> send(context: Context, baseUrl: String, request: ApiService.() -> Call<T>): Resource<T> =
    try {
        withContext(Dispatchers.IO) {
            // execute blocks until the response arrives, which is why it runs inside
            // withContext(Dispatchers.IO). The caller only suspends.
            val response = getApiService(context, baseUrl).request().execute()
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx without a body, such as 204, becomes an Error carrying the HTTP reason
                // phrase.
                if (body != null) Resource.Success(body) else Resource.Error(response.message().toString())
            } else {
                // Apart from 403, every failing status, for example 500, gives an Error with an
                // empty message, so callers cannot tell those codes apart.
                Resource.Error(if (response.code() == 403) "403 Forbidden Error" else "")
            }
        }
    } catch (e: Exception) {
        // Network and conversion exceptions become an Error holding the exception's message, or
        // its toString when the message is null.
        Resource.Error(e.message ?: e.toString())
    }

suspend fun getAboutUsApiBody(context: Context, appId: String) =
    send(context, BACKEND_URL) { getAboutUs(appId) }

suspend fun sendFeedbackApiBody(appId: String, email: String, userName: String, message: String, context: Context) =
    send(context, BACKEND_URL) {
        // The body is assembled as a JsonObject and sent with NetworkRestClient.JSON as its media
        // type.
        val json = JsonObject().apply {
            addProperty("app_id", appId)
            addProperty("email", email)
            addProperty("user_name", userName)
            addProperty("message", message)
        }
        sendFeedback(json.toString().toRequestBody(NetworkRestClient.JSON))
    }

suspend fun getScreenNewsApiBody(context: Context, screenId: String, page: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) {
        // getOffset gives milliseconds for this moment, daylight saving included, and dividing by
        // 1000 gives seconds. UTC+5:30 gives 19800 and UTC-5 gives -18000.
        val utcOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
        getScreenNews(true, screenId, page, "1", "1", utcOffset.toString(), false, "false")
    }

suspend fun getScreenerStockApiBody(context: Context, searchValue: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { searchStock(searchValue) }

suspend fun getStockChartApiBody(context: Context, source: String, interval: String, range: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { stockChart(source, interval, range) }

suspend fun getStockTickerNewsBody(context: Context, symbol: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { getStockTickerNews("", symbol) }

suspend fun getStockChainDetailApiBody(context: Context, source: String, date: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { stockChainDetail(source, date) }

suspend fun getStockChainDataApiBody(context: Context, source: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { stockChainData(source) }

suspend fun getStockDetailApiBody(context: Context, source: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { stockDetail(source) }

suspend fun getStockScreenerApiBody(context: Context, screenerType: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { stockScreener(screenerType) }

suspend fun getMasterDataApiBody(context: Context, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { masterData() }

suspend fun getMasterDetailsApiBody(context: Context, source: String, apiRepo: ApiRepo) =
    send(context, NEWS_URL) { masterDetails(source) }
