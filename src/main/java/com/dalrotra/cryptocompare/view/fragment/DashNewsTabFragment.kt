/*
 * Hosts the news categories in a ViewPager with a linked TabLayout. An anonymous state pager
 * adapter creates one DashNewsFragment per tab, and the TabLayout takes its labels from
 * getPageTitle. The length of tabTitles sets the number of pages.
 */
package com.dalrotra.cryptocompare.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.databinding.DashNewsTabFragmentBinding

/**
 * News tab: one DashNewsFragment page per category; page n (from 0) shows screen id n + 1.
 */
class DashNewsTabFragment : Fragment() {

    /**
     * The order here fixes both the label and the screen id: index 0, breaking, loads "1", and
     * index 5, commodities, loads "6".
     */
    private val tabTitles = intArrayOf(
        R.string.breaking, R.string.cryptocurrency, R.string.stock_market,
        R.string.economy, R.string.forex, R.string.commodities
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DashNewsTabFragmentBinding.inflate(inflater, container, false)
        binding.header.tvCName.text = getString(R.string.news)
        // childFragmentManager is used because the pages are nested inside this fragment. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED. The state
        // adapter saves and destroys pages that leave the kept range.
        binding.viewPager.adapter = object : FragmentStatePagerAdapter(
            childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount() = tabTitles.size

            override fun getItem(position: Int): Fragment = DashNewsFragment.newInstance("${position + 1}")

            override fun getPageTitle(position: Int): CharSequence = getString(tabTitles[position])
        }
        // Creates tabs from the pager's titles and keeps tab selection and paging in sync.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        return binding.root
    }
}
