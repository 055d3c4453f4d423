/*
 * Shows a frameless confirm dialog with a message, a confirm button labelled from the constructor,
 * and a cancel button that dismisses it. Either setter stores the confirm listener, which is
 * attached once when the view is created, so callers set it before showing; the confirm button
 * does not dismiss the dialog itself.
 */
package com.beldatia.bike.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beldatia.bike.R
import kotlinx.android.synthetic.main.dialog_tip2_layout.*

class ConfirmDialog(val message: String= "", val actionOk: String = "确定") : DialogFragment() {

    private var sureClickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tip2_layout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_message.text = message
        action_sure.text = actionOk
        // The listener is read only here, so one set after the view exists is never attached, and
        // a null one leaves the button with no handler.
        action_sure.setOnClickListener(sureClickListener)
        action_cancel.setOnClickListener { dismiss() }
        // Back presses and outside touches cannot close it, so only cancel or the confirm listener
        // ends it.
        isCancelable = false
    }

    fun setOnSureClickListener(onClickListener: View.OnClickListener) {
        sureClickListener = onClickListener
    }

    fun setOnSureClickListener(l: (View) -> Unit) {
        sureClickListener = View.OnClickListener { l(it) }
    }
}
