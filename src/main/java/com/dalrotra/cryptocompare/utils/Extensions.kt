/*
 * Visibility, connectivity, activity-start and toast helpers written as Kotlin extensions. Each
 * also has a plain function under a different JVM name so Java code can call it.
 */
package com.dalrotra.cryptocompare.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Uses the deprecated NetworkInfo API. No active network yields null, which compares as false.
    return cm.activeNetworkInfo?.isConnected == true
}

/**
 * Without the new name, this would compile to the same static isNetworkAvailable(Context)
 * signature as the extension above; the same applies to the two wrappers below.
 */
@JvmName("isNetworkAvailableFor")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

fun Activity.startActivityCustom(intent: Intent) {
    startActivity(intent)
}

@JvmName("startActivityCustomFor")
fun startActivityCustom(activity: Activity, intent: Intent) = activity.startActivityCustom(intent)

fun Context.toastInfo(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("toastInfoFor")
fun toastInfo(context: Context, msg: String) = context.toastInfo(msg)
