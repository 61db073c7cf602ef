package com.dalrotra.cryptocompare.view.activity

/**
 * Calls the chart API again using the activity's source and range.
 */
internal fun CoinDetailsActivity.reloadCoinsChart5() {
    callOnCoinsChartApiList(source, range)
}
