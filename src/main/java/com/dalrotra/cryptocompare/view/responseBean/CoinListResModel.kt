/*
 * Maps a coin list parsed with Gson. The root's coinsList holds one CoinDataModel per coin, and
 * short JSON keys such as "pu" or "p24" map to readable property names. Every value, numbers and
 * percentages included, is kept as a string and stays empty when its key is absent. coinsList is a
 * MutableList, so entries can be added or removed after parsing.
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CoinListResModel : Serializable {
    @SerializedName("coins")
    @Expose
    internal var coinsList: MutableList<CoinDataModel> = ArrayList()

    class CoinDataModel : Serializable {
        @SerializedName("i")
        @Expose
        internal var coinId: String = ""

        @SerializedName("n")
        @Expose
        internal var name: String = ""

        @SerializedName("s")
        @Expose
        internal var symbol: String = ""

        @SerializedName("pu")
        @Expose
        internal var price: String = ""

        @SerializedName("p24")
        @Expose
        internal var rate: String = ""

        @SerializedName("ic")
        @Expose
        internal var imageUrl: String = ""

        @SerializedName("m")
        @Expose
        internal var marketCap: String = ""

        @SerializedName("v")
        @Expose
        internal var volume: String = ""

        @SerializedName("a")
        @Expose
        internal var availableSupply: String = ""

        @SerializedName("t")
        @Expose
        internal var totalSupply: String = ""

        @SerializedName("p1")
        @Expose
        internal var change1h: String = ""

        @SerializedName("p7")
        @Expose
        internal var changeWeek: String = ""

        @SerializedName("p30")
        @Expose
        internal var changeMonth: String = ""

        // isFav has neither @SerializedName nor @Expose. A Gson built to require @Expose skips it,
        // leaving it false after parsing.
        var isFav: Boolean = false
    }
}
