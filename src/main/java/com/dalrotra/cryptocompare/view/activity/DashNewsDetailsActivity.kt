/*
 * Shows one news item received through an intent extra, lets the user open its link in a browser,
 * and shows banner and interstitial ads controlled by stored preference flags. onCreate inflates
 * the binding, then declaration reads the model, fills the views and sets up the banner through
 * initBannerAds, and setHeader wires the back icon. Every onResume calls loadInterstitialAds,
 * which asks for an interstitial only when its flag is "1", none is already held and the persisted
 * exit counter has reached Utility.interstitialAdsLoadCount. Leaving goes through
 * showFullScreenAd, which bumps that counter and either shows the held ad or navigates back.
 */
package com.dalrotra.cryptocompare.view.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.databinding.ActivityDashNewsDetailsBinding
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.invisible
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.model.NewsResModel

class DashNewsDetailsActivity : AppCompatActivity() {

    private val TAG = "DashNewsDetailsActivity"
    private lateinit var binding: ActivityDashNewsDetailsBinding
    private var adView: AdView? = null
    /**
     * Filled by initBannerAds from the same "interstitialAd" preference that loadInterstitialAds
     * stores in isShowInterstitialAds; only the latter drives decisions here.
     */
    private var isInterstitialAds: String? = ""
    private var isBannerAds: String? = null
    private var isShowInterstitialAds: String? = null
    /**
     * Holds a loaded ad until it is used; it is set back to null after dismissal, a failed show or
     * a failed load, so the next onResume can request another.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Local copy of the persisted "interstitialAdCount" value; it is reread from preferences
     * before each use rather than trusted between calls.
     */
    private var interstitialAdsCount = 0
    /**
     * Assigned only in declaration; reading it before that throws an uninitialized-property
     * exception.
     */
    private lateinit var businessNewsModel: NewsResModel.NewsDataModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashNewsDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        // Must run after setContentView because declaration writes into the bound views.
        declaration()
        setHeader()
    }

    private fun setHeader() {
        binding.header.tvCName.text = this.getString(R.string.news_details)
        binding.header.ivBack.visibility = View.VISIBLE
        binding.header.ivBack.setOnClickListener{
            showFullScreenAd()
        }

    }

    /**
     * On API 33 and above the typed getSerializableExtra is used, below it the untyped one plus a
     * cast; in both branches a missing "dash_news_data" extra throws instead of leaving the model
     * empty.
     */
    private fun declaration() {
        // get intent data
        when {
            intent != null -> {
                businessNewsModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.getSerializableExtra(
                        "dash_news_data",
                        NewsResModel.NewsDataModel::class.java
                    )!!
                } else {
                    intent.getSerializableExtra("dash_news_data") as NewsResModel.NewsDataModel
                }
            }
        }
        Log.e(TAG, " Business Data : ${Gson().toJson(businessNewsModel)}")

        businessNewsModel.run {
            binding.idTvTitle.text = this.headline
            // The description is treated as HTML markup, so tags in it are rendered rather than
            // shown as text.
            binding.idTvDesc.text = Html.fromHtml(this.descriptionData, Html.FROM_HTML_MODE_LEGACY)
            // photo
            if (this.relatedImageBig != null && this.relatedImageBig?.isNotEmpty() == true) {
                Glide.with(this@DashNewsDetailsActivity).load(this.relatedImageBig).into(binding.ivNews)
                binding.idLLPhotos.visible()
            } else {
                binding.idLLPhotos.gone()
            }
            // Source
            if (this.newsProviderName != null && this.newsProviderName?.isNotEmpty() == true) {
                // With no provider name the author view keeps whatever text the layout gives it.
                binding.idTvAuthor.text = "Source : ${this.newsProviderName}"
            }
            // Created Date
            if (this.date != null && this.date?.isNotEmpty() == true) {
                val createDate = this.date
                // The trimmed date is passed through Utility.convertParseDate; if that yields null
                // or an empty string, the raw date string is displayed instead of the relative
                // text from getTimesAgoDate.
                val parseDate =
                    Utility.convertParseDate(createDate?.trim(), "yyyy-MM-dd HH:mm:ss", "yyyy-M-dd HH:mm:ss")
                val timesAgo: String?
                if (parseDate != null && parseDate.isNotEmpty()) {
                    timesAgo = Utility.getTimesAgoDate(parseDate).toString()
                } else {
                    timesAgo = createDate
                }
                Log.e(TAG, "timesAgo : $timesAgo")
                binding.idTvDate.text = timesAgo
                binding.idLLTime.visible()
            } else {
                // invisible rather than gone, so the row keeps its space in the layout.
                binding.idLLTime.invisible()
            }
            // An empty link makes the tap do nothing.
            binding.idBtnReadMore.setOnClickListener{
                if (this.newsLink!!.isNotEmpty()) {
                    navigateToNext()
                }
            }
        }
        initBannerAds()
    }

    /**
     * adView is created only when the "bannerAd" preference equals "1"; otherwise it stays null,
     * so the listener below and the lifecycle calls are skipped through the safe calls.
     */
    private fun initBannerAds() {
        isBannerAds =
            CryptoTrackerPrefManager.getInstance(this).getStringPref("bannerAd")
        isInterstitialAds =
            CryptoTrackerPrefManager.getInstance(this).getStringPref("interstitialAd")

        if (isBannerAds == "1") {
            adView = Utility.setAdaptiveBannerAd(binding.adViewContainer, this)
        } else {
            binding.adViewContainer.gone()
        }
        // Container visibility follows the load result: hidden on failure, shown once an ad
        // arrives.
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError)
                binding.adViewContainer.gone()
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded()
                binding.adViewContainer.visible()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume; repeated calls return early while an ad is already held.
        loadInterstitialAds(this)
        adView?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner follows the activity lifecycle through resume, pause and destroy.
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }


    private fun navigateToNext() {
        businessNewsModel.apply {
            Log.e(TAG, "url : $newsLink")
            var url = newsLink
            if (!url!!.startsWith("http")) {
                url = "http://$url"
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }


    //------------------------------------------Interstitial Ads----------------------------------------------------------
    override fun onBackPressed() {
        // The flag checked here is the one read by the last loadInterstitialAds call, so it stays
        // null until the first onResume.
        when {
            isShowInterstitialAds == "1" -> {
                showFullScreenAd(this)
            }
            else -> {
                super.onBackPressed()
                Log.e(TAG, "onBackPressed")
            }
        }
    }

    /**
     * The checks run in a fixed order: flag enabled, no ad already held, counter at the threshold.
     * Only then is a request made, so a load costs nothing while the user has not yet left the
     * screen enough times.
     */
    private fun loadInterstitialAds(activity: Activity = this) {
        // Make a request for a interstitial ad
        isShowInterstitialAds =
            CryptoTrackerPrefManager.getInstance(activity).getStringPref("interstitialAd")
        when {
            isShowInterstitialAds != "1" -> {
                return
            }
        }
        when {
            interstitialAd != null -> {
                return
            }
        }
        interstitialAdsCount =
            CryptoTrackerPrefManager.getInstance(activity).getFullScreenAdsCount("interstitialAdCount")

        when {
            // With a threshold of 3, a stored count of 2 returns here without a request, while 3
            // or more requests an ad.
            interstitialAdsCount < Utility.interstitialAdsLoadCount -> {
                return
            }
        }

        CryptoTracker.logAdRequestedEvent(activity)
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            activity,
            activity.getString(R.string.interstialId),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAds: InterstitialAd) {
                    interstitialAd = interstitialAds;
                    CryptoTracker.logAdLoadedEvent(activity)
                    Log.e("ContentValues", "onAdLoaded")
                    // These callbacks finish the exit that showFullScreenAd deferred: back
                    // navigation happens once the ad closes or fails to show.
                    interstitialAd!!.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                onBackPressedDispatcher.onBackPressed()
                                interstitialAd = null
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when fullscreen content failed to show.
                                CryptoTracker.logAdShowErrorEvent(activity, adError.message)
                                interstitialAd = null;
                                onBackPressedDispatcher.onBackPressed()
                                Log.e("TAG", "The ad failed to show. : ${adError.message}")
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                CryptoTracker.logAdImpressionEvent(activity)
                                Log.e("TAG", "The ad was shown.")
                            }
                        }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    CryptoTracker.logAdErrorEvent(activity)
                    // Clearing the reference lets the next onResume try again.
                    interstitialAd = null
                    val error = String.format(
                        "domain: %s, code: %d, message: %s",
                        adError.domain,
                        adError.code,
                        adError.message
                    )
                    Log.e("ContentValues", error)
                }
            })
    }

    /**
     * Each exit reads the stored count, adds one and saves it before deciding. With a stored count
     * of 2 and a threshold of 3, the new count 3 meets the threshold: a held ad is shown and back
     * navigation waits for its callbacks. Without an ad it navigates back at once and keeps the
     * count at 3, so the next exit also qualifies.
     */
    private fun showFullScreenAd(activity: Activity = this) {
        interstitialAdsCount =
            CryptoTrackerPrefManager.getInstance(this).getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount $interstitialAdsCount")
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ " + interstitialAdsCount)
        CryptoTrackerPrefManager.getInstance(this).setFullScreenAdsCount(
            interstitialAdsCount,
            "interstitialAdCount"
        )

        when {
            interstitialAdsCount >= Utility.interstitialAdsLoadCount -> {
                when {
                    interstitialAd != null -> {
                        CryptoTracker.logAdTryShowing(this)
                        interstitialAd!!.show(activity)
                        // The counter is reset right after show is called, before the ad is
                        // dismissed, so the next cycle starts counting from zero.
                        CryptoTrackerPrefManager.getInstance(this).clearFullScreenAdsCount("interstitialAdCount")
                    }
                    else -> {
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
            else -> {
                onBackPressedDispatcher.onBackPressed()
            }
        }

    }

    //------------------------------------------Interstitial Ads-----------------------------------------------

}
