/*
 * Shows one park station in a frameless dialog 90% of the screen wide and lets the user close it,
 * call the station's phone, or start navigation from the app's stored position to the station. The
 * station is passed to the constructor and read only in onViewCreated and the click handlers. With
 * a null station the texts stay as laid out and the call and guide buttons do nothing. Outside
 * touches do not close it, so the close button or back press is needed.
 */
package com.beldatia.bike.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.amaplib.GPSNaviActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.helpers.ScreenUtils
import com.amap.api.maps.model.LatLng
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.model.ParkStation
import com.beldatia.bike.utils.toImageUri
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.wrapContent

class ParkStationDialog(
        private val parkStation: ParkStation? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_park_station_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // For example, on a 1080 px wide screen, 0.9f * 1080 gives 972 px, while the height
        // follows the content.
        dialog.window.setLayout((0.9f * ScreenUtils.getScreenWidth(activity)).toInt(), wrapContent)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (parkStation != null) {
            view!!.findViewById<SimpleDraweeView>(R.id.imageView).setImageURI(parkStation.url.toImageUri())
            view.findViewById<TextView>(R.id.tv_location).text = parkStation.address
            view.findViewById<TextView>(R.id.tv_distance).text = "距我${parkStation.distanceStr}"
            view.findViewById<TextView>(R.id.tv_bike_number).text = "共${parkStation.num}辆自行车可骑行"
            view.findViewById<TextView>(R.id.tv_service_phone).text = parkStation.phone
        }

        view!!.findViewById<TextView>(R.id.action_close).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.action_call).setOnClickListener {
            if (parkStation != null) {
                activity.callPhone(parkStation.phone)
            }
        }

        view.findViewById<TextView>(R.id.action_guide).setOnClickListener {
            if (parkStation != null) {
                // The start point is whatever LQApplication.lat and lng hold when the button is
                // tapped, not when the dialog opened.
                val startLocation = LatLng(LQApplication.lat, LQApplication.lng)
                // Requires the station to carry both lat and lng, which are asserted non-null
                // here.
                val endLocation = LatLng(parkStation.lat!!, parkStation.lng!!)
                startActivity<GPSNaviActivity>("start" to startLocation, "end" to endLocation)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
