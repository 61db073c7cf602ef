/*
 * Receives Firebase Cloud Messaging events and turns them into local notifications through
 * Notification.sendNotification. A data payload is parsed into a JSONObject, and its nested "data"
 * object must hold all the expected keys before anything is posted. A notification payload is
 * posted from its body, whatever happened to the data payload. Refreshed push tokens are stored in
 * CryptoTrackerPrefManager under "pushToken".
 */
package com.dalrotra.cryptocompare.notification

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"

    }

    /**
     * The data branch and the notification branch run independently, so a message carrying both
     * payloads can post two notifications.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.from)
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {

            Log.e(TAG, "Message data payload: " + remoteMessage.data)
            // Any parse or handling failure is only logged, which lets the notification-payload
            // branch below still run.
            try {
                val json = JSONObject(remoteMessage.data.toString())
                handleDataMessage(json)
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }

        }

        var notification = remoteMessage.notification
        if (notification != null) {
            Log.e(TAG, "Message Notification Body: " + notification.body)
            var strMessage: String? = notification.body


            if (strMessage != null) {
                // When a notification has no body, nothing is posted from this branch, and the
                // title always comes from the app name.
                Notification.sendNotification(this, strMessage, getString(R.string.app_name), "")
            }
        }

    }


    /**
     * The token is only stored in preferences and not sent anywhere from here, so other code has
     * to read "pushToken" to use it.
     */
    override fun onNewToken(token: String) {
        Log.e(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {

        Log.e(TAG, "sendRegistrationTokenToServer($token)")

        if (token != null) {
            CryptoTrackerPrefManager.getInstance(applicationContext).saveStringPref("pushToken", token)
        }

    }

    /**
     * Expects a JSON object shaped as {"data": {"message", "image", "timestamp", "type",
     * "title"}}. If any of these keys is missing, getString throws a JSONException, and the method
     * only logs it without posting.
     */
    private fun handleDataMessage(json: JSONObject) {

        Log.e(TAG, "push json: $json")

        try {
            val data = json.getJSONObject("data")

            var msg = data.getString("message")
            // Read only so that a payload without these keys is rejected
            data.getString("image")
            data.getString("timestamp")
            var type = data.getString("type")

            var title = data.getString("title")

            // This analytics event is logged once all keys have been read, even if the message
            // turns out to be empty and no notification is shown.
            CryptoTracker.logCustomEvent(applicationContext, "noti_click", "notification", "noti_click")
            if (!type.isNullOrEmpty()) {

                // Only a non-empty type is saved, so an empty one leaves the previously stored
                // "type" preference in place.
                CryptoTrackerPrefManager.getInstance(applicationContext).saveStringPref("type", type)
            }
            if (msg.isNotEmpty()) {

                Notification.sendNotification(this, msg, title, "")

            }


        } catch (e: JSONException) {
            Log.e(TAG, "Json Exception: " + e.message)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

}
