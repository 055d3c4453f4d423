/*
 * Parses HomeInfo from JSON and checks that the scope text of an area, made of semicolon-separated
 * lon,lat pairs, becomes LatLon points with latitude first. The centre is expected to be the
 * midpoint 39.95, 116.35, and an Area built with null as its third argument has no points.
 */
package com.beldatia.bike.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class AreaTest {

    @Test
    fun pointsAndCentreComeFromTheScopeText() {
        val home = Gson().fromJson("""{"areaList":[{"id":"a1","scope":"116.30,39.90;116.40,39.90;116.40,40.00;116.30,40.00"}]}""", HomeInfo::class.java)
        val area = home.areaList!![0]
        assertEquals(listOf(LatLon(39.90, 116.30), LatLon(39.90, 116.40), LatLon(40.00, 116.40), LatLon(40.00, 116.30)), area.scopeList)
        assertEquals(39.95, area.center.latitude, 1e-9)
        assertEquals(116.35, area.center.longitude, 1e-9)
        assertEquals(0, Area("", "", null).scopeList.size)
    }
}
