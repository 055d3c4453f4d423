package com.beldatia.bike

import com.beldatia.bike.application.LQApplication
import com.facebook.soloader.SoLoader

/** Robolectric gives the app no nativeLibraryDir, so SoLoader.init (called by Fresco.initialize) would fail. */
class TestApp : LQApplication() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
