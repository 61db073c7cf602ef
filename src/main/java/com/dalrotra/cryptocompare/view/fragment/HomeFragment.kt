/*
 * Shows a searchable, pull-to-refresh list of coins fetched through ScreenerViewModel, marks coins
 * found in a stored favourites list, and opens a details screen when a coin is tapped.
 * onCreateView sets up the header and listeners, and onResume fetches the list only while nothing
 * is shown. A successful fetch passes the coins through favCoinList and then into
 * setCryptoAdapter, which may wrap the list adapter with native ads. A tap stores selectedCoinData
 * and raises a persisted tap counter. Once the counter reaches Utility.interstitialAdsLoadCount,
 * an interstitial ad preloaded in onResume is shown, and navigateToNext runs from the ad callbacks
 * instead of directly.
 */
package com.dalrotra.cryptocompare.view.fragment

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.adapter.CoinListingAdapter
import com.dalrotra.cryptocompare.core.HttpStatus
import com.dalrotra.cryptocompare.core.Resource
import com.dalrotra.cryptocompare.databinding.FragmentHomeBinding
import com.dalrotra.cryptocompare.nativeAd.AdmobNativeAdAdapter
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.isNetworkAvailable
import com.dalrotra.cryptocompare.utils.startActivityCustom
import com.dalrotra.cryptocompare.utils.toastInfo
import com.dalrotra.cryptocompare.view.activity.CoinDetailsActivity
import com.dalrotra.cryptocompare.view.activity.CurrencyActivity
import com.dalrotra.cryptocompare.view.activity.FavActivity
import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel
import com.dalrotra.cryptocompare.view.viewModels.ScreenerViewModel

class HomeFragment : Fragment(), CoinListingAdapter.CoinsClickListener {
    /**
     * Assigned in onCreateView, so any access before the view is created throws.
     */
    private lateinit var binding: FragmentHomeBinding
    private var coinListAdapter: CoinListingAdapter? = null
    private var selectedCoinData: CoinListResModel.CoinDataModel? = null
    /**
     * Reset on every onFav call, then set true when the tapped coin's name is already in the
     * stored list.
     */
    private  var isAlreadyAdd : Boolean?= false
    private var isInterstitialAds = ""
    /**
     * Local copy of the counter persisted under "interstitialAdCount". It is re-read from
     * preferences before each use.
     */
    private var interstitialAdsCount = -1

    private val TAG = "HomeFragment"
    private var isBannerAds: String? = null
    /**
     * Non-null only between a successful load and the moment the ad is dismissed or fails to show.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this).
     */
    private val screenerViewModel: ScreenerViewModel by lazy {
        ViewModelProvider(this)[ScreenerViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentHomeBinding.inflate(inflater, container, false)

        setHeader()

        declaration()

        return binding.root
    }

    private fun declaration() {


        // Filtering runs on every text change. Returning false leaves submit and change handling
        // to the SearchView defaults.
        binding.idSearchCoin.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                coinListAdapter?.filter?.filter(newText)
                return false
            }
        })

        // Clears the search text without submitting it, then reloads the list.
        binding.idSwipeCoinTracker.setOnRefreshListener {
            binding.idSearchCoin.setQuery("", false)
            callOnCoinsApiList()
        }

    }

    override fun onResume() {
        super.onResume()

        loadInterstitialAds(activity = requireActivity())
        // Load the list only when nothing is shown yet
        if (coinListAdapter == null || coinListAdapter!!.itemCount == 0) {
            callOnCoinsApiList()
        }

    }

    private fun setHeader() {

        binding.header.tvCName.text = getString(R.string.home)
        binding.header.ivBack.visibility = View.VISIBLE
        binding.header.ivBack.setImageResource(R.mipmap.ic_menu)
        binding.header.ivIcon.visibility = View.VISIBLE
        binding.header.ivIcon.setImageResource(R.mipmap.ic_heart_fill)
        binding.header.ivIcon.setOnClickListener {
                startActivityCustom(
                    requireActivity(),
                    Intent(requireActivity(), FavActivity::class.java)
                )

        }
        binding.header.ivBack.setOnClickListener {
                startActivityCustom(
                    requireActivity(),
                    Intent(requireActivity(), CurrencyActivity::class.java)
                )
        }

    }

    private fun callOnCoinsApiList() {
        // When offline, the method toasts, stops the refresh spinner and returns without observing
        // anything, so the current list stays on screen.
        if (!isNetworkAvailable(requireActivity())) {
            toastInfo(requireActivity(), getString(R.string.check_connection))
            binding.idSwipeCoinTracker.isRefreshing = false
            return
        }


        // Each call observes a freshly returned LiveData. viewLifecycleOwner stops delivery once
        // the fragment's view is destroyed.
        screenerViewModel.coinsListingApi(
           requireActivity()
        ).observe(viewLifecycleOwner) {
            when (it.status) {
                HttpStatus.LOADING -> {
                    binding.idSwipeCoinTracker.isRefreshing = true
                }

                HttpStatus.SUCCESS -> {
                    binding.idSwipeCoinTracker.isRefreshing = false
                    Utility.hideProgressDialog()

                    // A null or empty coin list leaves the previous adapter and rows unchanged.
                    it.data?.let { coinApi ->

                        if (coinApi.coinsList != null && coinApi.coinsList!!.size > 0) {
                            setCryptoAdapter(favCoinList(coinApi.coinsList!!))
                        }
                    }
                }

                // Errors only stop the spinner and get logged; the existing list is kept.
                HttpStatus.ERROR, HttpStatus.NETWORK_ERROR -> {
                    Utility.hideProgressDialog()
                    binding.idSwipeCoinTracker.isRefreshing = false
                    Log.e(TAG, "CoinsApi ERROR: " + it.message)
                }

                else -> {

                }

            }
        }

    }

    private fun setCryptoAdapter(coinDataList: MutableList<CoinListResModel.CoinDataModel>) {


        // Every successful load builds a new adapter. The search listener and the itemCount check
        // in onResume therefore act on the latest data.
        coinListAdapter = CoinListingAdapter(requireActivity(), coinDataList, this)
        val isNativeAds = CryptoTrackerPrefManager.getInstance(requireActivity()).getStringPref("nativeAd")
        binding.idRvScreen.adapter = coinListAdapter

        // When the "nativeAd" pref is "1", the coin adapter is wrapped so ads appear every
        // Utility.nativeAdsLoadCount items. coinListAdapter still points at the coin adapter
        // itself, so filtering applies to coin rows only.
        if (isNativeAds == "1") {
            val adapter: RecyclerView.Adapter<*> =
                AdmobNativeAdAdapter.Builder.with(getString(R.string.nativeId), coinListAdapter!!, "small")
                    .adItemInterval(Utility.nativeAdsLoadCount).build()

            binding.idRvScreen.adapter = adapter
        }

    }

    // ###########-????-------------------------------------------COIN LIST LISTENER-------------------------------------------??????########################################

    override fun onCoinDetails(data: MutableList<CoinListResModel.CoinDataModel>, position: Int) {
        // The coin is stored in a field because navigation may happen later, in an ad callback,
        // which reads selectedCoinData.
        data[position].also { coinData ->
            selectedCoinData = coinData
            showFullScreenAd(requireActivity())
        }

    }


    /**
     * currentCoin.isFav is read as the wanted state. Example: stored [BTC], then ETH tapped with
     * isFav true gives [BTC, ETH], and BTC tapped with isFav false gives [ETH].
     */
    override fun onFav(coinDataList: MutableList<CoinListResModel.CoinDataModel>, position: Int) {
        val currentCoin = coinDataList[position]
        val isFav = currentCoin.isFav
        isAlreadyAdd = false
        var favUpcomingList = CryptoTrackerPrefManager.getInstance(requireActivity()).getFavUpcomingList("favUpcoming")
        // A missing or empty stored list is replaced by a new list, so the add below has something
        // to append to.
        if (favUpcomingList == null || favUpcomingList.size == 0) {
            favUpcomingList = ArrayList()
        }
        // Coins are matched by name only; stored entries with a null or empty name never match.
        if (favUpcomingList.size > 0) {
            for (coinData in favUpcomingList) {

                if (!coinData.name.isNullOrEmpty() && coinData.name!!.isNotEmpty()) {
                    if (currentCoin.name == coinData.name) {
                        isAlreadyAdd = true
                    }
                }
            }

            // Adding happens only for a coin that is not yet stored and has isFav true. Every
            // other case, including an already stored coin, removes all entries with that name.
            if (!isAlreadyAdd!! && isFav) {
                favUpcomingList.add(currentCoin)
            } else {

                favUpcomingList.removeIf { it.name == currentCoin.name }
            }

        } else {

            if (isFav) {
                favUpcomingList.add(currentCoin)
            }
        }

        // The list is saved under "favUpcoming" in both branches. An empty result is saved as a
        // new empty list.
        if (favUpcomingList.size > 0) {
            CryptoTrackerPrefManager.getInstance(requireActivity()).saveFavUpcomingList("favUpcoming", favUpcomingList)
        } else {
            CryptoTrackerPrefManager.getInstance(requireActivity()).saveFavUpcomingList("favUpcoming", ArrayList())
        }


    }

    // ###########-????-------------------------------------------ALREADY FAV COIN MAKE HEART RED-------------------------------------------??????########################################
    private fun favCoinList(coinDataList: MutableList<CoinListResModel.CoinDataModel>): MutableList<CoinListResModel.CoinDataModel> {
        // Mutates the given list in place and returns it. isFav is only ever set to true here, so
        // coins without a matching stored name keep the flag they arrived with.
        val favUpcomingList = CryptoTrackerPrefManager.getInstance(requireActivity()).getFavUpcomingList("favUpcoming")
        if (favUpcomingList != null && favUpcomingList.size > 0) {
            for (coinData in coinDataList) {
                for (favCoinData in favUpcomingList) {

                    if (!coinData.name.isNullOrEmpty() && coinData.name!!.isNotEmpty()) {
                        if (coinData.name == favCoinData.name) {
                            coinData.isFav = true
                        }
                    }
                }
            }
        }
        return coinDataList
    }

    // ###########-????-------------------------------------------FULLSCREEN ADS METHOD-------------------------------------------??????########################################



    private fun showFullScreenAd(activity: Activity) {
        // The counter is persisted before deciding, so taps add up across visits. Example with a
        // threshold of 3: a stored 2 becomes 3, and the ad shows if one is loaded.
        interstitialAdsCount = CryptoTrackerPrefManager.getInstance(requireActivity()).getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount " + interstitialAdsCount)
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ " + interstitialAdsCount)
        CryptoTrackerPrefManager.getInstance(requireActivity()).setFullScreenAdsCount(interstitialAdsCount, "interstitialAdCount")
        if (interstitialAdsCount >= Utility.interstitialAdsLoadCount) {

            // The counter is cleared only when an ad is actually shown. If no ad is loaded yet,
            // the counter stays at or above the threshold, so the next onResume requests one.
            if (interstitialAd != null) {
                interstitialAd!!.show(activity)
                CryptoTrackerPrefManager.getInstance(requireActivity()).clearFullScreenAdsCount("interstitialAdCount")
            } else {
                // Without a loaded ad, navigation happens right away so the tap is never lost.
                navigateToNext()
            }
        } else {
            navigateToNext()
        }
    }


    // ###########-????-------------------------------------------LOAD INTERSTITIAL ADS METHOD-------------------------------------------??????########################################

    private fun loadInterstitialAds(activity: Activity) {
        // An ad is requested only when the "interstitialAd" pref is "1" and the counter has
        // reached the threshold, that is, only when the next tap would show it.
        if (CryptoTrackerPrefManager.getInstance(activity).getStringPref("interstitialAd") != "1") {
            return
        }
        interstitialAdsCount =
            CryptoTrackerPrefManager.getInstance(activity).getFullScreenAdsCount("interstitialAdCount")
        if (interstitialAdsCount < Utility.interstitialAdsLoadCount) {
            return
        }

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(activity, activity.getString(R.string.interstialId), adRequest,
            object : InterstitialAdLoadCallback() {
                // The loaded ad is kept in the field, and its callbacks handle navigation after
                // showing.
                override fun onAdLoaded(interstitialAds: InterstitialAd) {
                    interstitialAd = interstitialAds

                    Log.e(ContentValues.TAG, "onAdLoaded")
                    interstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        // Navigates first, then drops the reference so the same ad is not shown
                        // twice.
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.

                            navigateToNext()
                            interstitialAd = null
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            interstitialAd = null
                            // force the navigation
                            navigateToNext()
                            Log.e("TAG", "The ad failed to show. : " + adError.message)
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.e("TAG", "The ad was shown.")
                        }
                    }
                }

                // Clearing the field makes showFullScreenAd fall back to direct navigation.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                    interstitialAd = null



                    // Formats the error domain, numeric code and message into one log line.
                    val error =  String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.domain, loadAdError.code, loadAdError.message
                    )
                    Log.e(ContentValues.TAG, error)
                }
            })
    }

    ///####################################---------------------NAVIGATION---------------------##################################

    fun navigateToNext() {
        // Opens the details screen with the last tapped coin as the "coin_data" extra.
        startActivityCustom(
            requireActivity(),
            Intent(requireActivity(), CoinDetailsActivity::class.java).putExtra("coin_data", selectedCoinData)
        )


    }

}
