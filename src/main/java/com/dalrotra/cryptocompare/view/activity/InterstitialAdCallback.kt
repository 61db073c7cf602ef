/*
 * Reacts to interstitial ad events on the coin details screen: shows and show failures are logged
 * through CryptoTracker, and once the ad is closed or cannot be shown, back navigation proceeds
 * and the activity's stored ad is cleared.
 */
package com.dalrotra.cryptocompare.view.activity

import android.app.Activity
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.dalrotra.cryptocompare.CryptoTracker

class InterstitialAdCallback(
    private val coinDetailsActivity: CoinDetailsActivity,
    private val activity: Activity
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        coinDetailsActivity.onBackPressedDispatcher.onBackPressed()
        coinDetailsActivity.interstitialAd = null
    }

    /**
     * A failed show still lets the user leave the screen, just as dismissing the ad does.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        CryptoTracker.logAdShowErrorEvent(activity, adError.message)
        coinDetailsActivity.interstitialAd = null
        coinDetailsActivity.onBackPressedDispatcher.onBackPressed()
        Log.e("TAG", "The ad failed to show. : " + adError.message)
    }

    override fun onAdShowedFullScreenContent() {
        CryptoTracker.logAdImpressionEvent(activity)
        Log.e("TAG", "The ad was shown.")
    }
}
