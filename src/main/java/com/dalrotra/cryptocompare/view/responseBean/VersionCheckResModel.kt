/*
 * Parses the version-check reply into a success flag and a list of entries. Each entry carries the
 * current version, the update text, a force-update flag, and the ad switches and counts. Every
 * value arrives as a String, counts included, so callers must parse the counts before doing
 * arithmetic with them. The tests read data[0], and they show the served native_ad and
 * native_ad_count values reaching the app's preferences.
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VersionCheckResModel : Serializable {
    @SerializedName("success")
    @Expose
    internal var success: String = ""

    /**
     * This is empty by default, so code that reads data[0] needs the reply to hold at least one
     * entry.
     */
    @SerializedName("data")
    @Expose
    internal var data: List<VersionResModel> = ArrayList()

    class VersionResModel : Serializable {
        @SerializedName("current_version")
        @Expose
        internal var current_version: String? = null

        @SerializedName("update_text")
        @Expose
        internal var update_text: String? = null

        @SerializedName("is_force_update")
        @Expose
        internal var is_force_update: String? = null

        @SerializedName("banner_ad")
        @Expose
        internal var banner_ad: String? = null

        @SerializedName("full_screen_ad")
        @Expose
        internal var full_screen_ad: String? = null

        @SerializedName("appopen_ad_count")
        @Expose
        internal var appopen_ad_count: String? = null

        @SerializedName("fullscreen_ad_count")
        @Expose
        internal var fullscreen_ad_count: String? = null

        @SerializedName("native_ad_count")
        @Expose
        internal var native_ad_count: String? = null

        @SerializedName("native_ad")
        @Expose
        internal var native_ad: String? = null
    }
}
