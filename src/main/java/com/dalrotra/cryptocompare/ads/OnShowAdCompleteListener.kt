/*
 * Callback pair through which AppOpenManager reports that its ad loaded, or that the ad finished,
 * failed or was absent.
 */
package com.dalrotra.cryptocompare.ads

interface OnShowAdCompleteListener {
    fun onShowAdComplete()
    fun onAdLoaded()
}
