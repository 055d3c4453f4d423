/*
 * Shows a frameless message dialog with a single confirm button and no cancel button. Either
 * setter stores the listener, which is attached when the view is created. The dialog is not
 * cancelable and the button does not dismiss it, so that listener must close it.
 */
package com.beldatia.bike.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beldatia.bike.R
import kotlinx.android.synthetic.main.dialog_tip_layout.*

@SuppressLint("ValidFragment")
class MessageDialog(val message: String = "") : DialogFragment() {

    private var sureClickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tip_layout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_message.text = message
        // The "left" argument overrides the confirm button's label
        arguments?.apply {
            // With no "left" key the label falls back to the default; with no arguments at all,
            // the layout's own text stays.
            action_sure.text = getString("left") ?: "确定"
        }

        action_sure.setOnClickListener(sureClickListener)
        isCancelable = false
    }

    fun setOnSureClickListener(onClickListener: View.OnClickListener) {
        sureClickListener = onClickListener
    }

    fun setOnSureClickListener(l: (View) -> Unit) {
        sureClickListener = View.OnClickListener { l(it) }
    }
}
