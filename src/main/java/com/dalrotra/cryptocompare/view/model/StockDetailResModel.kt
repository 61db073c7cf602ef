/*
 * Maps a quote response parsed with Gson. The root holds an optional QuoteResponse, whose result
 * list has one ResultModel per quote. Each price-like field of a ResultModel is a small wrapper
 * that keeps only the "fmt" string of its JSON object. Any key missing from the JSON leaves its
 * field at null, or at the empty list for result, so readers walk the chain with safe calls. Every
 * field carries @Expose, so the mapping is the same whether or not the Gson instance filters on
 * that annotation.
 */
package com.dalrotra.cryptocompare.view.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StockDetailResModel : Serializable {
    @SerializedName("quoteResponse")
    @Expose
    internal var quoteResponse: QuoteResponse? = null

    /**
     * The result list starts as an empty ArrayList, so a response without a "result" key yields
     * zero quotes instead of a null list.
     */
    class QuoteResponse {
        @SerializedName("result")
        @Expose
        internal var result: List<ResultModel> = ArrayList()

    }

    /**
     * One quote. Plain strings such as shortName, symbol, exchange and typeDisp map directly.
     * Numeric values arrive as nested objects and are reached through one wrapper each, for
     * example regularMarketPrice?.rmPriceFmt.
     */
    class ResultModel {
        @SerializedName("regularMarketDayHigh")
        @Expose
        internal var regularMarketDayHigh: RegularMarketDayHighModel? = null

        @SerializedName("regularMarketDayLow")
        @Expose
        internal var regularMarketDayLow: RegularMarketDayLowModel? = null

        @SerializedName("fiftyTwoWeekHigh")
        @Expose
        internal var fiftyTwoWeekHigh: FiftyTwoWeekHighModel? = null

        @SerializedName("fiftyTwoWeekLow")
        @Expose
        internal var fiftyTwoWeekLow: FiftyTwoWeekLowModel? = null

        @SerializedName("marketCap")
        @Expose
        internal var marketCap: MarketCapModel? = null

        @SerializedName("sharesOutstanding")
        @Expose
        internal var sharesOutstanding: SharesOutstandingModel? = null

        @SerializedName("regularMarketPrice")
        @Expose
        internal var regularMarketPrice: RegularMarketPriceModel? = null

        @SerializedName("regularMarketOpen")
        @Expose
        internal var regularMarketOpen: RegularMarketOpenModel? = null

        @SerializedName("regularMarketPreviousClose")
        @Expose
        internal var regularMarketPreviousClose: RegularMarketPreviousCloseModel? = null

        @SerializedName("regularMarketVolume")
        @Expose
        internal var regularMarketVolume: RegularMarketVolumeModel? = null

        @SerializedName("regularMarketChangePercent")
        @Expose
        internal var regularMarketChangePercent: RegularMarketChangePercentModel? = null

        @SerializedName("shortName")
        @Expose
        internal var shortName: String? = null

        @SerializedName("symbol")
        @Expose
        internal var symbol: String? = null

        @SerializedName("exchange")
        @Expose
        internal var exchange: String? = null

        @SerializedName("typeDisp")
        @Expose
        internal var typeDisp: String? = null
    }

    /**
     * Each wrapper from here down maps the same JSON key "fmt" under a different Kotlin name. Any
     * other keys inside that JSON object are not declared, so Gson ignores them and only the
     * display string is kept.
     */
    class RegularMarketDayHighModel {
        @SerializedName("fmt")
        @Expose
        internal var rmDayHighFmt: String? = null
    }

    class RegularMarketDayLowModel {
        @SerializedName("fmt")
        @Expose
        internal var rmDayLowFmt: String? = null
    }

    class FiftyTwoWeekHighModel {
        @SerializedName("fmt")
        @Expose
        internal var ftwHighFmt: String? = null
    }

    class FiftyTwoWeekLowModel {
        @SerializedName("fmt")
        @Expose
        internal var ftwLowFmt: String? = null
    }

    class MarketCapModel {
        @SerializedName("fmt")
        @Expose
        internal var marketCapFmt: String? = null
    }

    class SharesOutstandingModel {
        @SerializedName("fmt")
        @Expose
        internal var sOutstandingFmt: String? = null
    }

    class RegularMarketPriceModel {
        @SerializedName("fmt")
        @Expose
        internal var rmPriceFmt: String? = null
    }

    class RegularMarketOpenModel {
        @SerializedName("fmt")
        @Expose
        internal var rmOpenFmt: String? = null
    }

    class RegularMarketPreviousCloseModel {
        @SerializedName("fmt")
        @Expose
        internal var rmPCFmt: String? = null
    }

    class RegularMarketVolumeModel {
        @SerializedName("fmt")
        @Expose
        internal var rmVolumeFmt: String? = null
    }

    /**
     * The percent change is also kept as the server's "fmt" string, so it can be shown as given
     * without computing it from price and previous close.
     */
    class RegularMarketChangePercentModel {
        @SerializedName("fmt")
        @Expose
        internal var rmChangePercentFmt: String? = null
    }
}
