/*
 * Maps one news item parsed with Gson, where Kotlin names differ from the JSON keys (title from
 * ad_title, readMoreLink from ad_link). Every field starts as an empty string and keeps it when
 * its key is absent.
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BusinessNewsModel : Serializable {
    @SerializedName("ad_title")
    @Expose
    internal var title: String = ""

    @SerializedName("ad_description")
    @Expose
    internal var details: String = ""

    @SerializedName("ad_author")
    @Expose
    internal var source: String = ""

    @SerializedName("time")
    @Expose
    internal var postedAgo: String = ""

    @SerializedName("mediaimage")
    @Expose
    internal var image: String = ""

    @SerializedName("ad_link")
    @Expose
    internal var readMoreLink: String = ""
}
