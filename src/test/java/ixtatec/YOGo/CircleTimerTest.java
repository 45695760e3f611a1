/*
 * Checks the CircleTimer breathing screen, which runs two countdowns together: a big one for the
 * whole session and a small one that restarts for each breathing cycle. Time is moved forward with
 * device.waitFor, and each check reads a timer's text together with its progress bar.
 */
package ixtatec.YOGo;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircleTimerTest {

    /**
     * The timer text and the bar's progress joined by a space; both count whole seconds.
     */
    private static String shown(Device device, String time, String bar) {
        return ((TextView) device.find(time)).getText() + " " + ((ProgressBar) device.find(bar)).getProgress();
    }

    @Test
    public void sessionCountsDownWhileBreathingCyclesEightSecondsUpSixDown() {
        Device device = LaunchTest.startedWithProfile();
        device.startByName("ixtatec.YOGo.CircleTimer", Collections.emptyMap());
        device.waitFor(4.5);
        // Counting down from 60, 4.5 s in shows 55, the half second dropped.
        assertEquals("00:00:55 55", shown(device, "textViewTimebig", "progressBarCirclebig"));
        assertEquals("00:00:04 4", shown(device, "textViewTime", "progressBarCircle")); // 4 s up
        device.waitFor(6);
        // At 10.5 s the 8 s up phase is over and 2.5 s of the 6 s down phase have passed, so 3.5 s
        // remain, shown as 3.
        assertEquals("00:00:03 3", shown(device, "textViewTime", "progressBarCircle")); // 3.5 s down
        device.waitFor(14);
        assertEquals("00:00:35 35", shown(device, "textViewTimebig", "progressBarCirclebig"));
        // At 24.5 s one 14 s cycle (8 + 6) has passed, so the small timer is back where it was at
        // 10.5 s; the big one shows 60 - 24.5 = 35.5, truncated to 35.
        assertEquals("00:00:03 3", shown(device, "textViewTime", "progressBarCircle")); // next cycle, same point
    }

    @Test
    public void leavingTheScreenStopsBothTimers() {
        Device device = LaunchTest.startedWithProfile();
        android.app.Activity timer = device.startByName("ixtatec.YOGo.CircleTimer", Collections.emptyMap());
        device.waitFor(2.5);
        // Leaving the screen must stop both countdowns, so their texts may not change over the
        // next ten seconds.
        device.back();
        TextView small = timer.findViewById(ixtatec.tech.yogo.R.id.textViewTime);
        TextView big = timer.findViewById(ixtatec.tech.yogo.R.id.textViewTimebig);
        String left = small.getText() + " " + big.getText();
        device.waitFor(10);
        assertEquals(left, small.getText() + " " + big.getText());
    }
}
