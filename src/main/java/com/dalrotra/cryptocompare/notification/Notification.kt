/*
 * Builds local notifications that open MainActivity or that a caller can post itself.
 * sendNotification builds the notification, makes sure its channel exists and posts it right away.
 * serviceNotification builds one on a separate low-importance channel and only returns it, so
 * posting it is up to the caller. Both prefix the message with a space and append extraData after
 * another space.
 */
package com.dalrotra.cryptocompare.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.view.activity.MainActivity

object Notification {


    fun sendNotification(context : Context, messageBody: String, title: String, extraData: String) {
        var messageBody = messageBody
        // For example, messageBody "Hi" with an empty extraData becomes " Hi ", so the leading and
        // trailing spaces show up in the text.
        messageBody = " $messageBody $extraData"

        val notificationIntent : Intent =Intent(context, MainActivity::class.java)

        notificationIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
        // PendingIntent. On Android 12 and later, a mutability flag is required, so FLAG_IMMUTABLE
        // is added there.
        val intent = PendingIntent.getActivity(context, 0, notificationIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT)

        // The channel id is the app name string, so the same text is both the channel id and its
        // visible name.
        val channelId = context.getString(R.string.app_name)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setSound(defaultSoundUri)
                .setContentIntent(intent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, context.getString(R.string.app_name) /* channel name */,
                    NotificationManager.IMPORTANCE_DEFAULT)
            // Creating a channel that already exists with the same id does not reset it, so
            // calling this on every post has no further effect.
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new notification replace the one still showing, rather than
        // stacking up.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    fun serviceNotification(context : Context, messageBody: String, title: String, extraData: String) : android.app.Notification {
        var messageBody = messageBody
        messageBody = " $messageBody $extraData"

        // Because this channel id is separate from the one sendNotification uses, users can mute
        // the two channels independently.
        val channelId = "Foreground Service"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder : NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setSound(defaultSoundUri)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, sound comes from the channel rather than from the builder.
            // With IMPORTANCE_LOW, these notifications make no sound even though setSound is
            // called.
            val channel = NotificationChannel(channelId, context.getString(R.string.app_name) /* channel name */,
                NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
        return builder.build()
    }

}
