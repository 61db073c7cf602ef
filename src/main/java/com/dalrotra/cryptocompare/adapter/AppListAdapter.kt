/*
 * Binds a list of app entries to rows that show an HTML-rendered title and description and an icon
 * that Glide loads from baseUrl plus the entry's icon path. A tap on a row passes the whole list
 * and the row position to the AppClickListener given to the constructor. onBindViewHolder writes
 * every view on each bind because rows are recycled: it hides empty fields, falls back to a
 * default title and clears the icon.
 */
package com.dalrotra.cryptocompare.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalrotra.cryptocompare.databinding.RvAppListBinding
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.responseBean.AboutUsModel

class AppListAdapter(
    private val mContext: Context,
    private val appList: List<AboutUsModel.AppsInfoModel?>,
    private val baseUrl: String,
    private val appClickListener: AppClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = AppListAdapter::class.java.name

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewBinding = RvAppListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AppNewsHolder(viewBinding)
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AppNewsHolder).apply {
            // A null entry returns right away, so none of the row's views or its click listener
            // are set for that position.
            val data = appList[position] ?: return
            // Visibility is set in every branch. The description is shown only for non-empty text
            // and hidden for null or empty text, so a recycled row never keeps a stale
            // description.
            data.appDesc?.let {
                if (it.isNotEmpty()) {
                    viewBinding.idTvAppDesc.text = Html.fromHtml(data.appDesc, Html.FROM_HTML_MODE_LEGACY)
                    viewBinding.idTvAppDesc.visible()
                } else {
                    viewBinding.idTvAppDesc.gone()
                }
            } ?: kotlin.run {
                viewBinding.idTvAppDesc.gone()
            }
            // A null or empty name falls back to the literal "App Name", so the title is never
            // blank.
            data.appName?.let {
                if (it.isNotEmpty()) {
                    viewBinding.idTvAppTitle.text = Html.fromHtml(data.appName, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    viewBinding.idTvAppTitle.text = Html.fromHtml("App Name", Html.FROM_HTML_MODE_LEGACY)
                }
            } ?: kotlin.run {
                viewBinding.idTvAppTitle.text = Html.fromHtml("App Name", Html.FROM_HTML_MODE_LEGACY)
            }
            data.icon?.let {
                if (it.isNotEmpty()) {
                    // Plain concatenation with no separator added: baseUrl "img/" and icon "a.png"
                    // give "img/a.png".
                    val imgUrl = "$baseUrl${data.icon}"
                    Glide.with(mContext)
                        .load(imgUrl)
                        .into(viewBinding.ivAppIcon)
                } else {
                    // Clearing the view stops a recycled row from keeping the previous entry's
                    // icon.
                    Glide.with(mContext).clear(viewBinding.ivAppIcon)
                }
            } ?: Glide.with(mContext).clear(viewBinding.ivAppIcon)
            viewBinding.llApp.setOnClickListener {
                // The lambda captures the position from bind time, not the holder's current
                // adapter position.
                appClickListener.onAppOption(appList, position)
            }
        }
    }

    class AppNewsHolder(var viewBinding: RvAppListBinding) : RecyclerView.ViewHolder(viewBinding.root)
    interface AppClickListener {
        fun onAppOption(data: List<AboutUsModel.AppsInfoModel?>, position: Int)
    }
}
