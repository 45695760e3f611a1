/*
 * Checks the CoachTips screen, which shows a percentage of the day's goal and a tip for steps,
 * water, stress, sleep and mood. The first test writes the day's step, sleep, water, mood and
 * stress records, lets OPSFinal process them, then opens CoachTips offline, where stored tips are
 * used, and online, where the backend's tips replace them. Another test returns a reply that is
 * not tips and checks the stored tips remain, and the last checks that a screenshot that cannot be
 * written is not shared.
 */
package ixtatec.YOGo;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CoachTipsTest {

    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * Builds a local time daysBack days ago at the given hour with minutes zeroed, in the
     * yyyy/MM/dd HH:mm:ss form the sleep and step tables store; seconds keep the current value.
     */
    private static String at(int daysBack, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(day.getTime());
    }

    @Test
    public void percentagesFromTheDayWithTipsCachedOfflineAndFetchedOnline() {
        Device device = LaunchTest.startedWithProfile();
        // the day so far, as the app's writers leave it: the band's steps and last night's sleep
        // (with a nap today), then the water, mood and ECG stress stored by OPSFinal
        new RtDeviceDBHelper(device.app).insertRtDeviceData(6000, 4200, 240, at(0, 12), 50);
        SleepDeviceDBHelper sleep = new SleepDeviceDBHelper(device.app);
        // 23:00 yesterday plus 120 min reaches 01:00, and the 03:00 record adds 240 min, 360 min
        // of night sleep in all.
        sleep.insertDeviceData(at(1, 23), 120, 1, at(0, 12), at(0, 1));
        sleep.insertDeviceData(at(0, 3), 240, 2, at(0, 12), at(0, 7));
        // A 30-minute nap this afternoon, kept out of the sleep percentage.
        sleep.insertDeviceData(at(0, 14), 30, 1, at(0, 15), at(0, 15));
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("Todaystress", "60")
                .putString("Todaywater", "6").putString("TodayDate", at(0, 0).substring(0, 10))
                .putString("Todaymood", "40").commit();
        // OPSFinal runs first so the day's values it stores are in place when CoachTips reads
        // them.
        device.startByName("ixtatec.YOGo.OPSFinal", Collections.emptyMap());
        // A cached steps tip covering 0 to 100 percent, with separate texts for men and women.
        new CoachTipsDBHelper(device.app).insertData("Steps", 0, 100, "Old men's tip", "Old women's tip");

        device.setNetwork(false);
        device.startByName("ixtatec.YOGo.CoachTips", Collections.emptyMap());
        device.waitFor(1);
        // Offline, the cached tip is used, and the women's text is the one chosen for this
        // profile.
        assertEquals("Old women's tip", text(device, "tvstep"));
        assertEquals("75%", text(device, "tvsteppercent"));
        // Six glasses at 250 ml are 1500 ml, 72% of the 2070 ml goal, rounded down.
        assertEquals("72%", text(device, "tvwaterpercent")); // 1500 of 2070 ml
        assertEquals("60%", text(device, "tvstresspercent"));
        assertEquals("75%", text(device, "tvsleeppercent")); // 360 of 480 min, the nap not counted
        assertEquals("40%", text(device, "tvmoodpercent"));

        device.setNetwork(true);
        device.startByName("ixtatec.YOGo.CoachTips", Collections.emptyMap());
        device.waitFor(1);
        assertEquals("Great pace: keep your daily walk.", text(device, "tvstep"));
        assertEquals("You are well hydrated.", text(device, "tvwater"));
        assertEquals("Try five minutes of paced breathing.", text(device, "tvstress"));
        assertEquals("Good sleep: keep your bedtime.", text(device, "tvsleep"));
        assertEquals("Plan something you enjoy today.", text(device, "tvmood"));
        // Fetching the tips online leaves the computed percentages as they were.
        assertEquals("75%", text(device, "tvsleeppercent"));
    }

    @Test
    public void aReplyThatIsNoTipsKeepsTheStoredTips() {
        Device device = LaunchTest.startedWithProfile();
        new CoachTipsDBHelper(device.app).insertData("Steps", 0, 100, "Old men's tip", "Old women's tip");
        // setProperty returns the previous reply, which the finally block restores so later tests
        // see the normal tips.
        String tips = (String) Device.backend.data.setProperty("coachtips", "Service unavailable");
        try {
            device.startByName("ixtatec.YOGo.CoachTips", Collections.emptyMap());
            device.waitFor(1);
        } finally {
            Device.backend.data.setProperty("coachtips", tips);
        }
        assertEquals("Old women's tip", text(device, "tvstep"));
    }

    @Test
    public void aScreenshotThatCannotBeWrittenIsNotShared() {
        Device device = LaunchTest.startedWithProfile();
        device.startByName("ixtatec.YOGo.CoachTips", Collections.emptyMap());
        device.waitFor(1);
        // the file's place is taken by a folder, so it cannot be written
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "screenshot.png").mkdirs();
        device.tap("ivshare");
        assertFalse(device.screen().contains("chooser:"));
        assertEquals("Could not save the screenshot", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
