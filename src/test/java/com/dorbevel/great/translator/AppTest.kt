/*
 * Checks that the Robolectric application is App.instance, and that initAll reports the font scale
 * and stamps the first launch time.
 */
package com.dorbevel.great.translator

import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.common.DebugSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun initAllStartsTheSdksOnce() {
        assertTrue(RuntimeEnvironment.getApplication() === App.instance)
        assertEquals(0L, DebugSettings.getFirstLaunchTime())
        App.instance.initAll()
        assertTrue(FunReportSdk.getInstance().events.any { it.name == "font_scale_1.0" })
        val first = DebugSettings.getFirstLaunchTime()
        assertNotEquals(0L, first)
        // A second initAll must keep the first stamp, so the time is written only while it is
        // still 0.
        App.instance.initAll()
        assertEquals(first, DebugSettings.getFirstLaunchTime())
    }
}
