/*
 * Builds the "More" screen: a version line, a notification-permission prompt, a disclaimer dialog,
 * and three rows that open other activities after an optional interstitial ad. onCreateView
 * inflates the binding and wires the listeners. Each onResume tries to load an ad, and a row tap
 * first records its target in clickToNavigate. showFullScreenAd then bumps a persisted tap counter
 * and either shows the loaded ad or calls navigateToNext at once. With an ad, navigation waits for
 * the ad's dismiss or show-failure callback, so clickToNavigate and interstitialAd are the state
 * those callbacks share.
 */
package com.dalrotra.cryptocompare.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.databinding.FragmentMoreBinding
import com.dalrotra.cryptocompare.utils.CommonDialog
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.startActivityCustom
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.activity.AboutUsActivity
import com.dalrotra.cryptocompare.view.activity.CurrencyActivity
import com.dalrotra.cryptocompare.view.activity.FeedbackActivity
import com.permissionx.guolindev.PermissionX

class MoreFragment : Fragment() , CommonDialog.CommonDialogHandler {
    private val TAG = "MoreFragment"
    /**
     * Non-null only between a successful load and the ad being dismissed or failing to show, so a
     * non-null value means an ad is ready to show.
     */
    var interstitialAd: InterstitialAd? = null
    private lateinit var binding: FragmentMoreBinding
    private var commonDialog: CommonDialog? = null
    /**
     * Local copy of the counter persisted under "interstitialAdCount"; it is -1 until the first
     * read from preferences.
     */
    private var interstitialAdsCount: Int = -1        // Innerstitial ads count
    /**
     * Target code read by navigateToNext: 4 About, 5 Feedback, 6 Currency. It keeps the last
     * tapped value, and -1 means nothing is started.
     */
    private var clickToNavigate: Int = -1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must be assigned before setHeader and declaration run, because both write
        // through the lateinit property.
        binding = FragmentMoreBinding.inflate(inflater, container, false)
        setHeader()
        declaration()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        CryptoTracker.logCustomEvent(requireActivity(),"more_click","morefragment_visit","more_click")
        // Loading on every resume gives a fresh ad after the previous one was shown and cleared in
        // its callbacks.
        loadInterstitialAds(requireActivity())
    }

    private fun showDisclaimerInfoDialog() {
        // A single dialog instance is reused; showNow adds it at once, so the isAdded check keeps a
        // second tap from showing it twice.
        if (commonDialog == null) {
            commonDialog = CommonDialog(getString(R.string.info_title),
                getString(R.string.disclaimer_info), getString(R.string.ok), "", "DisclaimerDialog")
            commonDialog!!.setResponseHandler(this)
        }
        if (!commonDialog!!.isAdded) {
            commonDialog!!.showNow(requireActivity().supportFragmentManager, "DisclaimerDialog")
        }

    }

    private fun checkNotificationPermission() {
        // POST_NOTIFICATIONS is only a runtime permission from API 33, so on older devices the tap
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionX.init(requireActivity())
                .permissions(Manifest.permission.POST_NOTIFICATIONS)
                .explainReasonBeforeRequest()
                .onExplainRequestReason { scope, deniedList ->
                    val message = getString(R.string.noti_info)
                    val positiveText = getString(R.string.allow)
                    val negativeText = getString(R.string.cancel)
                    scope.showRequestReasonDialog(deniedList, message, positiveText, negativeText)
                }
                .onForwardToSettings { scope, deniedList ->
                    val message = getString(R.string.noti_info_two)
                    val positiveText = getString(R.string.ok)
                    scope.showForwardToSettingsDialog(deniedList, message, positiveText)
                }
                .request { allGranted, grantedList, deniedList ->

                }
        }
    }

    private fun declaration() {
        setVersionInfo()
        // Below API 33 both notification views keep whatever visibility the layout gives them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                binding.idViewNoti.visible()
                binding.idAllowNoti.visible()
            } else {
                binding.idViewNoti.gone()
                binding.idAllowNoti.gone()
            }
        }

        binding.idAllowNoti.setOnClickListener {
            checkNotificationPermission()
        }

        binding.llDisclaimer.setOnClickListener {
            showDisclaimerInfoDialog()
        }

        binding.llFeedback.setOnClickListener {
            // The target is stored before the ad is shown, because navigation may happen later
            // inside the ad callbacks rather than in this listener.
            clickToNavigate = 5
            showFullScreenAd(requireActivity())
        }

        binding.llAbout.setOnClickListener {
            clickToNavigate = 4
            showFullScreenAd(requireActivity())
        }

        binding.llCurrency.setOnClickListener {
            clickToNavigate = 6
            showFullScreenAd(requireActivity())
        }
    }

    private fun setVersionInfo() {
        // If the fragment has no activity, pInfo stays null and the text reads "Version : null".
        val pInfo: PackageInfo? = activity?.let { Utility.getPackageInfo(it) }
        binding.tvVersion.text = "Version : ${pInfo?.versionName}"
    }

    private fun setHeader() {
        binding.header.tvCName.text = getString(R.string.more)
    }

    /*
     * Load Interstitial_Ad
     */
    private fun loadInterstitialAds(activity: Activity = requireActivity()) {
        // Ads are loaded only when this preference is exactly "1"; any other value, including a
        // missing one, skips loading.
        if (CryptoTrackerPrefManager.getInstance(activity)
                .getStringPref("interstitialAd") != "1") {
            return
        }
        interstitialAdsCount = CryptoTrackerPrefManager.getInstance(activity).
        getFullScreenAdsCount("interstitialAdCount")
        // A load happens only once the stored tap count has reached the threshold. For example,
        // with a threshold of 3 and a stored count of 2 nothing loads. The next tap raises the
        // count to 3 and navigates directly, and the following resume then loads an ad.
        if (interstitialAdsCount < Utility.interstitialAdsLoadCount) {
            return
        }

        val adRequest = AdRequest.Builder()
            .build()

        InterstitialAd.load(activity,
            activity.getString(R.string.interstialId),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAds: InterstitialAd) {
                    interstitialAd = interstitialAds
                    Log.e("ContentValues", "onAdLoaded")
                    // The content callback is attached before any show call, so closing the ad or
                    // failing to show it both lead to navigateToNext.
                    interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        // With an ad, this is where the tapped screen actually opens, after the
                        // user closes the ad.
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            /*Navigate to next screen*/
                            navigateToNext()
                            interstitialAd = null
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            interstitialAd = null
                            /*Navigate to next screen*/
                            navigateToNext()
                            Log.e("TAG", "The ad failed to show. : ${adError.message}")
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.e("TAG", "The ad was shown.")
                        }
                    })
                }

                // A failed load leaves interstitialAd null, so later taps fall through to
                // immediate navigation.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                    val error =
                        "domain: ${loadAdError.domain}, code: ${loadAdError.code}, " + "message: ${loadAdError.message}"
                    Log.e(TAG, error)
                }
            })
    }

    fun navigateToNext() {
        // Any code other than 4, 5 or 6 starts no activity.
        when (clickToNavigate) {
            4 -> {
                requireActivity().startActivityCustom(Intent(requireActivity(), AboutUsActivity::class.java))
            }

            5 -> {
                requireActivity().startActivityCustom(Intent(requireActivity(), FeedbackActivity::class.java))
            }

            6 -> requireActivity().startActivityCustom(Intent(requireActivity(), CurrencyActivity::class.java))
        }
    }

    /*
     * Show full screen Ad
     */
    private fun showFullScreenAd(activity: Activity) {
        interstitialAdsCount = CryptoTrackerPrefManager.getInstance(requireActivity())
            .getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount $interstitialAdsCount")
        // The incremented count is saved before the threshold check, so every tap counts whether
        // or not an ad appears.
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ $interstitialAdsCount")
        CryptoTrackerPrefManager.getInstance(requireActivity())
            .setFullScreenAdsCount(interstitialAdsCount, "interstitialAdCount")

        if (interstitialAdsCount >= Utility.interstitialAdsLoadCount) {
            // At or over the threshold without a loaded ad, the user still navigates. The counter
            // is not cleared in that case, so it keeps growing past the threshold.
            if (interstitialAd != null) {

                interstitialAd!!.show(activity)
                // The counter restarts only when an ad is actually shown.
                CryptoTrackerPrefManager.getInstance(requireActivity())
                    .clearFullScreenAdsCount("interstitialAdCount")
            } else {
                navigateToNext()
            }
        } else {
            navigateToNext()
        }

    }

    /**
     * The disclaimer dialog is only informational with a single OK button, so its response is
     * ignored.
     */
    override fun commonResponse(response: Boolean, infoDialogTAG: String) {

    }
}
