package com.dalrotra.cryptocompare.view.activity

/**
 * Reloads the chart with the activity's current source and range.
 */
internal fun CoinDetailsActivity.reloadCoinsChart1() {
    callOnCoinsChartApiList(source, range)
}
