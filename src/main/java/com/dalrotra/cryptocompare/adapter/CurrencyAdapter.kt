/*
 * Shows a list of currencies in a RecyclerView. Each row's name, symbol, flag image and rate come
 * from currencyListFiltered, which starts as the same list object as currencyList. A check mark
 * appears only on items whose isSelected flag is set. Tapping a row rewrites that flag across both
 * lists, rebinds all rows and then reports the tap to CoinsClickListener. getFilter narrows
 * currencyListFiltered by name or symbol and rebinds, and later taps pass the narrowed list and a
 * position within it.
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
import com.dalrotra.cryptocompare.databinding.RvCurrencyBinding
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.view.responseBean.CryptoCurrencyModel
import java.util.Locale

class CurrencyAdapter(
    private var mContext: Context,
    private var currencyList: MutableList<CryptoCurrencyModel>,
    private var coinsClickListener: CoinsClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    private val TAG = CurrencyAdapter::class.java.name
    /**
     * The single callback gets currencyListFiltered and the tapped row's index into that list, not
     * into currencyList.
     */
    interface CoinsClickListener {

        fun onCurrencySelect(data: MutableList<CryptoCurrencyModel>, position: Int)
    }

    /**
     * Reassigned by publishResults; an empty query sets it back to the currencyList object itself.
     */
    var currencyListFiltered: MutableList<CryptoCurrencyModel> = currencyList
    private var selectedItem = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RvCurrencyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CurrencyHolder(binding)
    }

    override fun getItemCount(): Int {
        return currencyListFiltered.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CurrencyHolder).apply {
            val currencyModel = currencyListFiltered[position];
            Log.e(TAG, "currencyModel :  " + Gson().toJson(currencyModel))
            // The check mark follows only isSelected, so it is the rebind after a tap that moves
            // it to the newly chosen row.
            if (currencyModel.isSelected) viewBinding.idIvSelect.visible() else viewBinding.idIvSelect.gone()
            // Html.fromHtml renders any tags in the name instead of showing them as text; a null
            // or empty name, symbol or image URL leaves that view as it currently is.
            currencyModel.name?.let { if (currencyModel.name!!.isNotEmpty()) viewBinding.idTvCurrencyName.text = Html.fromHtml(it,Html.FROM_HTML_MODE_LEGACY) }
            currencyModel.symbol?.let { if (currencyModel.symbol!!.isNotEmpty()) viewBinding.idTvCurrencySymbol.text = Html.fromHtml(it,Html.FROM_HTML_MODE_LEGACY) }
            currencyModel.imageUrl?.let { if (currencyModel.imageUrl!!.isNotEmpty()) Glide.with(mContext).load(currencyModel.imageUrl).into(viewBinding.idIvFlag) }
            currencyModel.rate?.let { if (currencyModel.rate!!.isNotEmpty()) {
                var finalRate : Double = Utility.roundOffDecimal(currencyModel.rate!!.toDouble())
                if (finalRate < 0) {
                    viewBinding.idTvCurrencyRate.text = Html.fromHtml("<font color=" +mContext.getColor(R.color.BrandBlack) + ">" + "(" + "</font><font color=" +mContext.getColor(R.color.red) + ">" + finalRate + "</font><font color=" +mContext.getColor(R.color.BrandBlack) + ">" + ")" + "</font>",Html.FROM_HTML_MODE_LEGACY)
                } else {
                    viewBinding.idTvCurrencyRate.text = Html.fromHtml("<font color=" +mContext.getColor(R.color.BrandBlack) + ">" + "(" + "</font><font color=" +mContext.getColor(R.color.green) + ">" + finalRate + "</font><font color=" +mContext.getColor(R.color.BrandBlack) + ">" + ")" +"</font>",Html.FROM_HTML_MODE_LEGACY)
                }
            }}
            // Items with equal names are all selected together; if the tapped item's name is null
            // or empty, every item ends up unselected.
            viewBinding.idCvCoin.setOnClickListener {
                // Mark only the currency with the tapped name as selected, in both lists
                for (currency in currencyList) {
                    currency.isSelected = currency.name!=null && currency.name!!.isNotEmpty() && currency.name.equals(currencyModel.name)
                }
                for (currency in currencyListFiltered) {
                    currency.isSelected = currency.name!=null && currency.name!!.isNotEmpty() && currency.name.equals(currencyModel.name)
                }
                // All check marks are refreshed before the listener runs, and position is the one
                // captured when this row was bound.
                notifyDataSetChanged()
                coinsClickListener.onCurrencySelect(currencyListFiltered, position)
            }
        }
    }

    /**
     * Keeps the inflated binding so onBindViewHolder can reach the row's views.
     */
    class CurrencyHolder(var viewBinding: RvCurrencyBinding) :
        RecyclerView.ViewHolder(viewBinding.root)

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns the full currencyList object. Otherwise a new list is built
             * of items whose lowercased name or symbol contains the query. A null name or symbol
             * throws. Runs on a worker thread, so only publishResults swaps currencyListFiltered.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                val filtered = if (charString.isEmpty())
                    currencyList
                else {
                    val filteredList: MutableList<CryptoCurrencyModel> = ArrayList()
                    for (currencyModel: CryptoCurrencyModel in currencyList) {
                        if (currencyModel.name!!.lowercase(Locale.getDefault())
                                .contains(charString.lowercase(Locale.getDefault())) || currencyModel.symbol!!.lowercase(
                                Locale.getDefault()
                            )
                                .contains(
                                    charString.lowercase(Locale.getDefault())
                                )
                        ) filteredList.add(currencyModel)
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
                // currency list type, and every row is rebound against the new list.
                currencyListFiltered = (if (filterResults.values != null) filterResults.values else ArrayList<Any>()) as MutableList<CryptoCurrencyModel>
                notifyDataSetChanged()
            }
        }
    }
}
