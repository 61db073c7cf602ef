/*
 * Collects a feedback text, sends it through CommonViewModel and closes the screen when the server
 * reports success. A banner is shown at the bottom when the "bannerAd" preference is "1". Leaving
 * the screen goes through an interstitial gate: each exit through showFullScreenAd bumps a
 * persisted "interstitialAdCount". Once that count reaches Utility.getInterstitialAdsLoadCount(),
 * onResume preloads an ad, and the next exit shows it before going back. Every path ends in the
 * back dispatcher: the ad's dismiss or show-failure callbacks, or a direct call when no ad is due.
 */
package com.dalrotra.cryptocompare.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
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
import com.dalrotra.cryptocompare.core.HttpStatus
import com.dalrotra.cryptocompare.databinding.ActivityFeedbackBinding
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.isNetworkAvailable
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.viewModels.CommonViewModel

class FeedbackActivity : AppCompatActivity() {

    private val TAG = "FeedbackActivity"
    private lateinit var binding: ActivityFeedbackBinding
    /**
     * Created on first use and scoped to this activity, so it survives configuration changes.
     */
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }
    private lateinit var isBannerAds: String
    private lateinit var isInterstitialAds: String
    /**
     * Stays null until the first onResume fills it from prefs. Only the value "1" sends system
     * back presses through showFullScreenAd.
     */
    private var isShowInterstitialAds: String?=null
    private var adView: AdView? = null
    /**
     * Holds at most one preloaded ad. loadInterstitialAds skips loading while it is non-null. The
     * full-screen callbacks null it after dismissal or a show failure, so a later onResume can
     * load a fresh one.
     */
    var interstitialAd: InterstitialAd?= null
    /**
     * Local copy of the persisted "interstitialAdCount", re-read from prefs before each use.
     */
    private var interstitialAdsCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        setHeader()
        declaration()
    }

    private fun declaration() {
        binding.btnSubmit.setOnClickListener { //ApiCall
            callSendFeedbackApi()
        }
        initBannerAds()
    }


    private fun setHeader() {
        binding.header.tvCName.text = getString(R.string.feedback_title)
        binding.header.ivBack.visibility = View.VISIBLE
        // The header arrow calls showFullScreenAd directly, skipping the preference check in
        // onBackPressed. With interstitials off it still bumps the stored count, then goes back
        // because no ad is ever loaded.
        binding.header.ivBack.setOnClickListener {
            showFullScreenAd()
        }
    }


    @SuppressLint("LongLogTag")
    private fun callSendFeedbackApi() {
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show()
            return
        }
        val feedback: String = binding.etFeedback.text.toString()
        val email =""
        val userName =""
        // isBlank is also true for empty text, so whitespace-only feedback is rejected too.
        if (feedback.isEmpty() || feedback.isBlank()){
            Toast.makeText(this, getString(R.string.feedback_error), Toast.LENGTH_SHORT).show()
            return
        }
        // The returned LiveData is observed with this activity as lifecycle owner. It typically
        // emits LOADING and then SUCCESS or an error status.
        val data=commonViewModel.sendFeedbackApi(this,Utility.getAPPID(),email,userName,feedback)
       data.observe(this, Observer { response ->
            when (response.status) {
                HttpStatus.SUCCESS -> {
                    Utility.hideProgressDialog()
                    val item = response.data!!
                    // "1" means accepted: the server message is toasted and the screen is left.
                    // Any other value is only logged, so the screen stays open with its text.
                    when (item.success) {
                        "1" -> {
                            Toast.makeText(
                                this,
                                "${item.msg}",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Goes through the overridden onBackPressed, so an interstitial may be
                            // shown before the screen closes.
                            onBackPressed()
                        }
                        else ->
                            Log.e(TAG, "sendFeedbackApi--" + item.msg)
                    }
                }
                // The dialog shown here is hidden in every other branch.
                HttpStatus.LOADING -> {
                    Utility.showProgressDialog(getString(R.string.please_wait), this)
                }
                HttpStatus.ERROR, HttpStatus.NETWORK_ERROR -> {
                    Utility.hideProgressDialog()
                    Log.e(TAG, "FetchTokenApi ERROR: " + response.message)
                }
            }
        })
    }


    override fun onPause() {
        // The banner is paused on pause, resumed on resume and destroyed on destroy; adView is
        // null when banners are off.
        adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        // Retried on every resume. The guards inside make this a no-op when interstitials are
        // disabled, an ad is already loaded or the count is below the limit.
        loadInterstitialAds(this)
    }

    //Init Banner ads
    private fun initBannerAds() {
        isBannerAds = CryptoTrackerPrefManager.getInstance(this).getStringPref("bannerAd")
        isInterstitialAds = CryptoTrackerPrefManager.getInstance(this).getStringPref("interstitialAd")
        if (isBannerAds == "1") {
            adView = Utility.setAdaptiveBannerAd(binding.adViewContainer, this)
        }else{
            binding.adViewContainer.gone()
        }
        // adView stays null when banners are disabled, so no listener is attached. The container
        // is hidden on load failure and shown once an ad arrives.
        adView?.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                binding.adViewContainer.gone()
            }
            override fun onAdLoaded() {
                super.onAdLoaded()
                binding.adViewContainer.visible()
            }
        })
    }

    override fun onBackPressed() {
        if ( isShowInterstitialAds== "1" ) {
            showFullScreenAd(this)
        } else {
            super.onBackPressed()
            Log.e(TAG, "onBackPressed")
        }
    }


    //Interstitial ads
    private fun loadInterstitialAds(activity: Activity = this) {
        isShowInterstitialAds= CryptoTrackerPrefManager.getInstance(activity).getStringPref("interstitialAd")
        // Refreshes the flag onBackPressed depends on, then stops unless interstitials are
        // enabled.
        if (isShowInterstitialAds != "1" ) {
            return
        }
        if (interstitialAd != null) {
            return
        }
        interstitialAdsCount =CryptoTrackerPrefManager.getInstance(activity).getFullScreenAdsCount("interstitialAdCount")
        // An ad is requested only once enough exits have been counted. For example, with a limit
        // of 3 and a stored count of 2, nothing loads.
        if (interstitialAdsCount<Utility.getInterstitialAdsLoadCount()){
            return
        }
        CryptoTracker.logAdRequestedEvent(activity)
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            activity, activity.getString(R.string.interstialId), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAds: InterstitialAd) {
                    this@FeedbackActivity.interstitialAd = interstitialAds
                    CryptoTracker.logAdLoadedEvent(activity)
                    Log.e(ContentValues.TAG, "onAdLoaded")
                    this@FeedbackActivity.interstitialAd!!.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Closing the ad completes the exit the user asked for. Dropping
                                // the reference keeps a shown ad from being shown again.
                                this@FeedbackActivity.onBackPressedDispatcher.onBackPressed()
                                this@FeedbackActivity.interstitialAd = null
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when fullscreen content failed to show.
                                CryptoTracker.logAdShowErrorEvent(activity, adError.message)
                                this@FeedbackActivity.interstitialAd = null
                                this@FeedbackActivity.onBackPressedDispatcher.onBackPressed()
                                Log.e("TAG", "The ad failed to show. : " + adError.message)
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                CryptoTracker.logAdImpressionEvent(activity)
                                Log.e("TAG", "The ad was shown.")
                            }
                        }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    CryptoTracker.logAdErrorEvent(activity)
                    // A failed load leaves the field null, so the next onResume retries.
                    this@FeedbackActivity.interstitialAd = null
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

    private fun showFullScreenAd(activity: Activity =this){
        // The count is bumped and saved before the check. With a limit of 3, a stored 2 becomes 3,
        // and 3 >= 3 shows a loaded ad.
        interstitialAdsCount=CryptoTrackerPrefManager.getInstance(this).getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount "+interstitialAdsCount)
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ "+interstitialAdsCount)
        CryptoTrackerPrefManager.getInstance(this).setFullScreenAdsCount(interstitialAdsCount,"interstitialAdCount")
        if (interstitialAdsCount>=Utility.getInterstitialAdsLoadCount()) {
            if (interstitialAd != null) {
                CryptoTracker.logAdTryShowing(this)
                interstitialAd!!.show(activity)
                // The stored count is cleared only after an ad is actually shown.
                CryptoTrackerPrefManager.getInstance(this)
                    .clearFullScreenAdsCount( "interstitialAdCount")
            } else {
                // The limit is reached but no ad is loaded yet, so the screen goes back without
                // clearing the count. The next onResume of this screen then preloads one.
                this@FeedbackActivity.onBackPressedDispatcher.onBackPressed()
            }
        }else{
            this@FeedbackActivity.onBackPressedDispatcher.onBackPressed()
        }
    }
}
