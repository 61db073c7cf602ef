/*
 * Turns remote API calls into suspend functions that return a Resource: either Success holding the
 * parsed response body, or Error holding a message. Three methods build their own requests. They
 * run Retrofit's blocking execute() on Dispatchers.IO and map the HTTP outcome to a Resource in
 * the same way each time. The other methods hand their arguments to the matching Body function,
 * and most of them also pass this repository. Callers reach one shared repository through the
 * companion's instance property.
 */
package com.dalrotra.cryptocompare.repository

import android.content.Context

import com.google.gson.JsonObject
import com.dalrotra.cryptocompare.core.Resource
import com.dalrotra.cryptocompare.networkApi.NetworkRestClient
import com.dalrotra.cryptocompare.networkApi.NetworkRestClient.getApiService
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
import com.dalrotra.cryptocompare.view.responseBean.ScreenerDetailsResModel
import com.dalrotra.cryptocompare.view.responseBean.ScreenerResModel
import com.dalrotra.cryptocompare.view.responseBean.SearchStockResModel
import com.dalrotra.cryptocompare.view.responseBean.StockScreenerResModel
import com.dalrotra.cryptocompare.view.responseBean.VersionCheckResModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

class ApiRepo {

    val TAG = ApiRepo::class.simpleName

    private var homeScreenResponse: Response<ScreenerResModel>? = null
    private var secondScreenResponse: Response<ScreenerDetailsResModel>? = null

    suspend fun addDeviceInfoApi(
        context: Context,
        appId: String,
        strOs: String,
        modelName: String,
        osVersion: String,
        pushToken: String
    ): Resource<DeviceInfoModel> = coroutineScope {
        // Exceptions thrown while building or running the request are reported as an Error
        // carrying the exception message, or the exception's name when it has none.
        try {
            // The blocking execute() call runs on the IO dispatcher, so a caller on the main
            // thread is not blocked. The Resource produced inside withContext becomes the
            // function's return value.
            withContext((Dispatchers.IO)) {
                // The common-api base URL is also used by checkVersionApi. coinsListingApi builds
                // its service against a different host.
                val addDeviceResModel =
                    getApiService(context, "https://common-api.example/development/common/api/").addDeviceInfo(
                        appId,
                        strOs,
                        modelName,
                        osVersion,
                        pushToken
                    ).execute()
                // The outcome is mapped in one of three ways. A successful status with a body
                // gives Success. A successful status whose body() is null gives Error with the
                // HTTP status message. Any other status gives Error: the text is "403 Forbidden
                // Error" for 403, and an empty string for every other code, so a 500 yields
                // Error("").
                if (addDeviceResModel.isSuccessful) {
                    val body = addDeviceResModel.body()
                    if (body != null) {
                        Resource.Success(body)
                    } else {
                        Resource.Error(addDeviceResModel.message().toString())
                    }
                } else {
                    Resource.Error(
                        if (addDeviceResModel.code() == 403) {
                            "403 Forbidden Error"
                        } else ""
                    )
                }
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: e.toString())
        }
    }

    suspend fun getAboutUsApi(
        context: Context, appId: String
    ): Resource<AboutUsResModel> = coroutineScope {
        // Unlike most of the delegating methods below, this one does not pass the repository to
        // its Body function.
        getAboutUsApiBody(context, appId)
    }

    suspend fun sendFeedbackApi(
        context: Context,
        appId: String,
        email: String, userName: String, message: String
    ): Resource<FeedbackResModel> = coroutineScope {
        // The Body function takes its arguments in a different order from this method: appId comes
        // first and context comes last.
        sendFeedbackApiBody(appId, email, userName, message,context)
    }

    suspend fun checkVersionApi(context: Context, appId: String): Resource<VersionCheckResModel> = coroutineScope {
        try {
            withContext((Dispatchers.IO)) {
                // The request body is the JSON object {"app_id": <appId>}. It is serialized to a
                // string and sent with NetworkRestClient.JSON as its media type.
                val json = JsonObject().apply {
                    addProperty("app_id", appId)
                }
                val versionCheckResModel =
                    getApiService(context, "https://common-api.example/development/common/api/").checkVersion(
                        json.toString().toRequestBody(NetworkRestClient.JSON)
                    ).execute()
                // This uses the same Success/Error mapping as addDeviceInfoApi: Success only when
                // the status is successful and a body is present.
                if (versionCheckResModel.isSuccessful) {
                    val body = versionCheckResModel.body()
                    if (body != null) {
                        Resource.Success(body)
                    } else {
                        Resource.Error(versionCheckResModel.message().toString())
                    }
                } else {
                    Resource.Error(
                        if (versionCheckResModel.code() == 403) {
                            "403 Forbidden Error"
                        } else ""
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions are converted just as in addDeviceInfoApi, so a network failure comes
            // back as an Error instead of being thrown.
            Resource.Error(e.message ?: e.toString())
        }
    }

    suspend fun getScreenNewsApi(
        context: Context,
        screenId: String,
        page: String
    ): Resource<NewsResModel> = coroutineScope {
        // The label in this@ApiRepo is needed because inside coroutineScope an unlabeled this
        // refers to the CoroutineScope, not the repository.
        getScreenNewsApiBody(context, screenId, page,this@ApiRepo)
    }

    suspend fun getScreenerStockApi(
        context: Context,
        searchValue: String
    ): Resource<List<SearchStockResModel>> = coroutineScope { getScreenerStockApiBody(context, searchValue,this@ApiRepo) }

    suspend fun getStockChartApi(
        context: Context,
        source: String,
        interval: String,
        range: String
    ): Resource<StockChartResModel> = coroutineScope {
        getStockChartApiBody(context, source, interval, range,this@ApiRepo)
    }

    suspend fun getStockTickerNews(
        context: Context,
        symbol: String
    ): Resource<NewsTickerResModel> = coroutineScope {
        getStockTickerNewsBody(context, symbol,this@ApiRepo)
    }

    suspend fun getStockChainDetailApi(
        context: Context,
        source: String,
        date: String
    ): Resource<StockChainDetailResModel> = coroutineScope {
        getStockChainDetailApiBody(context, source, date,this@ApiRepo)
    }

    suspend fun getStockChainDataApi(
        context: Context,
        source: String
    ): Resource<StockChainResModel> = coroutineScope {
        getStockChainDataApiBody(context, source,this@ApiRepo)
    }

    suspend fun getStockDetailApi(
        context: Context,
        source: String
    ): Resource<StockDetailResModel> = coroutineScope {
        getStockDetailApiBody(context, source,this@ApiRepo)
    }

    suspend fun getStockScreenerApi(
        context: Context,
        screenerType: String
    ): Resource<StockScreenerResModel> = coroutineScope {
        // The screener type is forwarded unchanged, together with the repository.
        getStockScreenerApiBody(context, screenerType,this@ApiRepo)
    }

    suspend fun getMasterDataApi(
        context: Context
    ): Resource<MasterResModel> = coroutineScope {
        // Master data takes no query argument. getMasterDetailsApi below returns the same
        // MasterResModel type for a given source.
        getMasterDataApiBody(context,this@ApiRepo)
    }

    suspend fun getMasterDetailsApi(
        context: Context, source: String
    ): Resource<MasterResModel> = coroutineScope {
        getMasterDetailsApiBody(context, source,this@ApiRepo)
    }

    suspend fun coinsListingApi(context: Context): Resource<CoinListResModel> = coroutineScope {
        try {
            withContext((Dispatchers.IO)) {
                // The argument is passed as a literal that is already percent-encoded.
                val coinListResModel =
                    getApiService(context, "https://api.coin-stats.com/v2/").coinListingData(
                        "%5BRSI%5D"
                    ).execute()
                // This uses the same mapping: a missing body gives Error with the status message,
                // and a failed status gives "403 Forbidden Error" or an empty message.
                if (coinListResModel.isSuccessful) {
                    val body = coinListResModel.body()
                    if (body != null) {
                        Resource.Success(body)
                    } else {
                        Resource.Error(coinListResModel.message().toString())
                    }
                } else {
                    Resource.Error(
                        if (coinListResModel.code() == 403) {
                            "403 Forbidden Error"
                        } else ""
                    )
                }
            }
        } catch (e: Exception) {
            // Because of this catch, the function always returns a Resource and does not throw
            // ordinary exceptions.
            Resource.Error(e.message ?: e.toString())
        }
    }

    companion object {
        /**
         * The instance getter below fills this field the first time it is read.
         */
        private var repoInstance: ApiRepo? = null
        val instance: ApiRepo
            get() {
                // The first read of instance constructs a repository; every later read returns
                // that same object.
                if (repoInstance == null) {
                    repoInstance = ApiRepo()
                }
                // The !! cannot fail here, because the field was assigned just above whenever it
                // was null.
                return repoInstance!!
            }
    }
}
