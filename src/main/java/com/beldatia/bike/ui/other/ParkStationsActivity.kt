/*
 * Shows park stations on an AMap map. On create it configures the map and requests stations near
 * the application's stored coordinates. It requests again whenever the settled camera centre is at
 * least 500 m from the centre of the last camera-driven request. Each successful response clears
 * the map and redraws a marker at the camera centre, then loads every station's image through
 * Fresco and adds one marker per station, with the station attached so that tapping it opens a
 * dialog. The activity's lifecycle callbacks are forwarded to the MapView.
 */
package com.beldatia.bike.ui.other

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.view.TitleBar
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.ParkStationDialog
import com.beldatia.bike.model.ParkStation
import com.beldatia.bike.utils.isNullOrEmpty
import com.beldatia.bike.utils.toImageUri
import com.beldatia.bike.views.RoundedImageView
import java.util.ArrayList

class ParkStationsActivity : BaseActivity() {
    private val aMap by lazy { findViewById<MapView>(R.id.mMapView).map }
    /**
     * Camera position of the last camera-driven request; it stays null until the first settled
     * camera, and the initial request in onCreate does not set it.
     */
    private var lastCenter: CameraPosition? = null
    /**
     * Marker that follows the camera centre; it must be nulled whenever the map is cleared,
     * because clearing removes it.
     */
    private var locationMarker: Marker? = null
    /**
     * Zoom used for the first location fix, reset to 15 by moveToCurrentLocation.
     */
    private var zoomLevel = 15f
    /**
     * Makes sure the camera jumps to the user only on the first usable location fix.
     */
    private var isFirst = true
    /**
     * Stations from the most recent successful response, replaced on each success.
     */
    private val parks = arrayListOf<ParkStation>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_park_stations)
        // The MapView must get onCreate before aMap first reads its map below.
        findViewById<MapView>(R.id.mMapView).onCreate(savedInstanceState)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.statusBarColor))
        findViewById<TitleBar>(R.id.titleBar).apply {
            setTitle("停车点")
        }
        //默认缩放级别
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(25.596302, 100.256641), 10f));
        //获取位置
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        // Location updates arrive every 2000 ms and reach the location-change listener below.
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationType(5)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_loc_marker))
        myLocationStyle.anchor(0.5f, 0.5f)
        aMap.myLocationStyle = myLocationStyle
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomInByScreenCenter = true
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.isMyLocationEnabled = true
        // Returning true consumes every marker tap; only markers carrying a ParkStation open the
        // dialog, so a tap on the centre marker does nothing.
        aMap.setOnMarkerClickListener {
            it.apply {
                if (`object` != null && `object` is ParkStation) {
                    val ps = `object` as ParkStation
                    ParkStationDialog(ps).show(supportFragmentManager, "park")
                }
            }
            true
        }

        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(p0: CameraPosition?) {
                // Runs during camera motion so the centre marker keeps following the camera
                // target.
                drawLocMarker()
            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                //根据经纬度进行比较 滑动大于500米更改经纬度 如果小于不做刷新请求
                if (cameraPosition != null) {
                    if (lastCenter == null) {
                        lastCenter = cameraPosition
                    }
                    // On the first settled camera lastCenter is set to cameraPosition, so the distance is 0
                    // and nothing is fetched. The 500 m is measured from the last fetched centre,
                    // not from the previous stop, so small pans add up: three 200 m pans in one
                    // direction reach 600 m and trigger a fetch.
                    val distance = AMapUtils.calculateLineDistance(lastCenter!!.target, cameraPosition.target)
                    if (distance >= 500) {
                        // lastCenter is updated before the request is made, so a failed request is
                        // not retried until the camera moves another 500 m.
                        lastCenter = cameraPosition
                        lastCenter?.apply {
                            getData(target.latitude, target.longitude)
                        }
                    }
                }

            }

        })

        aMap.setOnMyLocationChangeListener {
            // Null fixes and fixes with a zero latitude or longitude are skipped, so an unresolved
            // location never moves the camera.
            if (it != null && it.latitude != 0.0 && it.longitude != 0.0) {
                if (isFirst) {
                    isFirst = false
                    // This 1500 ms animation ends in onCameraChangeFinish, which may trigger a
                    // fetch if the fix is 500 m or more from lastCenter.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), zoomLevel), 1500, null)
                }
            }
        }

        findViewById<FloatingActionButton>(R.id.action_location).setOnClickListener {
            moveToCurrentLocation()
        }

        showLoading()
        // The first request uses the application's stored coordinates rather than the camera
        // centre, which still sits on the default view here.
        getData(LQApplication.lat, LQApplication.lng)
    }

    /**
     * Moves to the stored application coordinates over 1000 ms at zoom 15, not to the latest fix
     * from the map's own location layer.
     */
    fun moveToCurrentLocation() {
        zoomLevel = 15f
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(LQApplication.lat, LQApplication.lng), zoomLevel), 1000, null)
    }

    /**
     * Creates the centre marker once, then only moves it. setToTop raises it above the markers
     * already on the map.
     */
    private fun drawLocMarker() {
        if (locationMarker == null) {
            locationMarker = aMap.addMarker(MarkerOptions().apply {
                icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_my_location1))
                position(aMap.cameraPosition.target)
            })
        } else {
            locationMarker?.position = aMap.cameraPosition.target
        }
        locationMarker?.setToTop()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mMapView).onResume()

    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mMapView).onPause()
    }

    private fun getData(lat: Double?, lng: Double?) {
        HttpManager.getParkStation(lat, lng)
                .subscribe(object : ResultDataSubscriber<ArrayList<ParkStation>>(this@ParkStationsActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<ParkStation>?) {
                        // clear removes every marker, including the centre marker, so its
                        // reference is dropped to make drawLocMarker create a new one instead of
                        // moving a removed marker.
                        aMap.clear()
                        locationMarker=null
                        parks.clear()
                        drawLocMarker()
                        // On a null or empty list the map keeps only the centre marker, and parks
                        // stays empty.
                        if (!data.isNullOrEmpty()) {
                            parks.addAll(data!!)
                            drawParkMarkers(parks)
                        }

                    }
                })
    }

    /**
     * Starts one image request per station; markers appear as each request finishes, in no fixed
     * order.
     */
    private fun drawParkMarkers(datas: ArrayList<ParkStation>) {
        datas.forEach {
            downloadImage(it)
        }
    }

    private fun downloadImage(park: ParkStation) {
        // Callbacks run on the UI thread through UiThreadImmediateExecutorService, which the map
        // calls in drawParkMarker need.
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(park.url.toImageUri()).build(), null)
                .subscribe(object : BaseBitmapDataSubscriber() {
                    override fun onNewResultImpl(bitmap: Bitmap?) {
                        drawParkMarker(bitmap, park)
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        // A failed download still yields a marker, drawn with the placeholder
                        // colour instead of the photo.
                        drawParkMarker(null, park)

                    }

                }, UiThreadImmediateExecutorService.getInstance())
    }

    private fun drawParkMarker(bitmap: Bitmap?, station: ParkStation) {
        // The view is inflated without a parent and never attached; fromView renders it into the
        // marker icon.
        val customView = layoutInflater.inflate(R.layout.view_park_station_marker, null)
        val imageView = customView.findViewById<RoundedImageView>(R.id.imageView)
        val textView = customView.findViewById<TextView>(R.id.tv_bike_number)
        if (bitmap == null) {
            imageView.setImageResource(R.color.dividing_line_color);
        } else {
            imageView.setImageBitmap(bitmap)
        }
        // The station's num is shown as text on the marker, converted with toString.
        textView.text = station.num.toString()
        aMap.addMarker(MarkerOptions().apply {
            icon(BitmapDescriptorFactory.fromView(customView))
            position(station.latLng())
        }).apply {
            // Attaching the station lets the marker-click listener find which station was tapped.
            `object` = station
        }

    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mMapView).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // The MapView is destroyed before the activity's own teardown, the reverse of the order
        // used in onCreate.
        findViewById<MapView>(R.id.mMapView).onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        findViewById<MapView>(R.id.mMapView).onLowMemory()
        super.onLowMemory()
    }

}
