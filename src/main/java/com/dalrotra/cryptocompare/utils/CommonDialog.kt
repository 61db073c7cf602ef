/*
 * Dialog with a title, a message and one or two buttons. Either button passes its choice and
 * dialogTag to the handler set through setResponseHandler, then dismisses the dialog. Texts and
 * tag come from the constructor and the handler from the setter. A tap only reaches a handler set
 * before it; with none set, the dialog just closes.
 */
package com.dalrotra.cryptocompare.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalrotra.cryptocompare.databinding.CommonDialogBinding

class CommonDialog(
    private val title: String = "",
    private val message: String = "",
    private val positive: String = "",
    private val negative: String = "",
    private val dialogTag: String = ""
) : DialogFragment() {

    interface CommonDialogHandler {
        fun commonResponse(response: Boolean, infoDialogTAG: String)
    }

    private var handler: CommonDialogHandler? = null

    fun setResponseHandler(handler: CommonDialogHandler) {
        this.handler = handler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CommonDialogBinding.inflate(inflater, container, false)
        binding.tvTitle.text = title
        binding.tvMessage.text = message
        binding.tvPositive.text = positive
        binding.tvNegative.text = negative
        // An empty negative text hides the second button, leaving only the positive one.
        if (negative.isEmpty()) binding.tvNegative.gone()
        binding.tvPositive.setOnClickListener {
            // The handler hears the answer before the dialog dismisses itself.
            handler?.commonResponse(true, dialogTag)
            dismiss()
        }
        binding.tvNegative.setOnClickListener {
            handler?.commonResponse(false, dialogTag)
            dismiss()
        }
        return binding.root
    }
}
