/*
 * Maps a news page: newsCount is read from news_count as sent, not taken from the size of
 * myNewsList, which starts empty when "mynews" is absent.
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BusinessNewsResModel : Serializable {
    @SerializedName("news_count")
    @Expose
    internal var newsCount: Int = 0

    @SerializedName("mynews")
    @Expose
    internal var myNewsList: List<BusinessNewsModel> = ArrayList()
}
