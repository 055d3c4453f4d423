/*
 * Offers a bottom-anchored wheel of the numbers 1 to number and reports the chosen entry, as a
 * string, to a listener. The listener is set through either setter, as an interface object or as a
 * lambda wrapped into one, and is read only when the confirm button is tapped. If none is set,
 * confirm does nothing and the dialog stays open. Cancel and outside touches just dismiss it.
 */
package com.beldatia.bike.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.xldutils_kotlin.view.WheelView
import com.beldatia.bike.R

class SelectNumberDialog(
        val number: Int = 5
) : DialogFragment() {

    private var listener: OnNumberSelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_select_number_layout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<TextView>(R.id.action_sure).setOnClickListener {
            if (listener != null) {
                // The selection is read from the wheel only at tap time.
                val item = view.findViewById<WheelView>(R.id.wv_number).seletedItem
                listener!!.onSelected(item)
                this@SelectNumberDialog.dismiss()
            }
        }
        view.findViewById<TextView>(R.id.action_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<WheelView>(R.id.wv_number).setItems(getNumbers())
    }

    /**
     * Builds the wheel's labels: with number 3 it yields "1", "2", "3", and with number zero or
     * below the list is empty.
     */
    private fun getNumbers(): ArrayList<String> {

        val numbers = ArrayList<String>()

        for (i in 1..number) {
            numbers.add(i.toString())
        }

        return numbers
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    fun setOnNumberSelectListener(listener: OnNumberSelectListener) {
        this.listener = listener
    }


    /**
     * Wraps the function in an OnNumberSelectListener, replacing any listener set before.
     */
    fun setOnNumberSelectListener(l: (String) -> Unit) {
        this.listener = object : OnNumberSelectListener {
            override fun onSelected(num: String) {
                l.invoke(num)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    interface OnNumberSelectListener {
        fun onSelected(num: String)
    }
}
