/*
 * Holds one About Us entry as Gson maps it from JSON: a title, some content text and a list of
 * promoted apps, each described by the nested AppsInfoModel. Every field is nullable or starts
 * with a default, and both classes are Serializable so they can be written with Java
 * serialization.
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AboutUsModel : Serializable {
    @SerializedName("title")
    @Expose
    internal var title: String? = null

    @SerializedName("content")
    @Expose
    internal var contentData: String? = null

    /**
     * This starts as an empty mutable list, so a reply with no "apps" key still gives callers a
     * list to iterate. Its entries may be null.
     */
    @SerializedName("apps")
    @Expose
    internal var appsInfoList: MutableList<AppsInfoModel?> = ArrayList()

    class AppsInfoModel : Serializable {
        @SerializedName("app_name")
        @Expose
        internal var appName: String? = null

        @SerializedName("app_desc")
        @Expose
        internal var appDesc: String? = null

        @SerializedName("icon")
        @Expose
        internal var icon: String? = null

        @SerializedName("package_name")
        @Expose
        internal var packageName: String? = null

        @SerializedName("play_store_link")
        @Expose
        internal var playStoreLink: String? = null
    }
}
