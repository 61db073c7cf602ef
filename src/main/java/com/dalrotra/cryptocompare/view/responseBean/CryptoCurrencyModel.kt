/*
 * Holds one currency's name, symbol, image URL and rate as strings, plus an isSelected flag that
 * starts false.
 */
package com.dalrotra.cryptocompare.view.responseBean

import java.io.Serializable

class CryptoCurrencyModel : Serializable {
    internal var name: String = ""
    internal var symbol: String = ""
    internal var imageUrl: String = ""
    internal var rate: String = ""
    internal var isSelected: Boolean = false
}
