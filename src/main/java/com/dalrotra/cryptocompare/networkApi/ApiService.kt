/*
 * Declares the Retrofit endpoints the app calls: device registration, coin listing, about-us,
 * screen news, version check, feedback, master data, stock detail, chart, chain, search, screener
 * and ticker news. Each method only builds a Call, and no request is sent until the caller runs
 * execute or enqueue on it. Relative paths resolve against whatever base URL the Retrofit instance
 * that creates this interface was given. Each response body is converted into the model type named
 * in the Call.
 */
package com.dalrotra.cryptocompare.networkApi

import com.dalrotra.cryptocompare.view.model.NewsResModel
import com.dalrotra.cryptocompare.view.model.NewsTickerResModel
import com.dalrotra.cryptocompare.view.model.StockChainDetailResModel
import com.dalrotra.cryptocompare.view.model.StockChainResModel
import com.dalrotra.cryptocompare.view.model.StockChartResModel
import com.dalrotra.cryptocompare.view.model.StockDetailResModel
import com.dalrotra.cryptocompare.view.responseBean.AboutUsResModel
import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel
import com.dalrotra.cryptocompare.view.responseBean.DeviceInfoModel
import com.dalrotra.cryptocompare.view.responseBean.FeedbackResModel
import com.dalrotra.cryptocompare.view.responseBean.MasterResModel
import com.dalrotra.cryptocompare.view.responseBean.SearchStockResModel
import com.dalrotra.cryptocompare.view.responseBean.StockScreenerResModel
import com.dalrotra.cryptocompare.view.responseBean.VersionCheckResModel
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @FormUrlEncoded
    @POST("device_info")
    fun addDeviceInfo(
        @Field("app_id") id: String,
        @Field("os") strOs: String,
        @Field("model_name") strModelName: String,
        @Field("os_version") strOsVersion: String,
        @Field("push_token") strPushToken: String
    ): Call<DeviceInfoModel>


    /**
     * The extraKeys value is appended to the URL as the extraKeys query parameter.
     */
    @GET("coins")
    fun coinListingData(@Query("extraKeys") extraKeys: String) : Call<CoinListResModel>

    @FormUrlEncoded
    @POST("GetAboutUs")
    fun getAboutUs(@Field("app_id") id: String): Call<AboutUsResModel>

    @GET("get_screen.php")
    @Headers(
        "x-meta-ver: 14"
    )
    /**
     * Boolean parameters are written into the query as the text true or false, for example
     * refreshData=true.
     */
    fun getScreenNews(@Query("refreshData") refreshData: Boolean,
                      @Query("screen_ID") screen_ID: String,
                      @Query("page") page: String,
                      @Query("lang_ID") langID: String,
                      @Query("v") version: String,
                      @Query("time_utc_offset") timeUtcOffset: String,
                      @Query("pro_news") proNews: Boolean,
                      @Query("set_partial") setPartial: String) : Call<NewsResModel>

    /**
     * The RequestBody is sent exactly as the caller built it, so the caller chooses both the
     * content type and the payload.
     */
    @POST("versionCheckAPI")
    fun checkVersion(@Body data: RequestBody) : Call<VersionCheckResModel>

    @POST("SendFeedback")
    fun sendFeedback(@Body data: RequestBody) : Call<FeedbackResModel>

    @GET("master")
    fun masterData(): Call<MasterResModel>

    @GET("masterList")
    fun masterDetails(@Query("source") source: String): Call<MasterResModel>

    @GET("stockDetail")
    fun stockDetail(@Query("source") searchValue: String): Call<StockDetailResModel>

    @GET("stockChart")
    fun stockChart(@Query("source") searchValue: String,
                   @Query("interval") interval: String,
                   @Query("range") range: String): Call<StockChartResModel>

    @GET("stockChainDeta")
    fun stockChainData(@Query("source") searchValue: String): Call<StockChainResModel>

    @GET("stockChain")
    fun stockChainDetail(@Query("source") searchValue: String,
                         @Query("dateStr") date: String): Call<StockChainDetailResModel>

    /**
     * Unlike the other stock calls, this one expects a JSON array in the response and maps each
     * element to one SearchStockResModel.
     */
    @GET("stockSearch")
    fun searchStock(@Query("source") searchValue: String): Call<List<SearchStockResModel>>

    @GET("stockscreener")
    fun stockScreener(@Query("screener") screener: String): Call<StockScreenerResModel>

    @GET("v2/news")
    fun getStockTickerNews(@Query("exchange") exchange: String,
                @Query("symbol") symbol: String) : Call<NewsTickerResModel>

}
