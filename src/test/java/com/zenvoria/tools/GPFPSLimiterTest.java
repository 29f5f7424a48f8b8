/*
 * Feeds each limiter 30 calls of limate() about 33 ms apart and counts the calls that return false
 * as kept frames. NO_DROP is expected to keep all 30 and FRAME_DROP exactly 15. DELAY_DROP depends
 * on timing, so its count may land anywhere from 13 to 17.
 */
package com.zenvoria.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * GPFPSLimiter's frame decisions, fed frames at 30 fps, twice its 15 fps target.
 */
public class GPFPSLimiterTest {

    /** Kept frames of 30 fed 33 ms apart. */
    private static int keptOf30(GPFPSLimiter limiter) throws InterruptedException {
        int kept = 0;
        for (int i = 0; i < 30; i++) {
            if (!limiter.limate()) {
                kept++;
            }
            Thread.sleep(33);
        }
        return kept;
    }

    @Test
    public void eachModeKeepsItsShareOfA30FpsFeed() throws InterruptedException {
        assertEquals(30, keptOf30(new GPFPSLimiter(GPFPSLimiter.NO_DROP)));
        assertEquals(15, keptOf30(new GPFPSLimiter(GPFPSLimiter.FRAME_DROP)));
        int kept = keptOf30(new GPFPSLimiter(GPFPSLimiter.DELAY_DROP));
        assertTrue("kept " + kept, kept >= 13 && kept <= 17);
    }
}
