/*
 * Each new instance counts one app open in the "appOpenAdCount" pref and starts one app-open ad
 * load. The load outcome is stored in the companion's loaded flag and passed to one shared static
 * listener. showAdIfAvailable uses the held ad at most once, resets the counter, and ends every
 * path with onShowAdComplete. Because listener and outcome are static, only the most recently
 * constructed instance's result is ever reported.
 */
package com.dalrotra.cryptocompare.ads

import android.app.Activity
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Counts an app open and loads one app-open ad. The listener hears the load outcome (at once if it
 * is already known) and, after showAdIfAvailable, when the ad is done.
 */
class AppOpenManager(application: CryptoTracker) {
    private var appOpenAd: AppOpenAd? = null

    /**
     * Clearing the shared listener and outcome here drops any listener registered before this
     * constructor ran. It also stops an earlier instance's outcome from being replayed to a new
     * listener.
     */
    init {
        listener = null
        loaded = null
        val prefs = CryptoTrackerPrefManager.getInstance(application)
        // Read, add one, write back: a stored 2 becomes 3, and a missing key starts from 0 and
        // becomes 1. The counter returns to 0 in showAdIfAvailable once a show is attempted.
        prefs.setFullScreenAdsCount(prefs.getFullScreenAdsCount("appOpenAdCount") + 1, "appOpenAdCount")
        CryptoTracker.logAdRequestedEvent(application)
        AppOpenAd.load(application, application.getString(R.string.appOpenId), AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    CryptoTracker.logAdLoadedEvent(application)
                    setOutcome(true)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    CryptoTracker.logAdErrorEvent(application)
                    setOutcome(false)
                }
            })
    }

    fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        // No ad is held while loading, after a failed load, or after the ad was already used. In
        // each case the listener is told at once that showing is complete, so the caller can carry
        // on.
        if (ad == null) {
            listener?.onShowAdComplete()
            return
        }
        // The field is emptied before showing, so a second call takes the no-ad branch instead of
        // showing the same ad again.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener?.onShowAdComplete()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener?.onShowAdComplete()
            }

            override fun onAdShowedFullScreenContent() {
                CryptoTracker.logAdImpressionEvent(activity)
            }
        }
        CryptoTracker.logAdTryShowing(activity)
        ad.show(activity)
        // The counter is reset as soon as show is requested, without waiting for an impression or
        // dismissal.
        CryptoTrackerPrefManager.getInstance(activity).clearFullScreenAdsCount("appOpenAdCount")
    }

    companion object {
        private var listener: OnShowAdCompleteListener? = null
        private var loaded: Boolean? = null

        @JvmStatic
        fun setShowAdCompleteListener(showAdCompleteListener: OnShowAdCompleteListener) {
            listener = showAdCompleteListener
            loaded?.let { tell(it) }
        }

        private fun setOutcome(adLoaded: Boolean) {
            loaded = adLoaded
            tell(adLoaded)
        }

        private fun tell(adLoaded: Boolean) {
            // A failed load is reported as onShowAdComplete, so listeners treat "no ad" the same
            // as "ad finished".
            if (adLoaded) listener?.onAdLoaded() else listener?.onShowAdComplete()
        }
    }
}
