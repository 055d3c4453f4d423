/*
 * Checks that starting the application initialises the xldUtils library with the application
 * itself and also initialises Fresco.
 */
package com.beldatia.bike

import cn.sinata.xldutils_kotlin.xldUtils
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @Test
    fun applicationStartsTheLibraryAndFresco() {
        val app = RuntimeEnvironment.getApplication()
        // assertSame requires the application instance itself, not some other context.
        assertSame(app, xldUtils.getContext())
        assertTrue(Fresco.hasBeenInitialized())
    }
}
