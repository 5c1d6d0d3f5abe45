/*
 * Checks SASAdInfo.fromAd without Android. The aspect ratio is width over height, 320 / 50 = 6.4.
 * A NATIVE ad gets -1.0, and a zero or missing size gives null. The rtb and creativeId keys are
 * removed from the extra parameters, leaving only the rest.
 */
package com.callara.displaysdk.model

import app.ad2.Ad2
import app.ad2.AdFormat2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SASAdInfoTest {
    @Test
    fun theAspectRatioNeedsBothSizesNativeAdsHaveNoneAndTheKeysShownApartLeaveTheExtraParameters() {
        assertEquals(6.4, SASAdInfo.fromAd(Ad2(width = 320, height = 50)).aspectRatio!!, 1e-9)
        assertEquals(-1.0, SASAdInfo.fromAd(Ad2(format = AdFormat2.NATIVE, width = 320, height = 50)).aspectRatio)
        assertNull(SASAdInfo.fromAd(Ad2(width = 320, height = 0)).aspectRatio)
        assertNull(SASAdInfo.fromAd(Ad2(width = 320)).aspectRatio)

        val info = SASAdInfo.fromAd(Ad2(extraParameters = mapOf("rtb" to mapOf("dspId" to "7", "dealId" to 5), "creativeId" to "9", "layout" to "full")))
        assertEquals(mapOf("layout" to "full"), info.extraParameters)
        assertEquals("7", info.programmaticInfo!!.dspId)
        // A dealId given as a number rather than a string comes out null, and an rtb value that is
        // not a map gives no programmatic info at all.
        assertNull(info.programmaticInfo!!.dealId)
        assertNull(SASAdInfo.fromAd(Ad2(extraParameters = mapOf("rtb" to "7"))).programmaticInfo)
    }
}
