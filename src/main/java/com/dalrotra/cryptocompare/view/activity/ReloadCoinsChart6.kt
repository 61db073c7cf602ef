package com.dalrotra.cryptocompare.view.activity

/**
 * Reloads chart data, passing the activity's current source and range.
 */
internal fun CoinDetailsActivity.reloadCoinsChart6() {
    callOnCoinsChartApiList(source, range)
}
