/*
 * Runs the coin-list request in a coroutine tied to this ViewModel and hands the outcome to the UI
 * through LiveData. Every coroutine started here is a child of one Job, and onCleared cancels that
 * Job.
 */
package com.dalrotra.cryptocompare.view.viewModels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalrotra.cryptocompare.core.Resource
import com.dalrotra.cryptocompare.repository.ApiRepo
import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ScreenerViewModel : ViewModel(), CoroutineScope {

    private val job = Job()

    override fun onCleared() {
        super.onCleared()
        // Cancels any coroutine that is still running, so no more values are posted after the
        // ViewModel is cleared.
        job.cancel()
    }

    /**
     * Returns a new LiveData on every call, right away and before the request runs. Observers of
     * an earlier call never see this call's values.
     */
    fun coinsListingApi(context: Context): MutableLiveData<Resource<CoinListResModel>> {
        val coinListLiveData = MutableLiveData<Resource<CoinListResModel>>()
        launch(coroutineContext) {
            // Loading is posted first and the repository's Success or Error follows it, because
            // the call below suspends until the reply arrives.
            coinListLiveData.postValue(Resource.Loading())
            coinListLiveData.postValue(ApiRepo.instance.coinsListingApi(context))
        }
        return coinListLiveData
    }

    /**
     * Combines the Job with the main dispatcher, so the launched coroutines can be cancelled
     * together.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
}
