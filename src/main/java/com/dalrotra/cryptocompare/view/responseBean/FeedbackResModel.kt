/*
 * Receives the feedback reply as two strings. The API test expects success "1" and msg "Thank you
 * for your feedback".
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FeedbackResModel : Serializable {
    @SerializedName("success")
    @Expose
    internal var success: String = ""

    @SerializedName("msg")
    @Expose
    internal var msg: String = ""
}
