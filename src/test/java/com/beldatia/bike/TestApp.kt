package com.beldatia.bike

import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.server.BikeServer
import com.facebook.soloader.SoLoader

/** Robolectric gives the app no nativeLibraryDir, so SoLoader.init (called by Fresco.initialize) would fail. */
class TestApp : LQApplication() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        // the server stand-in first, so bike.server is set before the app's first call
        BikeServer.start()
        super.onCreate()
    }
}
