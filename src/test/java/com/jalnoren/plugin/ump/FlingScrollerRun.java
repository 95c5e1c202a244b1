/*
 * Manual run that flings a FlingScroller and prints x and velocity every 50 ms of shadow clock
 * time until it stops, then the final x; it asserts nothing.
 */
package com.jalnoren.plugin.ump;

import com.jalnoren.plugin.ump.ui.widget.FlingScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Flings at 3000 px/s and prints the position every 50 ms. Run: mvn -q test -Dtest=FlingScrollerRun */
@RunWith(RobolectricTestRunner.class)
public class FlingScrollerRun {

    @Test
    public void run() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        // The x range 0 to 10000 is wide enough that the 3000 px/s fling is not clipped; y stays
        // at 0.
        scroller.fling(0, 0, 3000, 0, 0, 10000, 0, 0);
        for (int t = 0; scroller.computeScrollOffset(); t += 50) {
            System.out.println(t + " ms: x=" + scroller.getCurrX() + " velocity=" + (int) scroller.getCurrVelocity());
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        System.out.println("final x=" + scroller.getFinalX());
    }
}
