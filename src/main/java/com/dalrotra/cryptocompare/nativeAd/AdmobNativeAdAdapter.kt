/*
 * Interleaves native ad rows into another RecyclerView adapter's list, translating outer positions
 * to the wrapped adapter's positions so that adapter creates and binds its own rows unchanged.
 * Every change the wrapped adapter reports becomes a full refresh of this adapter. Ad rows have
 * their own view type. Each ad holder inflates a template picked by type and starts its own ad
 * load when it is created, and binding leaves ad rows alone. Builder supplies the interval; its
 * default of 0 adds no ads.
 */
package com.dalrotra.cryptocompare.nativeAd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.visible
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Wraps a list adapter and puts one native-ad row after every [interval] rows of it, e.g. interval
 * 2 over 5 rows gives: row row ad row row ad row.
 */
@Suppress("UNCHECKED_CAST")
class AdmobNativeAdAdapter private constructor(
    private val adUnitId: String,
    adapter: RecyclerView.Adapter<*>,
    private val type: String,
    private val interval: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    init {
        // Every ad row shifts the outer positions, so a ranged notification cannot be passed on
        // with the same numbers. Each kind is therefore turned into notifyDataSetChanged.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyDataSetChanged()
        })
    }

    /**
     * Every (interval + 1)-th outer position is an ad: interval 2 puts ads at positions 2, 5 and
     * 8. An interval of 0 or less gives no ads.
     */
    private fun isAd(position: Int) = interval > 0 && (position + 1) % (interval + 1) == 0

    /**
     * Subtracts the ads that come before this position. With interval 2, position 6 has 6 / 3 = 2
     * ads before it, so it maps to wrapped row 4.
     */
    private fun wrappedPosition(position: Int) = if (interval > 0) position - position / (interval + 1) else position

    override fun getItemCount(): Int {
        val count = adapter.itemCount
        // One ad follows each full group of rows: 5 rows at interval 2 give 5 + 2 = 7. With 4 rows
        // the total is 6, and the last outer row is an ad.
        return if (interval > 0) count + count / interval else count
    }

    /**
     * Non-ad positions pass the wrapped adapter's own view type through, so it can still tell its
     * row kinds apart in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        if (isAd(position)) TYPE_AD else adapter.getItemViewType(wrappedPosition(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != TYPE_AD) return adapter.onCreateViewHolder(parent, viewType)
        val inflater = LayoutInflater.from(parent.context)
        val row = inflater.inflate(R.layout.native_item_admob_native_ad, parent, false)
        val container = row.findViewById<LinearLayout>(R.id.ad_container)
        val template = when (type) {
            "small" -> R.layout.native_small_template_view
            "medium" -> R.layout.native_medium_template_view
            else -> R.layout.native_custom_small_template_view
        }
        // The template is attached inside ad_container, which loadAd then searches for
        // native_ad_view.
        inflater.inflate(template, container, true)
        // The load runs once per created ad holder, not per bind. A recycled ad holder keeps its
        // ad, so the number of loads follows how many ad holders RecyclerView creates.
        loadAd(container)
        return object : RecyclerView.ViewHolder(row) {}
    }

    private fun loadAd(container: View) {
        AdLoader.Builder(container.context, adUnitId).forNativeAd { ad ->
            val adView = container.findViewById<NativeAdView>(R.id.native_ad_view)
            adView.findViewById<TextView>(R.id.primary).text = ad.headline
            adView.findViewById<TextView>(R.id.body).text = ad.body
            adView.findViewById<Button>(R.id.cta).text = ad.callToAction
            val icon = adView.findViewById<ImageView>(R.id.icon)
            val drawable = ad.icon?.drawable
            // An ad without an icon hides the icon view rather than leaving it empty.
            if (drawable != null) icon.setImageDrawable(drawable) else icon.gone()
            // Registers the ad with its view after the asset views are filled.
            adView.setNativeAd(ad)
            container.visible()
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // A failed load hides the container, so the ad row shows no empty ad.
                container.gone()
            }
        }).build().loadAd(AdRequest.Builder().build())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad holders are never bound here; their content comes only from the load started in
        // onCreateViewHolder.
        if (!isAd(position)) adapter.onBindViewHolder(holder, wrappedPosition(position))
    }

    class Builder private constructor(
        private val adUnitId: String,
        private val adapter: RecyclerView.Adapter<*>,
        private val type: String
    ) {
        private var interval = 0

        /**
         * Returns this same Builder, so calls can be chained before build.
         */
        fun adItemInterval(interval: Int) = apply { this.interval = interval }

        fun build() = AdmobNativeAdAdapter(adUnitId, adapter, type, interval)

        companion object {
            fun with(adUnitId: String, adapter: RecyclerView.Adapter<*>, type: String) =
                Builder(adUnitId, adapter, type)
        }
    }

    companion object {
        private const val TYPE_AD = 900
    }
}
