/*
 * Gson model of a news response and its items. Both classes are Serializable, so one item can
 * travel as an Intent extra.
 */
package com.dalrotra.cryptocompare.view.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NewsResModel : Serializable {
    @SerializedName("news")
    @Expose
    internal var newsList: List<NewsDataModel> = ArrayList()

    class NewsDataModel : Serializable {
        @SerializedName("HEADLINE")
        @Expose
        internal var headline: String? = null

        @SerializedName("BODY")
        @Expose
        internal var descriptionData: String? = null

        @SerializedName("related_image_big")
        @Expose
        internal var relatedImageBig: String? = null

        @SerializedName("news_provider_name")
        @Expose
        internal var newsProviderName: String? = null

        // DashNewsAdapter expects "yyyy-MM-dd HH:mm:ss" here and shows other forms as they are.
        @SerializedName("last_updated")
        @Expose
        internal var date: String? = null

        @SerializedName("news_link")
        @Expose
        internal var newsLink: String? = null
    }
}
