/*
 * Shows an about screen that fetches a title, an HTML description and a list of other apps through
 * CommonViewModel, and wires buttons for feedback, rating, sharing and opening or installing those
 * apps. Banner and interstitial ads are each switched on by a string flag in
 * CryptoTrackerPrefManager, where "1" means enabled. A persisted counter under
 * "interstitialAdCount" links the two interstitial paths: showFullScreenAd raises it on every
 * call, and loadInterstitialAds, run from onResume, only requests an ad once that counter has
 * reached Utility.interstitialAdsLoadCount. Leaving the screen goes through showFullScreenAd,
 * which either shows the loaded ad and lets its dismissal callback finish the back navigation, or
 * goes back at once.
 */
package com.dalrotra.cryptocompare.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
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
import com.dalrotra.cryptocompare.adapter.AppListAdapter
import com.dalrotra.cryptocompare.core.HttpStatus
import com.dalrotra.cryptocompare.databinding.ActivityAboutUsBinding
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.isNetworkAvailable
import com.dalrotra.cryptocompare.utils.startActivityCustom
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.responseBean.AboutUsModel
import com.dalrotra.cryptocompare.view.viewModels.CommonViewModel

/**
 * Also acts as the AppClickListener handed to AppListAdapter, implemented by onAppOption below.
 */
class AboutUsActivity : AppCompatActivity(),
    AppListAdapter.AppClickListener {
    private val TAG = "AboutUsActivity"
    private lateinit var binding: ActivityAboutUsBinding
    /**
     * Created on first access through ViewModelProvider, so the same CommonViewModel instance is
     * returned when the activity is recreated for configuration changes.
     */
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this)[CommonViewModel::class.java]
    }
    /**
     * Stays null when banner ads are disabled, so the adView?. lifecycle calls in onResume,
     * onPause and onDestroy then do nothing.
     */
    private var adView: AdView? = null

    private lateinit var isBannerAds: String
    /**
     * Holds a loaded interstitial until it is shown or fails to show; while it is non-null,
     * loadInterstitialAds does not request another.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Working copy of the persisted counter; both ad methods reread it from preferences before
     * using it instead of trusting the value from an earlier call.
     */
    private var interstitialAdsCount: Int = 0
    private var isInterstitialAds: String? = null
    /**
     * Set from the "interstitialAd" flag in loadInterstitialAds on every resume and null before
     * the first onResume; onBackPressed uses the ad flow only when it equals "1".
     */
    private var isShowInterstitialAds: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        setHeader()
        declaration()
    }

    /**
     * Registers the click handlers, then starts the about-us request and the banner setup; it runs
     * once from onCreate, after the binding exists.
     */
    private fun declaration() {

        binding.idTvSendFeedback.setOnClickListener {
            val intent=Intent(this, FeedbackActivity::class.java)
            startActivityCustom(intent)
        }

        binding.idTvRating.setOnClickListener {
            val appPackageName = packageName
            val url: String = "https://play.google.com/store/apps/details?id=$appPackageName"
            Utility.navigateToAppPlayStore(this, url)
        }
        callAboutUsList()
        initBannerAds()
    }

    private fun initBannerAds() {
        isBannerAds =
            CryptoTrackerPrefManager.getInstance(this@AboutUsActivity).getStringPref("bannerAd")
        isInterstitialAds =
            CryptoTrackerPrefManager.getInstance(this@AboutUsActivity)
                .getStringPref("interstitialAd")
        // Only the exact string "1" enables the banner; any other stored value hides the
        // container.
        if (isBannerAds == "1") {
            adView = Utility.setAdaptiveBannerAd(binding.adViewContainer, this)
        } else {
            binding.adViewContainer.gone()
        }
        // The container's visibility then follows the ad's load result, so the space collapses if
        // no ad arrives.
        adView?.let { it.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                binding.adViewContainer.gone()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                binding.adViewContainer.visible()
            }
        } }
    }


    override fun onResume() {
        super.onResume()
        adView?.resume()
        // Runs on every resume, so a returning user can get an interstitial once the counter has
        // reached the threshold; the guards inside keep a second ad from loading.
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

    private fun setHeader() {
        binding.header.tvCName.text = getString(R.string.about_us)
        binding.header.ivBack.visible()
        binding.header.ivIcon.visible()
        // Shares this app's Play Store link as plain text through a chooser, using the link as
        // subject, body and chooser title.
        binding.header.ivIcon.setOnClickListener {
            val appPackageName = getPackageName()
            val url: String = "https://play.google.com/store/apps/details?id=$appPackageName"
            Log.e(TAG,"--$url")

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, url)
            intent.putExtra(Intent.EXTRA_TEXT, url)
            startActivity(Intent.createChooser(intent, url))

        }
        // The header back button always goes through the ad counter, while onBackPressed first
        // checks the interstitial flag.
        binding.header.ivBack.setOnClickListener {
            showFullScreenAd()
        }
    }

    private fun callAboutUsList() {
        // Kept hidden until a successful response with data arrives, so the section stays empty
        // during loading and after a failure.
        binding.idLLAbout.gone()
        if (!this.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.check_connection), Toast.LENGTH_LONG).show()
            Utility.hideProgressDialog()
            return
        }
        // The observer gets LOADING and then SUCCESS or an error status; the progress dialog
        // opened on LOADING is hidden in every later branch.
        commonViewModel.getAboutUsApi(this@AboutUsActivity, Utility.APPID)
            .observe(this) { result ->
                when (result.status) {
                    HttpStatus.LOADING -> {
                        Utility.showProgressDialog(getString(R.string.please_wait), this)
                    }

                    HttpStatus.SUCCESS -> {
                        Utility.hideProgressDialog()
                        // equals on a nullable String returns false for null, so a missing body
                        // takes the else branch just as a status other than "1" does.
                        if (result.data?.status.equals("1")) {
                            // Only the first list entry is used; an empty or absent list leaves
                            // data null, and the section stays hidden.
                            val data = result.data?.aboutUsList?.getOrNull(0)
                            val url = result.data?.url
                            if(data !=null)
                            {
                                binding.idLLAbout.visible()
                                data?.title?.let {
                                    if (it.length > 0) binding.idTvTitle.setText(
                                        Html.fromHtml(
                                            data.title,
                                            Html.FROM_HTML_MODE_LEGACY
                                        )
                                    )
                                }
                                data?.contentData?.let {
                                    if (it.length > 0) binding.idTvDesc.setText(
                                        Html.fromHtml(
                                            data.contentData,
                                            Html.FROM_HTML_MODE_LEGACY
                                        )
                                    )
                                }

                                // The response must carry url whenever the app list is non-empty,
                                // because it is asserted non-null here and passed to the adapter
                                // as the base for the entries.
                                if (data.appsInfoList.isNotEmpty())
                                    setAppListAdapter(data.appsInfoList, url!!)
                            }
                            else
                            {
                                binding.idLLAbout.gone()
                            }

                        } else {
                            Toast.makeText(
                                applicationContext,
                                result.data?.message,
                                Toast.LENGTH_LONG
                            ).show()
                            binding.idLLAbout.gone()
                        }
                    }

                    HttpStatus.ERROR, HttpStatus.NETWORK_ERROR -> {
                        Log.e(TAG, "GetAboutUsApi ERROR: ${result.message}")
                        Utility.hideProgressDialog()
                        binding.idLLAbout.gone()
                    }
                }
            }
    }


    private fun setAppListAdapter(
        appsInfoList: MutableList<AboutUsModel.AppsInfoModel?>,
        baseUrl: String
    ) {
        // The activity itself is passed as the AppClickListener.
        val adapter = AppListAdapter(this@AboutUsActivity, appsInfoList, baseUrl, this)
        DividerItemDecoration(binding.idRvAppList.context, DividerItemDecoration.VERTICAL).apply {
            binding.idRvAppList.addItemDecoration(this)
        }
        binding.idRvAppList.adapter = adapter
        CryptoTrackerPrefManager.getInstance(this@AboutUsActivity)
            .getStringPref("interstitialAd")
    }


    /**
     * Logs the click, then opens the app if it is installed and has a launch intent, or else sends
     * the user to its Play Store link; a null entry does nothing.
     */
    override fun onAppOption(data: List<AboutUsModel.AppsInfoModel?>, position: Int) {
        val model = data[position]
        model?.let {
            CryptoTracker.logCustomEvent(this, model.appName,"app_info", "app_click")
            val isInstalledApp =
                model?.packageName?.let { packageName ->
                    Utility.appInstalledOrNot(this, packageName)
                }
            // isInstalledApp is a Boolean? that is null when the package name is missing, so
            // comparing it to true sends that case to the Play Store branch.
            if (isInstalledApp == true) {
                model?.packageName?.let {
                    val intent: Intent? =
                        packageManager.getLaunchIntentForPackage(it)
                    // An installed package with no launcher activity returns no intent, and the
                    // tap is then ignored.
                    if (intent != null) {
                        startActivityCustom(intent)
                    }
                }
            } else {
                val url = model?.playStoreLink
                url?.let {
                    Utility.navigateToAppPlayStore(this, it)
                }

            }
        }

    }

    /**
     * When the interstitial flag is on, closing is left to showFullScreenAd, which ends with
     * either the dispatcher's back or the ad's dismissal callback.
     */
    override fun onBackPressed() {
        if (isShowInterstitialAds == "1") {
            showFullScreenAd()
        }
        else {
            super.onBackPressed()
            Log.e(TAG,"onBackPressed")
        }
    }

    private fun loadInterstitialAds(activity: Activity = this) {
        isShowInterstitialAds =
            CryptoTrackerPrefManager.getInstance(activity).getStringPref("interstitialAd")
        // Three guards apply in turn: the flag must be "1", no ad may already be held, and the
        // persisted counter must have reached the threshold.
        if (isShowInterstitialAds != "1")
            return
        if (interstitialAd != null)
            return

        interstitialAdsCount =
            CryptoTrackerPrefManager.getInstance(activity).getFullScreenAdsCount("interstitialAdCount")
        if (interstitialAdsCount < Utility.interstitialAdsLoadCount)
            return

        CryptoTracker.logAdRequestedEvent(activity)

        var adRequest = AdRequest.Builder().build()

        // Loading is asynchronous and interstitialAd is only set in onAdLoaded, so a back press
        // before it finishes takes the no-ad path in showFullScreenAd.
        InterstitialAd.load(
            activity, activity.getString(R.string.interstialId), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAds: InterstitialAd) {
                    interstitialAd = interstitialAds

                    CryptoTracker.logAdLoadedEvent(activity)
                    Log.e("ContentValues", "onAdLoaded")
                    interstitialAd!!.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            // Dismissal finishes the back navigation that showFullScreenAd put
                            // off. The dispatcher's default handling calls the platform back
                            // behaviour rather than this class's onBackPressed override, so the
                            // screen closes instead of entering the ad flow again.
                            override fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                onBackPressedDispatcher.onBackPressed()
                                interstitialAd = null
                            }

                            // A failed show also clears the ad and goes back, so the user does not
                            // stay on the screen waiting for an ad that will not appear.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when fullscreen content failed to show.
                                CryptoTracker.logAdShowErrorEvent(activity, adError.message)
                                // Clearing it lets the next onResume load a fresh ad.
                                interstitialAd = null
                                onBackPressedDispatcher.onBackPressed()

                                Log.e("TAG", "The ad failed to show. : " + adError.message)
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                CryptoTracker.logAdImpressionEvent(activity)
                                Log.e("TAG", "The ad was shown.")
                            }
                        }
                }

                // Nothing is retried here; the counter is not reset, so the next onResume tries
                // again.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the error
                    CryptoTracker.logAdErrorEvent(activity)
                    interstitialAd = null
                    val error =
                        "domain: ${loadAdError.domain}, code: ${loadAdError.code}, " +
                                "message: ${loadAdError.message}"
                    Log.e("ContentValues", error)
                }
            })
    }

    /**
     * Counts each exit attempt in preferences and shows the interstitial only when the count has
     * reached Utility.interstitialAdsLoadCount and an ad is loaded.
     */
    private fun showFullScreenAd(activity: Activity = this) {
        interstitialAdsCount =
            CryptoTrackerPrefManager.getInstance(this).getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount ${interstitialAdsCount}")
        // For example, with a stored count of 2 and a threshold of 3, the count becomes 3 and is
        // saved before the check, so this call may show an ad.
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ ${interstitialAdsCount}")
        CryptoTrackerPrefManager.getInstance(this)
            .setFullScreenAdsCount(interstitialAdsCount, "interstitialAdCount")

        // If the threshold is met but no ad has loaded yet, the raised count is kept, so the next
        // onResume can request an ad and a later exit can show it.
        if (interstitialAdsCount >= Utility.interstitialAdsLoadCount) {
            if (interstitialAd != null) {
                CryptoTracker.logAdTryShowing(this)
                interstitialAd!!.show(activity)
                // The counter is reset only after a show call, which starts the cycle of exits
                // over; the screen then closes from the ad's dismissal or failure callback.
                CryptoTrackerPrefManager.getInstance(this).clearFullScreenAdsCount("interstitialAdCount")
            } else {
                onBackPressedDispatcher.onBackPressed()
            }
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }


}
