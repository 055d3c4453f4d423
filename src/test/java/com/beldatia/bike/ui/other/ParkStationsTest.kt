/*
 * Tests the park-station map. With the app position set, it waits for a marker carrying a
 * ParkStation and checks that the station-list request used that position. It then taps the marker
 * by sending a touch at its projected screen point. Finally it checks the "park" dialog's distance
 * and bike count, and the navigation intent started from its guide button.
 */
package com.beldatia.bike.ui.other

import android.support.v4.app.DialogFragment
import android.view.MotionEvent
import android.view.View
import cn.sinata.amaplib.GPSNaviActivity
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.model.ParkStation
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.text
import com.beldatia.bike.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParkStationsTest {

    @Test
    fun showsStationsNearThePositionAndAStationsDialog() {
        LQApplication.lat = 30.2
        LQApplication.lng = 120.1
        val a = Robolectric.buildActivity(ParkStationsActivity::class.java).setup().get()
        val mapView = a.findViewById<MapView>(R.id.mMapView)
        // Markers are picked by their attached object, so markers whose object is not a
        // ParkStation are skipped.
        waitFor { mapView.map.mapScreenMarkers.any { it.`object` is ParkStation } }
        val p = BikeServer.last(ApiEndpoints.MARKFLOW_STOP_LIST)!!.params
        // The longitude is sent under "lng" here, unlike the "lon" key of the nearby shop list.
        assertEquals(listOf("30.2", "120.1"), listOf(p["lat"], p["lng"]))

        val marker = mapView.map.mapScreenMarkers.first { it.`object` is ParkStation }
        val point = mapView.map.projection.toScreenLocation(marker.position)
        // The marker's LatLng is turned into screen pixels through the map projection. A single
        // ACTION_UP at that point is then sent to the MapView as the tap.
        mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x.toFloat(), point.y.toFloat(), 0))
        waitFor { a.supportFragmentManager.findFragmentByTag("park")?.view != null }
        val dialog = (a.supportFragmentManager.findFragmentByTag("park") as DialogFragment).view!!
        assertEquals("距我300米", dialog.text(R.id.tv_distance))
        assertEquals("共5辆自行车可骑行", dialog.text(R.id.tv_bike_number))
        dialog.findViewById<View>(R.id.action_guide).performClick()
        val navi = shadowOf(a).nextStartedActivity
        assertEquals(GPSNaviActivity::class.java.name, navi.component!!.className)
        // Navigation gets the station's coordinates as the "end" extra, not the user's position.
        assertEquals(LatLng(30.27, 120.15), navi.getParcelableExtra<LatLng>("end"))
    }
}
