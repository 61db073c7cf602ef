/*
 * Turns news items into list rows showing the headline, provider, a relative age and an optional
 * image, and opens DashNewsDetailsActivity with the whole item when a row's card is tapped. The
 * age comes from two steps: Utility.convertParseDate rewrites the date, then
 * Utility.getTimesAgoDate turns it into an "x ago" text. If either step fails, the row shows the
 * raw trimmed date instead.
 */
package com.dalrotra.cryptocompare.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalrotra.cryptocompare.databinding.RvDashNewsBinding
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.activity.DashNewsDetailsActivity
import com.dalrotra.cryptocompare.view.model.NewsResModel

class DashNewsAdapter(
    private val newsList: List<NewsResModel.NewsDataModel>
) : RecyclerView.Adapter<DashNewsAdapter.NewsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NewsHolder(RvDashNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = newsList.size

    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        val item = newsList[position]
        holder.viewBinding.apply {
            idTvTitle.text = item.headline
            idTvAuthor.text = item.newsProviderName
            val date = item.date.orEmpty().trim()
            // The output pattern drops the month's leading zero (03 becomes 3), and
            // getTimesAgoDate parses exactly that pattern. A missing or unparseable date gives
            // null here.
            val parseDate = Utility.convertParseDate(date, "yyyy-MM-dd HH:mm:ss", "yyyy-M-dd HH:mm:ss")
            idTvDate.text = if (parseDate.isNullOrEmpty()) date else Utility.getTimesAgoDate(parseDate)
            // Rows are recycled, so the image is hidden or shown again on every bind. Otherwise a
            // row without an image could keep the previous item's visibility.
            if (item.relatedImageBig.isNullOrEmpty()) {
                ivNews.gone()
            } else {
                ivNews.visible()
                Glide.with(ivNews).load(item.relatedImageBig).into(ivNews)
            }
            cvBusinessNews.setOnClickListener {
                // The item is sent as a Serializable extra under "dash_news_data", so the whole
                // NewsDataModel travels with the Intent.
                it.context.startActivity(
                    Intent(it.context, DashNewsDetailsActivity::class.java).putExtra("dash_news_data", item)
                )
            }
        }
    }

    class NewsHolder(val viewBinding: RvDashNewsBinding) : RecyclerView.ViewHolder(viewBinding.root)
}
