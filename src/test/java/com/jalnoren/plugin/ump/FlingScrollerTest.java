/*
 * Tests FlingScroller against the shadow system clock, which moves only when the test advances it,
 * so each computeScrollOffset call sees exactly the elapsed time set here. One test checks a
 * fling's path and bounds, the other a timed startScroll.
 */
package com.jalnoren.plugin.ump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnoren.plugin.ump.ui.widget.FlingScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlingScrollerTest {

    @Test
    public void flingSlowsToItsFinalPositionWithinBounds() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        scroller.fling(0, 500, 3000, -1000, 0, 10000, 0, 10000);
        int finalX = scroller.getFinalX();
        // Positive x velocity moves x forward, and negative y velocity moves y up from 500.
        assertTrue(finalX > 0 && scroller.getFinalY() < 500);
        int lastX = 0;
        while (scroller.computeScrollOffset()) {
            // At 16 ms steps x never moves back and never passes finalX.
            assertTrue(scroller.getCurrX() >= lastX && scroller.getCurrX() <= finalX);
            lastX = scroller.getCurrX();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        assertEquals(finalX, scroller.getCurrX());
        assertTrue(scroller.isFinished());

        // With a maximum x of 100 the final x is clamped to 100.
        scroller.fling(0, 0, 3000, 0, 0, 100, 0, 0);
        assertEquals(100, scroller.getFinalX());
    }

    @Test
    public void startScrollMovesFromStartToStartPlusDeltaInItsDuration() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        scroller.startScroll(10, 10, 200, -100, 100);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        assertTrue(scroller.computeScrollOffset());
        assertTrue(scroller.getCurrX() > 10 && scroller.getCurrX() < 210 && scroller.getCurrY() < 10 && scroller.getCurrY() > -90);
        // At 110 ms the 100 ms scroll is over, so the position is exactly start plus delta:
        // 10+200=210 and 10-100=-90.
        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        assertTrue(scroller.computeScrollOffset());
        assertEquals(210, scroller.getCurrX());
        assertEquals(-90, scroller.getCurrY());
        assertTrue(scroller.isFinished());
    }
}
