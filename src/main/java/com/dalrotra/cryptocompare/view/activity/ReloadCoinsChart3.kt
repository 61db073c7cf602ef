package com.dalrotra.cryptocompare.view.activity

/**
 * Requests the coins chart again using current source and range.
 */
internal fun CoinDetailsActivity.reloadCoinsChart3() {
    callOnCoinsChartApiList(source, range)
}
