/*
 * Shows a picker anchored to the bottom of the screen with day, hour and minute lists, and passes
 * the chosen combination as one string to a registered listener. onViewCreated fills the three
 * lists from getDays, getHours and getMinutes, and the sure button joins the selected labels. The
 * days start from the time passed to the constructor. A listener must be set through either
 * setTimeSelectListener overload, otherwise pressing sure does nothing.
 */
package com.beldatia.bike.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils_kotlin.helpers.formatDate
import com.beldatia.bike.R
import kotlinx.android.synthetic.main.dialog_select_time_layout.*
import java.util.Calendar

class SelectTimeDialog(
        val time: Long = System.currentTimeMillis()
) : DialogFragment() {
    private var listener: OnTimeSelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater?.inflate(R.layout.dialog_select_time_layout, container, false)

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        action_sure.setOnClickListener {
            if (listener != null) {
                // Strip the hour/minute suffixes so the result reads "<day> HH:mm"
                val selectedTime = wv_day.seletedItem + " " + wv_hour.seletedItem.replace("时", "") +
                        ":" + wv_minute.seletedItem.replace("分", "")
                listener!!.onSelected(selectedTime)
            }
        }
        action_cancel.setOnClickListener {
            dismiss()
        }

        wv_day.setItems(getDays(1))
        wv_hour.setItems(getHours(0, 23))
        wv_minute.setItems(getMinutes(0, 59))


    }

    private fun getDays(start: Int): ArrayList<String> {
        val days = ArrayList<String>()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        // Runs 101 times whatever start is, so the list holds the day of time plus the 100
        // following days; for example, start 1 gives i from 1 to 101.
        for (i in start..start + 100) {
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            // Read before advancing, so the first entry is the day of time itself.
            val longTime = calendar.timeInMillis
            // Setting day + 1 past the month's end relies on Calendar's default lenient mode to
            // roll over; for example, 31 January becomes 1 February.
            calendar.set(Calendar.DAY_OF_MONTH, day + 1)
            val d = formatDate(longTime)
            days.add(d)
        }
        return days

    }

    private fun getHours(start: Int, end: Int): ArrayList<String> {
        val l = ArrayList<String>()
        for (i in start..end) {
            // Zero-padded, so 7 becomes "07时" and the sent string keeps two-digit hours once the
            // suffix is stripped.
            l.add(String.format("%02d时", i))
        }
        return l
    }

    private fun getMinutes(start: Int, end: Int): ArrayList<String> {
        val l = ArrayList<String>()
        for (i in start..end) {
            l.add(String.format("%02d分", i))
        }
        return l
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    interface OnTimeSelectListener {
        fun onSelected(time: String)
    }

    fun setTimeSelectListener(listener: OnTimeSelectListener) {
        this.listener = listener
    }

    /**
     * Wraps the lambda in the interface, so both overloads share the single listener field; a
     * later call replaces the earlier listener.
     */
    fun setTimeSelectListener(l: (time: String) -> Unit) {
        this.listener = object : OnTimeSelectListener {
            override fun onSelected(time: String) {
                l(time)
            }
        }
    }


}
