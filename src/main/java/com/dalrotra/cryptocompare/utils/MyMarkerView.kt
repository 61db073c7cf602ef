/*
 * Chart marker that fills in the touched entry's price and time. It sets both texts before calling
 * the base refreshContent, so the base class measures the marker with the new content.
 */
package com.dalrotra.cryptocompare.utils

import android.content.Context
import android.widget.TextView
import com.dalrotra.cryptocompare.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Chart marker showing the touched point's price and date (x is unix seconds).
 */
class MyMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private val tvPrice: TextView = findViewById(R.id.tvPrice)
    private val tvDate: TextView = findViewById(R.id.tvDate)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        // Two decimals in the device locale: 1234.567 shows as "1234.57", or "1234,57" where the
        // comma is the decimal sign.
        tvPrice.text = String.format(Locale.getDefault(), "%.2f", e.y)
        // toLong drops any fraction of a second before multiplying by 1000 to get milliseconds.
        // The time is shown in the device time zone.
        tvDate.text = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(Date(e.x.toLong() * 1000))
        super.refreshContent(e, highlight)
    }
}
