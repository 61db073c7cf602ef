/*
 * Shows the user's favourite coins and shows ads around back navigation. Each resume or
 * swipe-refresh fetches the full coin list through ScreenerViewModel. favCoinList marks coins
 * whose names match the favourites stored in preferences, and the rest are dropped before they
 * reach CoinListingAdapter. Toggling a favourite rewrites that stored list and fetches again. Back
 * navigation goes through showFullScreenAd, which raises a persisted counter and shows a preloaded
 * interstitial only after the counter reaches Utility.interstitialAdsLoadCount. The banner AdView
 * is paused, resumed and destroyed with the activity.
 */
package com.dalrotra.cryptocompare.view.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.adapter.CoinListingAdapter
import com.dalrotra.cryptocompare.core.HttpStatus
import com.dalrotra.cryptocompare.databinding.ActivityFavBinding
import com.dalrotra.cryptocompare.nativeAd.AdmobNativeAdAdapter
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.isNetworkAvailable
import com.dalrotra.cryptocompare.utils.startActivityCustom
import com.dalrotra.cryptocompare.utils.toastInfo
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel.CoinDataModel
import com.dalrotra.cryptocompare.view.viewModels.ScreenerViewModel

class FavActivity : AppCompatActivity(), CoinListingAdapter.CoinsClickListener {

    private val screenerViewModel by lazy { ViewModelProvider(this)[ScreenerViewModel::class.java] }
    private lateinit var binding: ActivityFavBinding
    private var coinListAdapter: CoinListingAdapter? = null
    private var adView: AdView? = null
    /**
     * Set in onFav when the tapped coin's name is already in the stored favourites. It is reset to
     * false at the start of every onFav call.
     */
    private var isAlreadyAdd: Boolean? = false
    var interstitialAd: InterstitialAd? = null
    private var interstitialAdsCount: Int = 0
    private val TAG = "FavActivity"
    private var isInterstitialAds: String? = ""
    private lateinit var isBannerAds: String
    /**
     * Filled from the "interstitialAd" preference by loadInterstitialAds, which onResume calls.
     * onBackPressed therefore sees the value read at the last resume.
     */
    private var isShowInterstitialAds: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFavBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        setHeader()
        declaration()
    }

    private fun declaration() {
        binding.idSearchCoin.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Filters whatever adapter the last fetch built. Before the first successful fetch
                // the adapter is null and typing does nothing.
                coinListAdapter?.filter?.filter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })

        binding.idSwipeCoinTracker.setOnRefreshListener {
            // Clears the query before reloading so the search box matches the unfiltered list that
            // the new adapter will show.
            binding.idSearchCoin.setQuery("", false)
            callOnCoinsApiList()
        }
        // init Ads here
        initBannerAds()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than only in onCreate means favourites changed on another screen
        // appear when the user returns.
        callOnCoinsApiList()
        loadInterstitialAds()
        if (adView != null) {
            adView!!.resume()
        }
    }

    private fun setHeader() {
        binding.header.tvCName.text = getString(R.string.fav)
        binding.header.ivBack.visibility = View.VISIBLE
        binding.header.ivIcon.visibility = View.GONE
        binding.header.ivIcon.setImageResource(R.mipmap.ic_heart_fill)
        binding.header.ivIcon.setOnClickListener {
        }
        binding.header.ivBack.setOnClickListener {
            showFullScreenAd()
        }
    }

    private fun callOnCoinsApiList() {
        // Without a network, the spinner is stopped and no request is made.
        if (!isNetworkAvailable(this@FavActivity)) {
            toastInfo(
                this@FavActivity,
                getString(R.string.check_connection)
            )
            binding.idSwipeCoinTracker.isRefreshing = false
            return
        }

        // Every call asks the view model for a new LiveData and observes it with this activity as
        // lifecycle owner.
        screenerViewModel?.coinsListingApi(this@FavActivity)?.observe(this@FavActivity) {
            when (it.status) {

                HttpStatus.SUCCESS -> {
                    binding.idSwipeCoinTracker.isRefreshing = false
                    Utility.hideProgressDialog()
                    it.data?.let { data ->
                        if (data.coinsList != null && data.coinsList!!.size > 0) {
                            val favList = favCoinList(data.coinsList!!)
                            // Keeps only coins whose isFav flag is true, whether favCoinList set
                            // it or the model already carried it.
                            favList.removeIf{!it.isFav}
                            setCryptoAdapter(favList)
                        }
                    }
                }
                HttpStatus.LOADING -> {
                    binding.idSwipeCoinTracker.isRefreshing = true
                }
                HttpStatus.ERROR, HttpStatus.NETWORK_ERROR -> {
                    Utility.hideProgressDialog()
                    binding.idSwipeCoinTracker.isRefreshing = false
                    Log.e(TAG, "CoinsApi ERROR: ${it.message}")
                }
                else -> {
                }
            }
        }
    }

    private fun setCryptoAdapter(coinDataList: MutableList<CoinDataModel>) {
        // A new adapter is built on each successful fetch, so any filter applied to the old one is
        // lost.
        coinListAdapter = CoinListingAdapter(this@FavActivity, coinDataList, this@FavActivity)

        val isNativeAds = CryptoTrackerPrefManager.getInstance(this)
            .getStringPref("nativeAd")
        binding.idRvScreen.adapter = coinListAdapter
        // With the "nativeAd" preference set to "1", the coin adapter is wrapped in
        // AdmobNativeAdAdapter. The wrapper puts a small native ad every
        // Utility.nativeAdsLoadCount items and replaces the plain adapter set just above.
        if (isNativeAds == "1") {
            val mAdAdapter = AdmobNativeAdAdapter.Builder.with(
                getString(R.string.nativeId), coinListAdapter!!, "small"
            ).adItemInterval(Utility.nativeAdsLoadCount).build()
            binding.idRvScreen.adapter = mAdAdapter
        }
    }

    //----to redirect particular coin details page -----
    override fun onCoinDetails(data: MutableList<CoinDataModel>, position: Int) {
        startActivityCustom(
            Intent(this@FavActivity, CoinDetailsActivity::class.java).putExtra(
                "coin_data",
                data[position]
            )
        )
    }

    //---- if user fav the particular crypto -----
    override fun onFav(coinDataList: MutableList<CoinDataModel>, position: Int) {
        // Reads the coin's isFav flag as it arrives from the adapter and uses it as the requested
        // state.
        val model: CoinDataModel = coinDataList[position]
        val isFav = model.isFav
        isAlreadyAdd = false
        val list = ArrayList<CoinDataModel>()
        var favUpcomingList: MutableList<CoinDataModel>? =
            CryptoTrackerPrefManager.getInstance(this@FavActivity)
                .getFavUpcomingList("favUpcoming")

        // A missing or empty stored list becomes an empty ArrayList, so the code below can add to
        // it.
        if (favUpcomingList == null || favUpcomingList.size == 0) {
            favUpcomingList = ArrayList()
        }
        if (favUpcomingList.size > 0) {
            // Compares names only, skipping null or empty ones. Two coins with the same name count
            // as the same favourite.
            for (modelFav in favUpcomingList) {
                modelFav.name?.let {
                    if (it.isNotEmpty()) {
                        if (model.name == it) {
                            isAlreadyAdd = true
                        }
                    }
                }
            }
            // A coin is added only if it is new and flagged as a favourite. Otherwise every stored
            // entry with its name is removed, including when the coin is already stored and isFav
            // is true. Example: stored [BTC, ETH] and a tap on ETH with isFav false gives
            // isAlreadyAdd true, and [BTC] is saved.
            if (isAlreadyAdd == false && isFav) {
                favUpcomingList.add(model)
            } else {
                favUpcomingList.removeIf { predicate ->
                    predicate.name==model.name
                }
            }

        } else {
            if (isFav) {
                favUpcomingList.add(model)
            }
        }
        // Both branches save an empty or non-empty list, so the preference always holds the latest
        // state, never a stale one.
        if (favUpcomingList.size > 0) {
            CryptoTrackerPrefManager.getInstance(this@FavActivity)
                .saveFavUpcomingList("favUpcoming", favUpcomingList)

        } else {
            CryptoTrackerPrefManager.getInstance(this@FavActivity)
                .saveFavUpcomingList("favUpcoming", list)
        }
        // Fetches again so the screen drops the coin that was just removed.
        callOnCoinsApiList()
    }

    /**
     * Matches each fetched coin against the stored favourites by non-empty name and sets isFav in
     * place. It returns the same list instance and never sets a flag to false. With no stored
     * favourites the list comes back unchanged.
     */
    private fun favCoinList(coinDataList: MutableList<CoinDataModel>): MutableList<CoinDataModel> {
        val favUpcomingList: MutableList<CoinDataModel>? =
            CryptoTrackerPrefManager.getInstance(this@FavActivity)
                .getFavUpcomingList("favUpcoming")
        if (favUpcomingList != null && favUpcomingList.size > 0) {
            for (model in coinDataList) {
                model.name?.let {
                    if (it.isNotEmpty()) {
                        for (modelFav in favUpcomingList) {
                            modelFav.name?.let {
                                if (it.isNotEmpty()) {
                                    if (model.name == it) {
                                        model.isFav = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return coinDataList
    }

    //----Ads here -----
    private fun initBannerAds() {
        // Both ad flags are strings from preferences. Only the value "1" turns a feature on.
        isBannerAds = CryptoTrackerPrefManager.getInstance(this)
            .getStringPref("bannerAd")
        isInterstitialAds = CryptoTrackerPrefManager.getInstance(this)
            .getStringPref("interstitialAd")

        if (isBannerAds == "1") {
            // The banner is created only when enabled. Otherwise the container is hidden and
            // adView stays null, which skips the listener below.
            adView = Utility.setAdaptiveBannerAd(binding.adViewContainer, this@FavActivity)
        } else {
            binding.adViewContainer.gone()
        }

        adView?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The container is shown only once an ad has loaded and is hidden again if loading
                // fails.
                binding.adViewContainer.visible()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                binding.adViewContainer.gone()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }
    override fun onBackPressed() {
        // When interstitials are enabled, leaving goes through showFullScreenAd so the counter can
        // decide whether an ad plays first.
        if(isShowInterstitialAds == "1"){
            showFullScreenAd(this@FavActivity)
        }else{
            super.onBackPressed()
            Log.e(TAG, "onBackPressed")
        }
    }
    /**
     * Runs on each resume. It stops early when interstitials are disabled, when an ad is already
     * loaded, or when the stored count is below Utility.interstitialAdsLoadCount. An ad is
     * therefore requested only once enough back presses have been counted.
     */
    private fun loadInterstitialAds(activity: Activity = this) {
        isShowInterstitialAds = CryptoTrackerPrefManager.getInstance(activity).getStringPref("interstitialAd")
        if(isShowInterstitialAds != "1"){
            return
        }
        if (interstitialAd != null) {
            return
        }
        interstitialAdsCount = CryptoTrackerPrefManager.getInstance(activity).getFullScreenAdsCount("interstitialAdCount")
        if (interstitialAdsCount < Utility.interstitialAdsLoadCount) {
            return
        }
        CryptoTracker.logAdRequestedEvent(activity)
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(activity, activity.getString(R.string.interstialId), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    CryptoTracker.logAdErrorEvent(activity)
                    // Clearing the field lets a later onResume try loading again.
                    interstitialAd = null
                    val error = String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.domain,
                        loadAdError.code,
                        loadAdError.message
                    )
                    Log.e(ContentValues.TAG, error)
                }

                override fun onAdLoaded(interstitialAds: InterstitialAd) {
                    interstitialAd = interstitialAds
                    CryptoTracker.logAdLoadedEvent(activity)
                    Log.e(ContentValues.TAG, "onAdLoaded")

                    // Both dismissal and a failure to show clear the loaded ad and then carry on
                    // with back navigation. Leaving the screen therefore waits until the ad is
                    // gone.
                    interstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            onBackPressedDispatcher.onBackPressed()

                            interstitialAd = null
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            CryptoTracker.logAdShowErrorEvent(activity, adError.message)
                            interstitialAd = null
                            onBackPressedDispatcher.onBackPressed()
                            Log.e("TAG", "The ad failed to show. : " + adError.message)

                        }

                        override fun onAdShowedFullScreenContent() {
                            CryptoTracker.logAdImpressionEvent(activity)
                            Log.e("TAG", "The ad was shown.")

                        }
                    }
                }
            })
    }
    /**
     * Raises and saves the persisted counter first. Example with a threshold of 3: a stored 1
     * becomes 2, and the screen closes straight away. A stored 2 becomes 3, and a loaded ad is
     * shown and the counter cleared. If no ad is loaded, the counter stays at 3 and the screen
     * closes.
     */
    private fun showFullScreenAd(activity: Activity = this) {
        interstitialAdsCount = CryptoTrackerPrefManager.getInstance(this@FavActivity).getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount ${interstitialAdsCount}" )
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ ${interstitialAdsCount}" )
        CryptoTrackerPrefManager.getInstance(this@FavActivity).setFullScreenAdsCount(interstitialAdsCount,"interstitialAdCount")
        if(interstitialAdsCount < Utility.interstitialAdsLoadCount){
            // Below the threshold the screen closes without any ad.
            onBackPressedDispatcher.onBackPressed()
            return
        }
        if (interstitialAd != null) {
            CryptoTracker.logAdTryShowing(this@FavActivity)
            interstitialAd?.show(activity)
            // The counter is cleared right after show() is called, before the ad is dismissed. The
            // callback set in loadInterstitialAds then closes the screen.
            CryptoTrackerPrefManager.getInstance(this@FavActivity).clearFullScreenAdsCount("interstitialAdCount")
        }
        else {
            // Reaching the threshold without a loaded ad still closes the screen. The count stays
            // raised, so the next loadInterstitialAds can request an ad.
            onBackPressedDispatcher.onBackPressed()
        }
    }
}
