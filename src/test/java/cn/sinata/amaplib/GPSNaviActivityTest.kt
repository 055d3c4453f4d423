/*
 * Starts GPSNaviActivity with start and end LatLng extras. It checks that the map shows one marker
 * at each end, in that order, and that the distance label reads 1.1 km.
 */
package cn.sinata.amaplib

import android.content.Intent
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.beldatia.bike.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GPSNaviActivityTest {

    @Test
    fun showsBothEndsAndTheDistance() {
        // The two points differ only by 0.01° of latitude, which is about 1.1 km, and the label is
        // expected to show that to one decimal place.
        val start = LatLng(25.60, 100.25)
        val end = LatLng(25.61, 100.25)
        val intent = Intent(RuntimeEnvironment.getApplication(), GPSNaviActivity::class.java)
                .putExtra("start", start).putExtra("end", end)
        val activity = Robolectric.buildActivity(GPSNaviActivity::class.java, intent).setup().get()
        val markers = activity.findViewById<MapView>(R.id.mMapView).map.mapScreenMarkers
        assertEquals(listOf(start, end), markers.map { it.position })
        assertEquals("距离 1.1 公里", activity.findViewById<TextView>(R.id.tv_distance).text.toString())
    }
}
