package com.dalrotra.cryptocompare.view.activity

/**
 * Fetches chart data again for the activity's current source and range.
 */
internal fun CoinDetailsActivity.reloadCoinsChart2() {
    callOnCoinsChartApiList(source, range)
}
