/*
 * Declares an empty Serializable type that has no fields, so its instances carry no data.
 */
package com.dalrotra.cryptocompare.view.model

import java.io.Serializable

class NewsTickerResModel : Serializable
