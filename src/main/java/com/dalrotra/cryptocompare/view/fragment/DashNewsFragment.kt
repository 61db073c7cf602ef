/*
 * Once the view exists, starts a coroutine that asks ApiRepo for page "1" of its screen's news. It
 * then shows either the list or the error layout. The coroutine belongs to the view lifecycle, so
 * it is cancelled with the view. The screen id travels in the arguments Bundle set by newInstance.
 */
package com.dalrotra.cryptocompare.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrotra.cryptocompare.adapter.DashNewsAdapter
import com.dalrotra.cryptocompare.databinding.FragmentDashNewsBinding
import com.dalrotra.cryptocompare.repository.ApiRepo
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.visible
import kotlinx.coroutines.launch

/**
 * First page of news for the screen id in its arguments; an empty or failed answer shows llErrorData.
 */
class DashNewsFragment : Fragment() {

    private lateinit var binding: FragmentDashNewsBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDashNewsBinding.inflate(inflater, container, false)
        binding.idRvDashNews.layoutManager = LinearLayoutManager(requireContext())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val screenId = requireArguments().getString(SCREEN_ID).orEmpty()
        viewLifecycleOwner.lifecycleScope.launch {
            // A Resource without data and an empty list both become an empty list here.
            val newsList = ApiRepo.instance.getScreenNewsApi(requireContext(), screenId, "1").data?.newsList.orEmpty()
            if (newsList.isEmpty()) {
                binding.idRvDashNews.gone()
                binding.llErrorData.root.visible()
            } else {
                binding.llErrorData.root.gone()
                binding.idRvDashNews.visible()
                // A fresh adapter is set on each load; the list is not updated afterwards.
                binding.idRvDashNews.adapter = DashNewsAdapter(newsList)
            }
        }
    }

    companion object {
        private const val SCREEN_ID = "screen_id"

        fun newInstance(screenId: String) = DashNewsFragment().apply {
            // The system restores the arguments Bundle when it recreates the fragment, which a
            // constructor parameter would not survive.
            arguments = Bundle().apply { putString(SCREEN_ID, screenId) }
        }
    }
}
