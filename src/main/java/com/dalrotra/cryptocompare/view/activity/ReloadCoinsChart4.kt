package com.dalrotra.cryptocompare.view.activity

/**
 * Triggers a chart data request with the present source and range.
 */
internal fun CoinDetailsActivity.reloadCoinsChart4() {
    callOnCoinsChartApiList(source, range)
}
