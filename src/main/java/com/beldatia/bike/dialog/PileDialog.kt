/*
 * Shows a bottom-anchored, full-width sheet for the Pile passed to the constructor, and fills its
 * texts in onViewCreated. Each of the three actions starts its screen with the pile id and then
 * dismisses the dialog. The booking and activity screens also receive the whole pile object.
 */
package com.beldatia.bike.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beldatia.bike.R
import com.beldatia.bike.model.Pile
import com.beldatia.bike.ui.active.RelatedActiveListActivity
import com.beldatia.bike.ui.home.BookBikeActivity
import com.beldatia.bike.ui.home.RedPacketListActivity
import kotlinx.android.synthetic.main.dialog_pile.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.wrapContent

/**
 * 地图上点中的停车桩：名称、地址、距离、可用车辆；可预约用车、看相关活动、领红包。
 */
@SuppressLint("ValidFragment")
class PileDialog(val pile: Pile = Pile("")) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pile, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The default Pile("") backs the no-argument constructor; a dialog built that way shows
        // whatever that empty pile holds.
        tv_name.text = pile.name
        tv_address.text = pile.address
        // The distance text wraps distanceStr() in 距我%s, and num goes through %s, so it prints as
        // its plain string form.
        tv_distance.text = String.format("距我%s", pile.distanceStr())
        tv_num.text = String.format("可用车辆%s辆", pile.num)
        action_book.setOnClickListener {
            startActivity<BookBikeActivity>("id" to pile.id, "data" to pile)
            dismiss()
        }
        action_active.setOnClickListener {
            startActivity<RelatedActiveListActivity>("id" to pile.id, "data" to pile)
            dismiss()
        }
        action_red_packet.setOnClickListener {
            startActivity<RedPacketListActivity>("id" to pile.id)
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window gravity and size are set here because the dialog's window exists by this point;
        // width fills the screen and height wraps the content.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(matchParent, wrapContent)
    }
}
