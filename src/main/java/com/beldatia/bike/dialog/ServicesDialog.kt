/*
 * Shows a frameless dialog at the bottom of the screen with four service entries, and each tapped
 * entry opens its own service activity through Anko's fragment startActivity. onCreate sets the
 * style, onCreateView inflates the layout, onViewCreated wires the clicks, and onActivityCreated
 * places the window and enables cancelling by an outside touch.
 */
package com.beldatia.bike.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beldatia.bike.R
import com.beldatia.bike.ui.services.BikeBrokeDownActivity
import com.beldatia.bike.ui.services.BikeUnableUnlockActivity
import com.beldatia.bike.ui.services.OtherServicesActivity
import com.beldatia.bike.ui.services.ReportParkedChaosActivity
import kotlinx.android.synthetic.main.dialog_service_layout.*
import org.jetbrains.anko.support.v4.startActivity

class ServicesDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_service_layout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the back key close the dialog; together with setCanceledOnTouchOutside below, both
        // back presses and outside taps dismiss it.
        isCancelable = true
        // None of these handlers dismiss the dialog, so it stays shown beneath the launched
        // activity.
        tv_find_fault.setOnClickListener {
            startActivity<BikeBrokeDownActivity>()
        }
        tv_cant_open_lock.setOnClickListener {
            startActivity<BikeUnableUnlockActivity>()
        }
        tv_others.setOnClickListener {
            startActivity<OtherServicesActivity>()
        }

        tv_wrong_park.setOnClickListener {
            startActivity<ReportParkedChaosActivity>()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // By onActivityCreated the DialogFragment has already built its dialog, so its window can
        // be positioned here.
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }
}
