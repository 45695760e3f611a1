/*
 * Checks BreathingTips, the screen that shows advice from the scores the breathing test stores in
 * preferences, and its back and share buttons. A profile is set up through LaunchTest, the scores
 * are written into default preferences, and the screen is opened by class name. Sharing is
 * expected to write screenshot.png to external storage and send it in a SEND chooser, or to show a
 * toast and share nothing when the file cannot be written.
 */
package ixtatec.YOGo;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BreathingTipsTest {

    @Test
    public void showsTheTipsTheBreathingReportStoredAndSharesTheScreen() {
        // A started device with a saved profile, shared with the other tests through LaunchTest.
        Device device = LaunchTest.startedWithProfile();
        // left by the breathing test, as BreathingAct stores them before opening its report
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("Todayhrv", "72")
                .putString("Todaystress", "35").putString("Todayfatigue", "30").putString("Todaymindload", "40")
                .putString("Todayphysicalquality", "55").putFloat("Todaysympathatic", 1.2f).commit();
        // The report opens before the tips screen, so it lies underneath and back returns to it.
        device.startByName("com.lorsavel.mobile.BreathReportNew", Collections.emptyMap());
        device.waitFor(1);
        device.startByName("ixtatec.YOGo.BreathingTips", Collections.emptyMap());
        assertEquals("Physical quality grows with regular exercise and rest.",
                ((TextView) device.find("tvpq")).getText().toString());
        assertEquals("Mind load drops with slow, deep breathing.", ((TextView) device.find("tvbmli")).getText().toString());
        assertEquals("Parasympathetic activity rises when you breathe out slowly.",
                ((TextView) device.find("tvpsy")).getText().toString());

        device.tap("ivshare");
        File shot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
        // The share intent points at the written screenshot file through a file URI and is offered
        // in a chooser titled Share via.
        assertTrue(device.screen().contains("chooser: android.intent.action.SEND type=image/* "
                + "android.intent.extra.STREAM=file://" + shot.getPath() + " title=Share via"));
        // The file must decode as an image, not just exist.
        assertNotNull(BitmapFactory.decodeFile(shot.getPath()));
    }

    @Test
    public void backImageReturnsToTheBreathingReport() {
        Device device = LaunchTest.startedWithProfile();
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("Todayhrv", "72")
                .putString("Todaymindload", "40").putString("Todayphysicalquality", "55")
                .putFloat("Todaysympathatic", 1.2f).commit();
        // Opened straight away, without the report screen having run first.
        device.startByName("ixtatec.YOGo.BreathingTips", Collections.emptyMap());
        device.tap("ivback");
        // Back goes to BreathReportNew and shares nothing.
        assertEquals(com.lorsavel.mobile.BreathReportNew.class, device.current().getClass());
        assertFalse(device.screen().contains("chooser:"));
    }

    @Test
    public void aScreenshotThatCannotBeWrittenIsNotShared() {
        Device device = LaunchTest.startedWithProfile();
        device.startByName("ixtatec.YOGo.BreathingTips", Collections.emptyMap());
        // the file's place is taken by a folder, so it cannot be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "screenshot.png").mkdirs());
        device.tap("ivshare");
        assertFalse(device.screen().contains("chooser:"));
        assertEquals("Could not save the screenshot", ShadowToast.getTextOfLatestToast());
    }
}
