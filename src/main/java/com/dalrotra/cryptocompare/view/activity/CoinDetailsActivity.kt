/*
 * Shows one coin's details from the launching intent: name, price and market cap converted by a
 * stored currency rate, volume, supplies, and red or green percentage changes, plus a price chart
 * for a chosen range. onCreate sets up the chart axis formatter, then declaration reads
 * preferences and the intent, fills the views and starts the first "24h" chart load on an IO
 * coroutine. Each range button restyles the row, writes the shared range field and starts another
 * load; callOnCoinsChartApiList fetches and parses off the main thread and passes entries to
 * setLineChartData on Main only if range still matches. Leaving the screen goes through
 * showFullScreenAd, which counts exits in preferences and shows a loaded interstitial once the
 * count reaches a threshold.
 */
package com.dalrotra.cryptocompare.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.databinding.ActivityCoinDetailsBinding
import com.dalrotra.cryptocompare.networkApi.NetworkRestClient
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.MyMarkerView
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.isNetworkAvailable
import com.dalrotra.cryptocompare.utils.toastInfo
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel.CoinDataModel
import com.dalrotra.cryptocompare.view.responseBean.CryptoChartModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CoinDetailsActivity : AppCompatActivity() {
  /**
   * Read from the "coin_data" intent extra in declaration; setHeader falls back to the app name
   * while it is null.
   */
  private var coinDataModel: CoinDataModel? = null
  /**
   * Multiplier read from the "currencyRate" preference; when null or empty, price and market cap
   * stay unconverted.
   */
  private var currencyRate: String? = ""
  /**
   * Prefix for price and market cap only; volume is shown without it.
   */
  private var currencySymbol: String = ""
  private lateinit var binding: ActivityCoinDetailsBinding
  /**
   * Assigned in initBannerAds before any read; the banner is built only when it equals "1".
   */
  private lateinit var isBannerAds: String
  
  private val TAG = "CoinDetailsActivity"
  private var isInterstitialAds: String = ""
  /**
   * Refreshed by each loadInterstitialAds call from onResume and null before the first one;
   * onBackPressed takes the ad path only when it is "1".
   */
  private var isShowInterstitialAds: String? = null
  /**
   * Set when a load completes and reset to null on load failure; while non-null,
   * loadInterstitialAds starts no new load.
   */
  var interstitialAd: InterstitialAd? = null
  /**
   * Cached copy of the persisted exit count stored under "interstitialAdCount"; each use re-reads
   * it from preferences first.
   */
  private var interstitialAdsCount: Int = 0
  private var adView: AdView? = null
  /**
   * Replaced by the coin's coinId in declaration. It is used as the coin path segment of the
   * chart URL.
   */
  var source: String? = "bitcoin"
  /**
   * Written on the main thread by the range buttons and compared in callOnCoinsChartApiList so
   * that a response for an older range is dropped.
   */
  var range: String = "24h"
  
  /**
   * binding must be inflated before the other steps because they all touch views, and declaration
   * must run before setHeader so the title can use coinDataModel.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityCoinDetailsBinding.inflate(this.layoutInflater)
    setContentView(binding.root)
    supportActionBar?.hide()
    configureLineChart()
    declaration()
    setHeader()
    clickEventListener()
  }
  
  /**
   * The back icon takes the same ad-counting path as the back key, so it may show an interstitial
   * instead of leaving at once.
   */
  private fun setHeader() {
    binding.header.tvCName.text = coinDataModel?.name ?: getString(R.string.app_name)
    binding.header.ivBack.visibility = View.VISIBLE
    binding.header.ivBack.setOnClickListener {
      showFullScreenAd(this)
    }
  }
  
  /**
   * All six buttons follow one pattern: mark self selected, mark the other five unselected, set
   * range, then load. Taps do nothing while source is null or empty. Example: tapping 1w and then
   * 1m quickly starts two requests; if the 1w answer arrives after range became "1m", it is
   * discarded.
   */
  private fun clickEventListener() {
    binding.idTv24h.setOnClickListener {
      if (null != source && source!!.isNotEmpty()) {
        changeBtnBackground(isSelected = true, binding.idTv24h)
        changeBtnBackground(isSelected = false, binding.idTv1W)
        changeBtnBackground(isSelected = false, binding.idTvOneMonth)
        changeBtnBackground(isSelected = false, binding.idTvThreeMonth)
        changeBtnBackground(isSelected = false, binding.idTvSixMonth)
        changeBtnBackground(isSelected = false, binding.idTvOneYear)
        // range is set before the launch so the response check compares against this tap's value.
        range = "24h"
        // The request blocks on the network, so it runs on IO; the chart update is posted back to
        // Main inside callOnCoinsChartApiList.
        CoroutineScope(Dispatchers.IO).launch {
          callOnCoinsChartApiList(source, range)
        }
      }
    }
    
    binding.idTv1W.setOnClickListener {
      if (null != source && source!!.isNotEmpty()) {
        changeBtnBackground(isSelected = false, binding.idTv24h)
        changeBtnBackground(isSelected = true, binding.idTv1W)
        changeBtnBackground(isSelected = false, binding.idTvOneMonth)
        changeBtnBackground(isSelected = false, binding.idTvThreeMonth)
        changeBtnBackground(isSelected = false, binding.idTvSixMonth)
        changeBtnBackground(isSelected = false, binding.idTvOneYear)
        range = "1w"
        CoroutineScope(Dispatchers.IO).launch {
          callOnCoinsChartApiList(source, range)
        }
      }
    }
    
    binding.idTvOneMonth.setOnClickListener {
      if (null != source && source!!.isNotEmpty()) {
        changeBtnBackground(isSelected = false, binding.idTv24h)
        changeBtnBackground(isSelected = false, binding.idTv1W)
        changeBtnBackground(isSelected = true, binding.idTvOneMonth)
        changeBtnBackground(isSelected = false, binding.idTvThreeMonth)
        changeBtnBackground(isSelected = false, binding.idTvSixMonth)
        changeBtnBackground(isSelected = false, binding.idTvOneYear)
        range = "1m"
        CoroutineScope(Dispatchers.IO).launch {
          callOnCoinsChartApiList(source, range)
        }
      }
    }
    
    binding.idTvSixMonth.setOnClickListener {
      if (null != source && source!!.isNotEmpty()) {
        changeBtnBackground(isSelected = false, binding.idTv24h)
        changeBtnBackground(isSelected = false, binding.idTv1W)
        changeBtnBackground(isSelected = false, binding.idTvOneMonth)
        changeBtnBackground(isSelected = false, binding.idTvThreeMonth)
        changeBtnBackground(isSelected = true, binding.idTvSixMonth)
        changeBtnBackground(isSelected = false, binding.idTvOneYear)
        range = "6m"
        CoroutineScope(Dispatchers.IO).launch {
          callOnCoinsChartApiList(source, range)
        }
      }
    }
    
    binding.idTvOneYear.setOnClickListener {
      if (null != source && source!!.isNotEmpty()) {
        changeBtnBackground(isSelected = false, binding.idTv24h)
        changeBtnBackground(isSelected = false, binding.idTv1W)
        changeBtnBackground(isSelected = false, binding.idTvOneMonth)
        changeBtnBackground(isSelected = false, binding.idTvThreeMonth)
        changeBtnBackground(isSelected = false, binding.idTvSixMonth)
        changeBtnBackground(isSelected = true, binding.idTvOneYear)
        range = "1y"
        CoroutineScope(Dispatchers.IO).launch {
          callOnCoinsChartApiList(source, range)
        }
      }
    }
    
    binding.idTvThreeMonth.setOnClickListener {
      if (null != source && source!!.isNotEmpty()) {
        changeBtnBackground(isSelected = false, binding.idTv24h)
        changeBtnBackground(isSelected = false, binding.idTv1W)
        changeBtnBackground(isSelected = false, binding.idTvOneMonth)
        changeBtnBackground(isSelected = true, binding.idTvThreeMonth)
        changeBtnBackground(isSelected = false, binding.idTvSixMonth)
        changeBtnBackground(isSelected = false, binding.idTvOneYear)
        range = "3m"
        CoroutineScope(Dispatchers.IO).launch {
          callOnCoinsChartApiList(source, range)
        }
      }
    }
  }
  
  /**
   * Selected buttons get bg_btn_selected with white text; all others get bg_btn_unselected with
   * colorText.
   */
  private fun changeBtnBackground(isSelected: Boolean, view: TextView) {
    if (isSelected) {
      view.setBackgroundResource(R.drawable.bg_btn_selected)
      view.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
    } else {
      view.setBackgroundResource(R.drawable.bg_btn_unselected)
      view.setTextColor(ContextCompat.getColor(this, R.color.colorText))
    }
  }
  
  /**
   * Reads ad and currency preferences, takes the coin from the intent, fills every detail view,
   * then starts the first chart load.
   */
  @SuppressLint("SetTextI18n")
  private fun declaration() {
    initBannerAds()
    // Both currency preferences are read first because the price and market cap formatting below
    // depends on them.
    currencySymbol = CryptoTrackerPrefManager.getInstance(this).getStringPref("currencySymbol")
    currencyRate = CryptoTrackerPrefManager.getInstance(this).getStringPref("currencyRate")
    
    if (null != intent) {
      // From API 33 the typed getSerializableExtra overload is used; older releases use the
      // deprecated untyped overload with a cast.
      coinDataModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getSerializableExtra("coin_data", CoinDataModel::class.java)!!
      } else {
        @Suppress("DEPRECATION")
        intent.getSerializableExtra("coin_data") as CoinDataModel
      }
    }
    
    coinDataModel?.let {
      Log.e(TAG, "coinData : " + Gson().toJson(it))
      // When coinId is null or empty, no chart request is made, either here or from the
      // range buttons.
      source = it.coinId
      val symbol = it.symbol
      val name = it.name
      val price = it.price
      val volume = it.volume
      val marketCap = it.marketCap
      val availableSupply = it.availableSupply
      val totalSupply = it.totalSupply
      val changeWeek = it.changeWeek
      val rate = it.rate
      val change1h = it.change1h
      val changeMonth = it.changeMonth
      // Kotlin string templates print a null name or symbol as the text "null".
      binding.idTvName.text = "$name ($symbol)"
      
      // rate is the 24h change; a negative value gets red text and bottom_arrow_big, while zero or
      // above gets green and top_arrow_big. Example: "-2.5" is shown as a red "-2.5%" with the
      // down arrow.
      if (null != rate && rate.isNotEmpty()) {
        rate.toDouble().let { value ->
          if (value < 0) {
            // The value and a percent sign go in the middle font tag, which carries the red color;
            // the BrandBlack tags around it hold no text.
            binding.idTvStockRate.text = Html.fromHtml(
              "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
                R.color.red
              ) + ">" + rate + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>", Html.FROM_HTML_MODE_LEGACY
            )
            binding.idTvRateArrow.text = this.getString(R.string.bottom_arrow_big)
            binding.idTvRateArrow.setTextColor(ContextCompat.getColor(this, R.color.red))
          } else {
            binding.idTvStockRate.text = Html.fromHtml(
              "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
                R.color.green
              ) + ">" + rate + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>",
              Html.FROM_HTML_MODE_LEGACY
            )
            binding.idTvRateArrow.text = this.getString(R.string.top_arrow_big)
            binding.idTvRateArrow.setTextColor(ContextCompat.getColor(this, R.color.green))
          }
        }
      }
      
      if (!price.isNullOrEmpty()) {
        // The unconverted price is written first and overwritten when a rate exists. The rate and
        // the product are each rounded with Utility.roundOffDecimal. Example: price 100 with rate
        // 0.9 shows symbol + 90.0, before rounding effects.
        var priceIs = Utility.roundOffDecimal(price.toDouble())
        binding.idTvStockPrice.text = currencySymbol + priceIs
        if (null != currencyRate && currencyRate!!.isNotEmpty()) {
          val rate = Utility.roundOffDecimal(currencyRate!!.toDouble())
          priceIs = Utility.roundOffDecimal(priceIs * rate)
          binding.idTvStockPrice.text = currencySymbol + priceIs
        }
      }
      
      if (!marketCap.isNullOrEmpty()) {
        // Scaled to millions before conversion. Example: 2,500,000,000 becomes 2500.0 " Million",
        // and with rate 0.8 it becomes 2000.0 " Million".
        var marketCapIs = Utility.roundOffDecimal((marketCap.toDouble() / 1000000))
        binding.idTvMarketCap.text = currencySymbol + marketCapIs + " Million"
        if (null != currencyRate && currencyRate!!.isNotEmpty()) {
          val rate = Utility.roundOffDecimal(currencyRate!!.toDouble())
          // marketCapIs is already in millions, only the currency rate is applied
          marketCapIs = Utility.roundOffDecimal(marketCapIs * rate)
          marketCapIs = Utility.roundOffDecimal(marketCapIs)
          binding.idTvMarketCap.text = currencySymbol + marketCapIs + " Million"
        }
      }
      
      if (!volume.isNullOrEmpty()) {
        // Volume is scaled to millions like market cap but is not multiplied by the currency rate
        // and gets no symbol.
        val volumeIs = Utility.roundOffDecimal((volume.toDouble() / 1000000))
        binding.idTvVolume.text = volumeIs.toString() + " Million"
      }
      // Supplies are shown exactly as received, with no scaling, rounding or currency.
      binding.idTvAvailableSupply.text = "$availableSupply"
      binding.idTvTotalSupply.text = "$totalSupply"
      // The 1h, month, day and week rows use the same red-down, green-up rule as the header rate,
      // with zero treated as up.
      if (!change1h.isNullOrEmpty()) {
        if (change1h.toDouble() < 0) {
          binding.idTvChangeOneh.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.red
            ) + ">" + change1h + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>", Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTv1HArrow.text = this.getString(R.string.bottom_arrow_big)
          binding.idTv1HArrow.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else {
          binding.idTvChangeOneh.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.green
            ) + ">" + change1h + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>", Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTv1HArrow.text = this.getString(R.string.top_arrow_big)
          binding.idTv1HArrow.setTextColor(ContextCompat.getColor(this, R.color.green))
        }
      }
      
      if (!changeMonth.isNullOrEmpty()) {
        if (changeMonth.toDouble() < 0) {
          binding.idTvChangeMonth.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.red
            ) + ">" + changeMonth + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>",
            Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTvMonthArrow.text = this.getString(R.string.bottom_arrow_big)
          binding.idTvMonthArrow.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else {
          binding.idTvChangeMonth.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.green
            ) + ">" + changeMonth + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>",
            Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTvMonthArrow.text = this.getString(R.string.top_arrow_big)
          binding.idTvMonthArrow.setTextColor(ContextCompat.getColor(this, R.color.green))
        }
      }
      
      
      // The same 24h rate as the header also fills the one-day row.
      if (!rate.isNullOrEmpty()) {
        if (rate.toDouble() < 0) {
          binding.idTvOneDay.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.red
            ) + ">" + rate + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>", Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTv1DArrow.text = this.getString(R.string.bottom_arrow_big)
          binding.idTv1DArrow.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else {
          binding.idTvOneDay.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.green
            ) + ">" + rate + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>", Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTv1DArrow.text = this.getString(R.string.top_arrow_big)
          binding.idTv1DArrow.setTextColor(ContextCompat.getColor(this, R.color.green))
        }
      }
      if (!changeWeek.isNullOrEmpty()) {
        if (changeWeek.toDouble() < 0) {
          binding.idTvChangeWeek.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.red
            ) + ">" + changeWeek + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>", Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTvWeekArrow.text = this.getString(R.string.bottom_arrow_big)
          binding.idTvWeekArrow.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else {
          binding.idTvChangeWeek.text = Html.fromHtml(
            "<font color=" + this.getColor(R.color.BrandBlack) + "></font><font color=" + this.getColor(
              R.color.green
            ) + ">" + changeWeek + "%</font><font color=" + this.getColor(R.color.BrandBlack) + "></font>", Html.FROM_HTML_MODE_LEGACY
          )
          binding.idTvWeekArrow.text = this.getString(R.string.top_arrow_big)
          binding.idTvWeekArrow.setTextColor(ContextCompat.getColor(this, R.color.green))
        }
      }
    }
    
    // The first load runs only for a non-empty coinId; range is reset to "24h" inside the IO
    // coroutine, just before the call.
    if (source != null && source!!.isNotEmpty()) {
      CoroutineScope(Dispatchers.IO).launch {
        range = "24h"
        callOnCoinsChartApiList(source, range)
      }
    }
  }
  
  /**
   * When the "bannerAd" flag is not "1", adView stays null, so the listener below and the
   * lifecycle forwarding calls do nothing.
   */
  private fun initBannerAds() {
    isBannerAds = CryptoTrackerPrefManager.getInstance(this).getStringPref("bannerAd")
    isInterstitialAds = CryptoTrackerPrefManager.getInstance(this).getStringPref("interstitialAd")

    if (isBannerAds == "1") {
      adView = Utility.setAdaptiveBannerAd(binding.adViewContainer, this)
    } else {
      binding.adViewContainer.gone()
    }
    // The container is shown only after an ad loads and is hidden again on a load failure.
    adView?.adListener = object : AdListener() {
      override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        binding.adViewContainer.gone()
      }
      
      override fun onAdLoaded() {
        super.onAdLoaded()
        binding.adViewContainer.visible()
      }
    }
  }
  
  /**
   * Runs on every resume; loadInterstitialAds returns early when ads are off, an ad is already
   * held, or the count is below the threshold.
   */
  override fun onResume() {
    super.onResume()
    loadInterstitialAds(this)
    adView?.resume()
  }
  
  /**
   * Forwards destroy to the banner; does nothing when no banner was built.
   */
  override fun onDestroy() {
    super.onDestroy()
    adView?.destroy()
  }
  
  /**
   * Pauses the banner while the screen is not in front.
   */
  override fun onPause() {
    super.onPause()
    adView?.pause()
  }
  
  /**
   * With interstitials on, back goes through showFullScreenAd, which either shows the ad or
   * dispatches the back event itself.
   */
  override fun onBackPressed() {
    if (isShowInterstitialAds == "1") {
      showFullScreenAd(this)
    } else {
      super.onBackPressed()
      Log.e(TAG, "onBackPressed")
    }
  }
  
  /**
   * Loads only when the flag is "1", no ad is held, and the persisted exit count has reached
   * Utility.interstitialAdsLoadCount. Example with a threshold of 3: the exit that raises the
   * count to 3 finds no ad and just leaves; the next resume sees 3 and loads; the following exit
   * raises it to 4 and shows the ad.
   */
  private fun loadInterstitialAds(activity: Activity = this@CoinDetailsActivity) {
    isShowInterstitialAds = CryptoTrackerPrefManager.getInstance(activity).getStringPref("interstitialAd")
    if (isShowInterstitialAds != "1") return
    if (interstitialAd != null) return
    interstitialAdsCount =
      CryptoTrackerPrefManager.getInstance(activity).getFullScreenAdsCount("interstitialAdCount")
    if (interstitialAdsCount < Utility.interstitialAdsLoadCount) return
    // The request is logged before load is called, so every logged request matches one load
    // attempt.
    CryptoTracker.logAdRequestedEvent(activity)
    
    val adRequest = AdRequest.Builder().build()
    InterstitialAd.load(
      activity,
      activity.getString(R.string.interstialId),
      adRequest,
      object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAds: InterstitialAd) {
          interstitialAd = interstitialAds
          CryptoTracker.logAdLoadedEvent(activity)
          Log.e("ContentValues", "onAdLoaded")
          // Leaving the screen is deferred until the ad is dismissed or fails to show.
          interstitialAd!!.fullScreenContentCallback =
            InterstitialAdCallback(this@CoinDetailsActivity, activity)
        }
        
        // Clearing the field lets the next onResume try loading again.
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
          CryptoTracker.logAdErrorEvent(activity)
          interstitialAd = null
          val error = String.format(
            "domain: %s, code: %d, message: %s",
            loadAdError.domain,
            loadAdError.code,
            loadAdError.message
          )
          Log.e("ContentValues", error)
        }
      })
  }

    /**
     * Every exit attempt raises the persisted count by one, whether or not an ad then shows. Below
     * the threshold, or with no loaded ad, the back event is dispatched at once.
     */
    private fun showFullScreenAd(activity: Activity = this@CoinDetailsActivity) {
        interstitialAdsCount =
          CryptoTrackerPrefManager.getInstance(this).getFullScreenAdsCount("interstitialAdCount")
        Log.e(TAG, "AddCount $interstitialAdsCount")
        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ $interstitialAdsCount")
        CryptoTrackerPrefManager.getInstance(this)
            .setFullScreenAdsCount(interstitialAdsCount, "interstitialAdCount")
        if (interstitialAdsCount >= Utility.interstitialAdsLoadCount) {
          if (interstitialAd != null) {
            CryptoTracker.logAdTryShowing(this)
            interstitialAd?.show(activity)
            // Clearing the count right after show means the next ad again needs the threshold
            // reached.
            CryptoTrackerPrefManager.getInstance(this).clearFullScreenAdsCount("interstitialAdCount")
          } else {
            onBackPressedDispatcher.onBackPressed()
          }
        } else {
          onBackPressedDispatcher.onBackPressed()
        }
  }
  
  private fun navigateToNext() {
  
  }
  
  /**
   * Blocking call, using OkHttp execute, so it must not run on the main thread. Every caller
   * launches it on Dispatchers.IO. "data" is read as an array of pairs: index 0 is the x (time)
   * value and index 1 the price. No connection, a non-successful response, an empty array, or an
   * answer for a range no longer selected leaves the chart as it was.
   */
  fun callOnCoinsChartApiList(coin: String?, chartType: String) {
    // This method runs on IO, so the toast is posted to Main.
    if (!isNetworkAvailable()) {
      CoroutineScope(Dispatchers.Main).launch { toastInfo(getString(R.string.check_connection)) }
      return
    }
    val client = OkHttpClient()
    val request = Request.Builder()
      .url(NetworkRestClient.hostUrl("https://api.coin-stats.com/v2/coinchart/$coin?type=$chartType"))
      .build()
    
    val response = client.newCall(request).execute()
    // On a successful response, string() reads the whole body; on failure the response is only
    // closed and nothing is shown.
    if (response.isSuccessful) {
      val responseData = response.body?.string()
      try {
        val jsonObject = JSONObject(responseData!!)
        val chartList: ArrayList<CryptoChartModel> = arrayListOf()
        val jsonArray = jsonObject.getJSONArray("data")
        val length = jsonArray.length()
        
        for (i in 0 until length) {
          val jsonItemArray = jsonArray.getJSONArray(i)
          // Each point is stored as strings in CryptoChartModel and parsed back to floats when the
          // chart entries are built.
          val date = jsonItemArray.getInt(0)
          val value = jsonItemArray.getDouble(1)
          val model = CryptoChartModel()
          model.date = date.toString()
          model.value = value.toString()
          chartList.add(model)
        }
        
        if (chartList.size > 0) {
          Log.e(TAG, "FinalData : " + Gson().toJson(chartList))
          val data: ArrayList<Entry> = arrayListOf()
          chartList.forEachIndexed { _, cryptoChartModel ->
            val date = cryptoChartModel.date
            val value = cryptoChartModel.value
            // Points whose price parses to zero are left out of the chart.
            if (null != date && null != value && 0f != value.toFloat()) {
              data.add(Entry(date.toFloat(), value.toFloat()))
            }
            Log.e(TAG, "value : $value")
          }
          // Entries are kept in ascending x order no matter what order the response used.
          data.sortBy { it.x }
          // The range check runs on Main when the result is delivered, so it sees the latest
          // button choice.
          CoroutineScope(Dispatchers.Main).launch { if (chartType == range) setLineChartData(data) }
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    } else response.close()
  }
  
  /**
   * Called once from onCreate; labels show day and short month in the device locale.
   */
  private fun configureLineChart() {
    binding.lineChart.xAxis.valueFormatter = object : IAxisValueFormatter {
      // x values are unix timestamps in seconds
      override fun getFormattedValue(value: Float, axis: AxisBase?): String =
        SimpleDateFormat("dd MMM", Locale.getDefault()).format(Date(value.toLong() * 1000))
    }
  }
  
  /**
   * Each call builds a new data set and replaces the chart's data, restyling the axes every time.
   * Values are bound to the right axis because the left axis is disabled.
   */
  private fun setLineChartData(pricesHigh: MutableList<Entry>) {
    val dataSets = ArrayList<ILineDataSet>()
    val set1 = LineDataSet(pricesHigh, "")
    binding.lineChart.axisLeft.setDrawGridLines(false)
    binding.lineChart.axisRight.setDrawGridLines(false)
    
    binding.lineChart.axisLeft.setGranularityEnabled(true)
    binding.lineChart.xAxis.setDrawGridLines(false)
    binding.lineChart.xAxis.setDrawAxisLine(true)
    binding.lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
    binding.lineChart.xAxis.granularity = 5f
    binding.lineChart.isHorizontalScrollBarEnabled = false
    binding.lineChart.isVerticalScrollBarEnabled = false
    binding.lineChart.axisLeft.isEnabled = false
    binding.lineChart.xAxis.setDrawLabels(false)
    set1.axisDependency = YAxis.AxisDependency.RIGHT
    set1.fillColor = ContextCompat.getColor(this, R.color.colorText)
    set1.highLightColor = ContextCompat.getColor(this, R.color.colorText)
    set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
    set1.setDrawFilled(true)
    set1.setDrawCircles(false)
    set1.setDrawValues(false)
    set1.circleRadius = 3f
    set1.lineWidth = 2f
    set1.color = ContextCompat.getColor(this, R.color.colorText)
    set1.setCircleColor(ContextCompat.getColor(this, R.color.colorText))
    dataSets.add(set1)
    
    val data = LineData(dataSets)
    // Setting the data and calling invalidate redraws the chart with the new series.
    binding.lineChart.data = data
    binding.lineChart.invalidate()
    
    // A new marker is attached on each call and shows values when a point is highlighted.
    val marker = MyMarkerView(this, R.layout.marker_view)
    marker.chartView = binding.lineChart
    binding.lineChart.marker = marker
    binding.lineChart.animateX(1500)
    binding.lineChart.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
    binding.lineChart.legend.isEnabled = false
    binding.lineChart.description.isEnabled = false
  }

  /**
   * Like the other reload methods, this calls the blocking load on the caller's thread with the
   * current source and range; unlike the range buttons, it does not check source.
   */
  internal fun reloadCoinsChart1() {
    callOnCoinsChartApiList(source, range)
  }
  
  internal fun reloadCoinsChart2() {
    callOnCoinsChartApiList(source, range)
  }
  
  internal fun reloadCoinsChart3() {
    callOnCoinsChartApiList(source, range)
  }
  
  internal fun reloadCoinsChart4() {
    callOnCoinsChartApiList(source, range)
  }
  
  internal fun reloadCoinsChart5() {
    callOnCoinsChartApiList(source, range)
  }
  
  /**
   * Same as the other reload methods: it reuses the current range and leaves the button styling
   * unchanged.
   */
  internal fun reloadCoinsChart6() {
    callOnCoinsChartApiList(source, range)
  }
}
