/*
 * Receives the device-info reply as two strings, status and message, which stay empty until Gson
 * fills them. The API test expects status "1".
 */
package com.dalrotra.cryptocompare.view.responseBean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DeviceInfoModel : Serializable {
    @SerializedName("status")
    @Expose
    internal var status: String = ""

    @SerializedName("message")
    @Expose
    internal var message: String = ""
}
