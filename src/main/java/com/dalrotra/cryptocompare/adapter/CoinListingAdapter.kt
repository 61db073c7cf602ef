/*
 * Shows a list of coins in a RecyclerView. Each row's name, symbol, icon, percentage change and
 * price come from coinListFiltered, which starts as the same list object as coinList. The price is
 * multiplied by a currency rate that init reads, along with a currency symbol, from
 * CryptoTrackerPrefManager, so rows use whatever those preferences hold when the adapter is built.
 * A query given to getFilter rebuilds coinListFiltered from coinList and rebinds every row. Row
 * and heart taps go to CoinsClickListener with the filtered list and the row's position, and a
 * heart tap flips isFav on that item before its callback runs.
 */
package com.dalrotra.cryptocompare.adapter

import android.content.Context
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.databinding.RvCoinBinding
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel
import java.util.Locale

class CoinListingAdapter(
    private var mContext: Context,
    private var coinList: MutableList<CoinListResModel.CoinDataModel>,
    private var coinsClickListener: CoinsClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    private val TAG = CoinListingAdapter::class.java.name

    /**
     * Both callbacks get coinListFiltered and an index into it, not into coinList, so the receiver
     * must read the item from the list it is handed.
     */
    interface CoinsClickListener {
        fun onCoinDetails(data: MutableList<CoinListResModel.CoinDataModel>, position: Int)
        fun onFav(data: MutableList<CoinListResModel.CoinDataModel>, position: Int)
    }

    /**
     * Public, and reassigned by publishResults; until a filter runs, and again after an empty
     * query, it is the coinList object itself, so a change to one shows in the other.
     */
    var coinListFiltered: MutableList<CoinListResModel.CoinDataModel> = coinList
    /**
     * These defaults are replaced in init, which runs after the property initializers because it
     * sits below them in the class body.
     */
    private var currencySymbol: String? = "$"
    private var currencyRate: String? = "1"


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RvCoinBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CoinHolder(binding)
    }

    override fun getItemCount(): Int {
        return coinListFiltered.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CoinHolder).apply {
            val coinModel = coinListFiltered[position];
            // Serializes the item to JSON with a new Gson on every bind and logs it at error
            // level.
            Log.e(TAG, "coinModel :  " + Gson().toJson(coinModel))
            if (coinModel.isFav)
                viewBinding.idIvFav.setImageResource(R.mipmap.ic_heart_fill)
            else
                viewBinding.idIvFav.setImageResource(R.mipmap.ic_heart_empty)
            // Html.fromHtml renders any tags in the name instead of showing them as text; a null
            // or empty name, symbol or image URL leaves that view as it currently is.
            coinModel.name?.let { if (coinModel.name!!.isNotEmpty()) viewBinding.idTvCoinName.text = Html.fromHtml(it,Html.FROM_HTML_MODE_LEGACY) }
            coinModel.symbol?.let { if (coinModel.symbol!!.isNotEmpty()) viewBinding.idTvSymbol.text = Html.fromHtml(it,Html.FROM_HTML_MODE_LEGACY) }
            coinModel.imageUrl?.let { if (coinModel.imageUrl!!.isNotEmpty()) Glide.with(mContext).load(coinModel.imageUrl).into(viewBinding.idIvCoin) }
            coinModel.rate?.let { if (coinModel.rate!!.isNotEmpty()) {
                if (coinModel.rate!!.toDouble() < 0) {
                    viewBinding.idTvPricePercent.text = Html.fromHtml("<font color=" +mContext.getColor(R.color.BrandBlack) + ">" + "(" + "</font><font color=" +mContext.getColor(R.color.red) + ">" + coinModel.rate + "%" + "</font><font color=" +mContext.getColor(R.color.BrandBlack) + ">" + ")" + "</font>",Html.FROM_HTML_MODE_LEGACY)
                } else {
                    viewBinding.idTvPricePercent.text = Html.fromHtml("<font color=" +mContext.getColor(R.color.BrandBlack)+ ">" + "(" + "</font><font color=" +mContext.getColor(R.color.green) + ">" + coinModel.rate + "%" + "</font><font color=" +mContext.getColor(R.color.BrandBlack) + ">" + ")" +"</font>",Html.FROM_HTML_MODE_LEGACY)
                }
            }}
            // The price is rounded and shown with the symbol first. When a stored currency rate
            // exists, the rounded rate times the rounded price is rounded again and replaces that
            // text; for example price "2" and rate "3", if rounding leaves them unchanged, show as
            // the symbol followed by " 6.0".
            coinModel.price?.let {
                if (coinModel.price!!.isNotEmpty()) {
                    var finalPrice : Double = Utility.roundOffDecimal(coinModel.price!!.toDouble())
                    viewBinding.idTvPrice.text = currencySymbol +" "+ finalPrice.toString()
                    // Convert the price with the selected currency's rate
                    if(currencyRate!= null && currencyRate!!.isNotEmpty())
                    {
                        var currencyRateRound = Utility.roundOffDecimal(currencyRate!!.toDouble());
                        finalPrice = Utility.roundOffDecimal(currencyRateRound*finalPrice);
                        viewBinding.idTvPrice.text = currencySymbol +" "+ finalPrice.toString()
                    }

                }
            }
            // position is captured when the row is bound, so it indexes coinListFiltered as it was
            // at that bind.
            viewBinding.idCvCoin.setOnClickListener {
                coinsClickListener.onCoinDetails(coinListFiltered, position)
            }
            // The heart image is switched here directly rather than through a rebind, and isFav is
            // changed before onFav is called, so the callback sees the new value.
            viewBinding.idllFav.setOnClickListener {
                // Filtered items are the same objects as in coinList, so this updates both lists
                if (coinModel.isFav) {
                    viewBinding.idIvFav.setImageResource(R.mipmap.ic_heart_empty)
                    coinListFiltered[position].isFav = false
                } else {
                    viewBinding.idIvFav.setImageResource(R.mipmap.ic_heart_fill)
                    coinListFiltered[position].isFav = true
                }
                coinsClickListener.onFav(coinListFiltered, position)
            }
        }
    }

    /**
     * Keeps the inflated binding so onBindViewHolder can reach the row's views.
     */
    class CoinHolder(var viewBinding: RvCoinBinding) : RecyclerView.ViewHolder(viewBinding.root)

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches when the lowercased name or symbol contains the lowercased query, using the
             * default locale. For example, "BT" matches symbol "btc". A null name or symbol matches
             * as empty. Runs on a worker thread, so only publishResults swaps coinListFiltered.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                val filtered = if (charString.isEmpty())
                    coinList
                else {
                    val filteredList: MutableList<CoinListResModel.CoinDataModel> = ArrayList()
                    for (coinModel: CoinListResModel.CoinDataModel in coinList) {
                        if (coinModel.name.orEmpty().lowercase(Locale.getDefault())
                                .contains(charString.lowercase(Locale.getDefault())) || coinModel.symbol.orEmpty().lowercase(
                                Locale.getDefault()
                            )
                                .contains(charString.lowercase(Locale.getDefault()))
                        ) filteredList.add(coinModel)
                    }
                    filteredList
                }
                val filterResults: Filter.FilterResults = Filter.FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: Filter.FilterResults
            ) {
                // A null result becomes an empty list; otherwise the values are cast back to the
                // coin list type, and notifyDataSetChanged rebinds every row against the new list.
                coinListFiltered = (if (filterResults.values != null) filterResults.values else ArrayList<Any>()) as MutableList<CoinListResModel.CoinDataModel>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Both values are read only here, once per adapter, so later changes to these preferences are
     * not seen by an adapter that already exists.
     */
    init {
        currencySymbol = CryptoTrackerPrefManager.getInstance(mContext).getStringPref("currencySymbol")
        currencyRate = CryptoTrackerPrefManager.getInstance(mContext).getStringPref("currencyRate")
    }
}
