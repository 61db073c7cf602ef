/*
 * Holds one chart point, a date and its value, both as strings.
 */
package com.dalrotra.cryptocompare.view.responseBean

import java.io.Serializable

class CryptoChartModel : Serializable {
    internal var date: String = ""
    internal var value: String = ""
}
