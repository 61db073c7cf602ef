/*
 * Turns chart axis values, read as epoch seconds, into medium-length date labels in the default
 * locale.
 */
package com.dalrotra.cryptocompare.view.activity

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

import java.text.DateFormat
import java.util.Date
import java.util.Locale

class DateAxisFormatter : IndexAxisValueFormatter() {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // Truncates the float, then scales seconds to milliseconds; 86400f becomes 86400000, one
        // day after the epoch.
        val millis: Long = value.toLong() * 1000
        val date = Date(millis)

        // Use the user's default time zone and language
        val dateFormat: DateFormat =
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        return dateFormat.format(date)
    }
}
