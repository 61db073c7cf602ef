/*
 * Each public method creates a new MutableLiveData, launches a coroutine that posts
 * Resource.Loading and then the ApiRepo result, and returns the LiveData at once for the caller to
 * observe. Every coroutine runs under one shared Job on the main dispatcher, so onCleared cancels
 * them together. Repeated calls give separate LiveData objects.
 */
package com.dalrotra.cryptocompare.view.viewModels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalrotra.cryptocompare.core.Resource
import com.dalrotra.cryptocompare.repository.ApiRepo
import com.dalrotra.cryptocompare.view.responseBean.AboutUsResModel
import com.dalrotra.cryptocompare.view.responseBean.DeviceInfoModel
import com.dalrotra.cryptocompare.view.responseBean.FeedbackResModel
import com.dalrotra.cryptocompare.view.responseBean.VersionCheckResModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class CommonViewModel : ViewModel(), CoroutineScope {

    /**
     * Parent of every coroutine launched here; coroutineContext joins it with Dispatchers.Main.
     */
    private val job = Job()

    override fun onCleared() {
        super.onCleared()
        // Cancels all coroutines launched through this scope once the view model is cleared.
        job.cancel()
    }

    fun addDeviceInfo(
        context: Context, appId: String, strOs: String, modelName: String,
        osVersion: String, pushToken: String
    ): MutableLiveData<Resource<DeviceInfoModel>> {
        val deviceInfoLiveData = MutableLiveData<Resource<DeviceInfoModel>>()
        // Passes the same context the scope already supplies, so the block runs on the main thread
        // as a child of job.
        launch(coroutineContext) {
            // postValue only delivers the latest pending value, so if the repository returns
            // before the main thread dispatches, observers may see only the response and never
            // Loading.
            deviceInfoLiveData.postValue(Resource.Loading())
            val response =
                ApiRepo.instance.addDeviceInfoApi(context, appId, strOs, modelName, osVersion, pushToken)
            // Whatever Resource the repository returns, success or error, is posted unchanged.
            deviceInfoLiveData.postValue(response)

        }

        // Returned before the launched coroutine runs, so observers receive values later.
        return deviceInfoLiveData

    }

    fun getAboutUsApi(
        context: Context, appId: String
    ): MutableLiveData<Resource<AboutUsResModel>> {
        val aboutUsLiveData = MutableLiveData<Resource<AboutUsResModel>>()
        launch(coroutineContext) {
            // Same Loading-then-result sequence as addDeviceInfo.
            aboutUsLiveData.postValue(Resource.Loading())
            val response =
                ApiRepo.instance.getAboutUsApi(context, appId)
            aboutUsLiveData.postValue(response)

        }

        return aboutUsLiveData

    }

    fun sendFeedbackApi(
        context: Context, appId: String, email: String, userName: String, message: String
    ): MutableLiveData<Resource<FeedbackResModel>> {
        val feedbackLiveData = MutableLiveData<Resource<FeedbackResModel>>()
        launch(coroutineContext) {
            feedbackLiveData.postValue(Resource.Loading())
            val response =
                ApiRepo.instance.sendFeedbackApi(context, appId, email, userName, message)
            feedbackLiveData.postValue(response)

        }

        return feedbackLiveData

    }

    fun checkVersion(
        context: Context, appId: String,
    ): MutableLiveData<Resource<VersionCheckResModel>> {
        val versionCheckLiveData = MutableLiveData<Resource<VersionCheckResModel>>()
        launch(coroutineContext) {
            versionCheckLiveData.postValue(Resource.Loading())
            val response =
                ApiRepo.instance.checkVersionApi(context, appId)
            versionCheckLiveData.postValue(response)

        }

        return versionCheckLiveData

    }



    /**
     * Each read builds the context anew from the shared job and the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
}
