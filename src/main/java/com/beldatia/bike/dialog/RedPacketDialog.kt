/*
 * Shows the amount in a frameless dialog and forwards taps on the open button to a listener,
 * leaving dismissal to the caller.
 */
package com.beldatia.bike.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldatia.bike.R

/**
 * 开红包：显示红包金额，点“開”回调 positive 监听（关闭由调用方决定）。
 */
class RedPacketDialog(val money: Double = 0.0) : DialogFragment() {

    /**
     * Read at tap time, so it can be set before or after the dialog is shown; while it is unset, a
     * tap does nothing.
     */
    private var positiveClickListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_red_packet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses two decimals: the default 0.0 shows ¥0.00 and 12.5 shows ¥12.50.
        view.findViewById<TextView>(R.id.tv_money).text = String.format("¥%.2f", money)
        view.findViewById<TextView>(R.id.action_open).setOnClickListener {
            positiveClickListener?.invoke()
        }
    }

    fun setOnPositiveClickListener(l: () -> Unit) {
        positiveClickListener = l
    }
}
