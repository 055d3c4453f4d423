/*
 * Shows a small centered, frameless dialog built from the dialog_open_lock layout that the user
 * cannot close, so code holding the fragment has to call dismiss(). The style is chosen in
 * onCreate, before the dialog exists, and the window is sized only in onActivityCreated, once the
 * dialog window is there.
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
import org.jetbrains.anko.support.v4.dip

@SuppressLint("ValidFragment")
class OpenLockDialog(
        val message: String = ""
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_open_lock, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Turns off back-press and outside-touch cancellation for the dialog.
        isCancelable = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.setGravity(Gravity.CENTER)
        // 200 x 200 in density-independent units
        dialog.window.setLayout(dip(200), dip(200))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
