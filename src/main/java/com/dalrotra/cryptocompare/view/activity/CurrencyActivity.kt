/*
 * Shows a searchable, pull-to-refresh list of currencies fetched over HTTP, lets the user pick one
 * as the stored display currency, and can put an interstitial ad in front of leaving the screen.
 * onCreate binds the layout and header, then declaration wires search filtering, starts the first
 * fetch on an IO coroutine and sets up the banner. callOnCurrencyApiList blocks on a background
 * thread, parses the JSON into currencyList, marks the saved currency and hands the list to
 * setCryptoAdapter on the main thread. Ads are switched by string flags equal to "1" in
 * CryptoTrackerPrefManager. loadInterstitialAds, called on each resume, and showFullScreenAd share
 * interstitialAd and a persisted counter that decides when an ad is requested and when it is
 * shown.
 */
package com.dalrotra.cryptocompare.view.activity

import android.app.Activity
import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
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
import com.dalrotra.cryptocompare.adapter.CurrencyAdapter
import com.dalrotra.cryptocompare.databinding.ActivityCurrencyBinding
import com.dalrotra.cryptocompare.nativeAd.AdmobNativeAdAdapter
import com.dalrotra.cryptocompare.networkApi.NetworkRestClient
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.isNetworkAvailable
import com.dalrotra.cryptocompare.utils.toastInfo
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.responseBean.CryptoCurrencyModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements CoinsClickListener so the adapter reports row taps back through onCurrencySelect.
 */
class CurrencyActivity : AppCompatActivity(),CurrencyAdapter.CoinsClickListener {

    private lateinit var binding: ActivityCurrencyBinding
    private var currencyAdapter: CurrencyAdapter? = null
    /**
     * Replaced by a new list on every successful parse, not cleared, so each adapter keeps the
     * list instance it was built with.
     */
    private var currencyList = mutableListOf<CryptoCurrencyModel>()
    private val TAG: String = "CurrencyActivity"
    private var adView: AdView? = null
    /**
     * Read from the "interstitialAd" preference in initBannerAds, where "1" means enabled.
     */
    private var isInterstitialAds: String? = "0"
    private var isBannerAds: String? = "0"
    /**
     * Set by the load callback and nulled after the ad is dismissed, fails to show, or fails to
     * load; non-null means a loaded ad is ready to show.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Re-read from the "interstitialAd" preference on every onResume; onBackPressed compares it
     * with "1".
     */
    private var isShowInterstitialAds: String? = null
    /**
     * Working copy of the persisted "interstitialAdCount" value; it is re-read from preferences
     * before each use.
     */
    private var interstitialAdsCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCurrencyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        setHeader()
        declaration()
    }

    private fun declaration() {
        // Filtering runs on every keystroke through the adapter's Filter; returning false leaves
        // SearchView's default handling in place.
        binding.idSearchCoin.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                currencyAdapter?.filter?.filter(newText)
                return false
            }
        })

        // OkHttp's execute() blocks, so the fetch must run off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            callOnCurrencyApiList()
        }

        binding.idSwipeCoinTracker.setOnRefreshListener {
            // Clears the query without submitting it, so an old filter does not hide part of the
            // refreshed list.
            binding.idSearchCoin.setQuery("", false)
            CoroutineScope(Dispatchers.IO).launch {
                callOnCurrencyApiList()
            }
        }
        initBannerAds()
    }


    override fun onResume() {
        super.onResume()
        adView?.resume()
        loadInterstitialAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    private fun initBannerAds() {
        // A null preference, or any value other than "1", hides the banner container.
        isBannerAds = CryptoTrackerPrefManager.getInstance(this).getStringPref("bannerAd")
        isInterstitialAds = CryptoTrackerPrefManager.getInstance(this).getStringPref("interstitialAd")
        if (isBannerAds == "1") {
            adView = Utility.setAdaptiveBannerAd(binding.adViewContainer, this@CurrencyActivity)
        } else {
            binding.adViewContainer.gone()
        }

        // When banners are off, adView stays null and no listener is attached; otherwise the
        // container is hidden on a failed load and shown on success.
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                binding.adViewContainer.gone()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                binding.adViewContainer.visible()
            }
        }
    }


    private fun setHeader() {
        binding.header.tvCName.text = getString(R.string.default_currency)
        binding.header.ivBack.visibility = View.VISIBLE
        // The icon is hidden, so its image and empty click listener have no visible effect.
        binding.header.ivIcon.visibility = View.GONE
        binding.header.ivIcon.setImageResource(R.mipmap.ic_heart_fill)
        binding.header.ivIcon.setOnClickListener {
        }

        binding.header.ivBack.setOnClickListener {
            // The back arrow goes through the same counter and ad path as the system back, but
            // without checking the interstitial flag.
            showFullScreenAd()

        }
    }

    /**
     * Must be called off the main thread; every UI change inside is posted through runOnUiThread
     * or a Main coroutine.
     */
    fun callOnCurrencyApiList() {
        // When offline, shows a toast and stops the spinner without making any request.
        if (!isNetworkAvailable()) {
            //no internet
            CoroutineScope(Dispatchers.Main).launch {
                toastInfo(getString(R.string.check_connection))
                binding.idSwipeCoinTracker.isRefreshing = false
            }
            return
        }
        runOnUiThread { binding.idSwipeCoinTracker.isRefreshing = true }
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(NetworkRestClient.hostUrl("https://api.coin-stats.com/v2/currencies"))
            .build()
        val response: Response = client.newCall(request).execute()
        if (response.isSuccessful) {
            runOnUiThread { binding.idSwipeCoinTracker.isRefreshing = false }
            val result = response.body?.string()
            try {
                // Expects a top-level object whose values are objects with name, imageUrl, symbol
                // and rate, e.g. {"a":{"name":"N","imageUrl":"u","symbol":"s","rate":"2"}}; a
                // missing field throws JSONException, which is caught below, and the adapter is
                // left unchanged.
                val jsonObject = JSONObject(result!!)
                // The list order follows the key order of the parsed object.
                val iterator: Iterator<String> = jsonObject.keys()
                currencyList = ArrayList()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val jsonD = jsonObject.get(key) as JSONObject
                    val model = CryptoCurrencyModel()
                    model.name = jsonD.getString("name")
                    model.imageUrl = jsonD.getString("imageUrl")
                    model.symbol = jsonD.getString("symbol")
                    model.rate = jsonD.getString("rate")
                    currencyList.add(model)
                }
                // An empty response sets no adapter, so the rows on screen stay as they were.
                if (currencyList.size > 0) {
                    val currency =
                        CryptoTrackerPrefManager.getInstance(this).getStringPref("currency")
                    if (currency != null && currency.isNotEmpty()) {
                        currencyList.forEach {
                            // Only a row whose name exactly equals the saved "currency" is marked;
                            // every other row is set to false. With no saved value, the flags keep
                            // the model's default.
                            it.isSelected = !it.name.isNullOrEmpty() && it.name == currency
                        }
                    }
                    // The adapter must be built and attached on the main thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        setCryptoAdapter(currencyList)
                    }
                }

            } catch (e: JSONException) {
                runOnUiThread { binding.idSwipeCoinTracker.isRefreshing = false }
                e.printStackTrace()
            }
        } else {
            runOnUiThread { binding.idSwipeCoinTracker.isRefreshing = false }
            response.close()
        }
    }


    private fun setCryptoAdapter(currencyDataList: MutableList<CryptoCurrencyModel>) {
        // A new adapter is made on every fetch, so any filter state from before the refresh is
        // dropped.
        currencyAdapter = CurrencyAdapter(this, currencyDataList, this)
        val ads =
            CryptoTrackerPrefManager.getInstance(this@CurrencyActivity).getStringPref("nativeAd")
        binding.idRvScreen.adapter = currencyAdapter
        // With native ads on, the wrapping adapter replaces the plain one on the RecyclerView and
        // inserts an ad every Utility.getNativeAdsLoadCount() items; search still filters through
        // currencyAdapter.
        if (ads == "1") {
            //ad
            val mAdAdapter = AdmobNativeAdAdapter.Builder.with(
                getString(R.string.nativeId), currencyAdapter!!, "small"
            )
                .adItemInterval(Utility.getNativeAdsLoadCount())
                .build()
            binding.idRvScreen.adapter = mAdAdapter
        }
    }

    /**
     * Stores the tapped row's name, symbol and rate under three keys; rows with an empty name are
     * ignored, and the list's isSelected flags are not changed here.
     */
    override fun onCurrencySelect(data: MutableList<CryptoCurrencyModel>, position: Int) {
        val model = data[position]
        if (!model.name.isNullOrEmpty()) {
            CryptoTrackerPrefManager.getInstance(this).saveStringPref("currency", model.name)
            CryptoTrackerPrefManager.getInstance(this).saveStringPref("currencySymbol", model.symbol)
            CryptoTrackerPrefManager.getInstance(this).saveStringPref("currencyRate", model.rate)
        }
    }

    override fun onBackPressed() {
        // When the flag is "1", leaving is passed to showFullScreenAd, which either shows an ad
        // (the exit then happens on dismissal) or dispatches back at once.
        if (this.isShowInterstitialAds == "1") {
            showFullScreenAd(this@CurrencyActivity)
        } else {
            super.onBackPressed()
            Log.e(TAG, "onBackPressed")
        }
    }

    private fun loadInterstitialAds(activity: Activity = this) {
        this.isShowInterstitialAds = CryptoTrackerPrefManager.getInstance(activity)
            .getStringPref("interstitialAd")
        if (this.isShowInterstitialAds == "1") {
            // Only one ad is held at a time; a new load starts only after the previous one has
            // been cleared.
            if (interstitialAd == null) {
                interstitialAdsCount =
                    CryptoTrackerPrefManager.getInstance(activity)
                        .getFullScreenAdsCount("interstitialAdCount")
                // Loads only once the stored count has already reached the threshold, so the ad is
                // ready before the exit that shows it. For example, with a threshold of 3 and a
                // count of 2, no ad loads; the next exit raises the count to 3 and leaves plainly;
                // on the next resume the ad loads; the exit after that reaches 4 and shows it.
                if (interstitialAdsCount >= Utility.getInterstitialAdsLoadCount()) {
                    CryptoTracker.logAdRequestedEvent(activity)
                    var adRequest = AdRequest.Builder().build()
                    InterstitialAd.load(activity, activity.getString(R.string.interstialId), adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(interstitialAds: InterstitialAd) {
                                interstitialAd = interstitialAds
                                CryptoTracker.logAdLoadedEvent(activity)
                                Log.e(ContentValues.TAG, "onAdLoaded")

                                interstitialAd!!.fullScreenContentCallback =
                                    object : FullScreenContentCallback() {
                                        override fun onAdDismissedFullScreenContent() {
                                            // The screen closes only after the user dismisses the
                                            // ad; the field is then cleared so the next resume can
                                            // load a fresh ad.
                                            onBackPressedDispatcher.onBackPressed()
                                            interstitialAd = null
                                        }

                                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                            CryptoTracker.logAdShowErrorEvent(
                                                activity,
                                                adError.message
                                            )
                                            // Even when the ad cannot be shown, the screen still
                                            // closes.
                                            interstitialAd = null
                                            onBackPressedDispatcher.onBackPressed()
                                            Log.e(
                                                "TAG",
                                                "The ad failed to show. : " + adError.message
                                            )
                                        }

                                        override fun onAdShowedFullScreenContent() {
                                            CryptoTracker.logAdImpressionEvent(activity)
                                            Log.e("TAG", "The ad was shown.")
                                        }
                                    }
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                CryptoTracker.logAdErrorEvent(activity)
                                // After a failed load, interstitialAd stays null, so the next exit
                                // leaves without an ad.
                                interstitialAd = null
                                val error = String.format(
                                    "domain: %s, code: %d, message: %s",
                                    loadAdError.domain,
                                    loadAdError.code,
                                    loadAdError.message
                                )
                                Log.e(ContentValues.TAG, error)
                            }
                        }
                    )
                }
            }
        }
    }

    private fun showFullScreenAd(activity: Activity = this) {
        // The count is incremented and saved on every exit attempt, whether or not an ad is then
        // shown.
        interstitialAdsCount =
            CryptoTrackerPrefManager.getInstance(this).getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount $interstitialAdsCount")
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ $interstitialAdsCount")

        CryptoTrackerPrefManager.getInstance(this)
            .setFullScreenAdsCount(interstitialAdsCount, "interstitialAdCount")

        if (interstitialAdsCount >= Utility.getInterstitialAdsLoadCount()) {
            if (interstitialAd != null) {
                CryptoTracker.logAdTryShowing(this)
                interstitialAd!!.show(activity)
                // The counter is cleared only when an ad is actually shown.
                CryptoTrackerPrefManager.getInstance(this).clearFullScreenAdsCount("interstitialAdCount")
            } else {
                // The threshold is reached but no ad is loaded yet, so the screen closes and the
                // count keeps rising until an ad is available.
                onBackPressedDispatcher.onBackPressed()
            }
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

}
