/*
 * Wraps the About Us reply. Status, message and url default to empty strings, and the entries
 * under "data" land in aboutUsList, which the API test reads as aboutUsList[0].title.
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AboutUsResModel : Serializable {
    @SerializedName("status")
    @Expose
    internal var status: String = ""

    @SerializedName("message")
    @Expose
    internal var message: String = ""

    @SerializedName("url")
    @Expose
    internal var url: String = ""

    @SerializedName("data")
    @Expose
    internal var aboutUsList: List<AboutUsModel> = ArrayList()
}
