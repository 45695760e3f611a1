/*
 * Runs the band-related flows of the app end to end: scanning for and binding a band, connecting,
 * disconnecting and unbinding it, reading its firmware revision, syncing steps and sleep into
 * their screens, and updating firmware. Most tests start from dashboard, which writes a profile
 * row and the preferences MainActivity reads, optionally with a stored band, and then launches the
 * dashboard. Band behaviour is scripted with device.command before the waits that let the app
 * sync, and results are read from views, preferences, the database and the list of commands the
 * band received. The chart helper turns the visible line into "x=y" strings so trends can be
 * compared as lists.
 */
package ixtatec.YOGo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.example.bledemo.DeviceScanActivity;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import standin.Band;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, used to step back whole days from
     * now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A phone with a saved profile, on the dashboard; the band is stored when asked. */
    private Device dashboard(boolean bandStored) {
        Device device = new Device();
        // The profile values go in as strings in the order insertData expects; column 11 of this
        // row is later compared with the backend's profile count after binding.
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", "165", "60",
                "8000", "8", "2000", "6", "ann@example.com", "Metric", "01 Jan 2026");
        // Client code, cloud pool and region, unit scale and lifestyle are set up front so the
        // dashboard can start without the profile screens.
        SharedPreferences.Editor prefs = prefs(device).edit().putString("clientcode", "YOGOFR")
                .putString("awsCOGNITO_POOL_ID", "us-east-1:0000").putString("awsRegion", "us-east-1")
                .putString("Scale", "Metric").putString("LifeStyle", "Sedentary");
        // menblack holds the band's address and menwhite its name; without them MainActivity opens
        // DeviceScanActivity, as scanPickAndBind checks.
        if (bandStored) {
            prefs.putString("menblack", Band.ADDRESS).putString("menwhite", Band.NAME);
        }
        // commit writes synchronously, so the values are stored before MainActivity starts and
        // reads them.
        prefs.commit();
        device.start(new Intent(device.app, MainActivity.class));
        return device;
    }

    private static SharedPreferences prefs(Device device) {
        return PreferenceManager.getDefaultSharedPreferences(device.app);
    }

    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * Formats in the local time zone as yyyy-MM-dd, the date form the band sleep command takes.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** The chart's points as "x=y" for the non-zero values of the line that is not the flat goal. */
    private static List<String> chart(Device device) {
        List<String> points = new ArrayList<>();
        for (Line line : ((LineChartView) device.find("chart")).getLineChartData().getLines()) {
            for (PointValue value : line.getValues()) {
                // Zero values are empty slots and 8 * 60 = 480 is the goal line's constant height,
                // so both are skipped; any real value of exactly 480 is skipped as well.
                if (value.getY() != 0 && value.getY() != 8 * 60) {
                    // The int casts truncate, so a point at x = 9.25 would print as 9.
                    points.add((int) value.getX() + "=" + (int) value.getY());
                }
            }
        }
        return points;
    }

    @Test
    public void scanPickAndBind() {
        Device device = dashboard(false);
        // No band is stored, so the dashboard hands over to the scan screen at once.
        assertEquals(DeviceScanActivity.class, device.current().getClass());
        device.waitFor(2);
        // Quoted text taps the list entry showing that label rather than a view id.
        device.tap("\"YOGo band\"");
        assertEquals(Showband.class, device.current().getClass());
        // Binding runs on Showband and then returns to MainActivity once the band answers.
        device.waitFor(4);
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals(Band.ADDRESS, prefs(device).getString("menblack", ""));
        assertTrue(device.band.connected());
        // The bind command carries the band's address, which is also what gets stored in menblack.
        assertTrue(device.band.received.contains("bind 02:00:00:00:00:01"));
        Cursor profile = new DatabaseHelper(device.app).getData();
        profile.moveToFirst();
        // After binding, the profile row's column 11 holds the backend's profile count as text.
        assertEquals(String.valueOf(Device.backend.profiles.size()), profile.getString(11));
        profile.close();
        // MemberSince is written as today's date in dd MMM yyyy form when the band is bound.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), prefs(device).getString("MemberSince", ""));
    }

    @Test
    public void deviceButtonDisconnectsConnectsAndUnbinds() {
        Device device = dashboard(true);
        // A stored band connects on its own within a second of the dashboard starting.
        device.waitFor(1);
        assertTrue(device.band.connected());
        device.tap("btndevice");
        assertEquals(Showband.class, device.current().getClass());
        // Showband reports the current link state in txtconnectdis.
        assertEquals("Connected", text(device, "txtconnectdis"));
        device.tap("btndisconnect");
        device.waitFor(2);
        assertFalse(device.band.connected());
        assertEquals("Disconnected", text(device, "txtconnectdis"));
        // Reconnecting from Showband returns to the dashboard.
        device.tap("btnconnect");
        device.waitFor(2);
        assertTrue(device.band.connected());
        assertEquals(MainActivity.class, device.current().getClass());
        device.tap("btndevice");
        assertEquals("Connected", text(device, "txtconnectdis"));
        // Unbinding drops the link, goes back to scanning and leaves menblack as an empty string
        // rather than removing the key, so the null default is not returned.
        device.tap("btnunbind");
        device.waitFor(2);
        assertFalse(device.band.connected());
        assertEquals(DeviceScanActivity.class, device.current().getClass());
        assertEquals("", prefs(device).getString("menblack", null));
    }

    @Test
    public void connectReadsTheFirmwareRevisionAfterTheBatteryRead() throws Exception {
        Device device = dashboard(true);
        // The revision is set before the app's connect sequence reaches it, so it is read and
        // stored once the battery read is done.
        device.command("band firmware F_V0.0.10b");
        device.waitFor(2);
        assertEquals("F_V0.0.10b", prefs(device).getString("bandversion", ""));
        assertTrue(BleDeviceManager.getInstance(device.app).isDeviceReady());
    }

    @Test
    public void channelWithTwoDescriptorsOpensAndTheLinkStays() {
        Device device = dashboard(true);
        device.waitFor(2);
        assertTrue(device.band.connected());
        assertTrue(BleDeviceManager.getInstance(device.app).isDeviceReady());
    }

    @Test
    public void activitySyncShowsTheBandsSteps() throws Exception {
        Device device = dashboard(true);
        // Three step records: 1200 + 800 + 2500 = 4500, shown with a thousands separator.
        device.command("band steps 08:00 1200 09:15 800 13:40 2500");
        device.waitFor(1);
        device.tap("btnactivity");
        device.waitFor(4);
        assertEquals(ActivityActNew.class, device.current().getClass());
        assertEquals("4,500", text(device, "tvsteps"));
        // Points sit at the hour of each record, so 09:15 lands on 9 and 13:40 on 13.
        assertEquals(List.of("8=1200", "9=800", "13=2500"), chart(device));
        // The sync also sends the profile's height and weight to the band.
        assertTrue(device.band.received.contains("user 165 cm 60.0 kg"));
    }

    @Test
    public void sleepSyncShowsTheBandsNight() throws Exception {
        Device device = dashboard(true);
        long now = System.currentTimeMillis();
        // The first two segments form the earlier night, 22:30 + 120 min to 00:30 and then 300 min
        // to 05:30, 420 min in all.
        device.command("band sleep " + day(now - 2 * DAY) + " 22:30 120 light");
        device.command("band sleep " + day(now - DAY) + " 00:30 300 deep");
        // The remaining five segments form last night, 23:10 to 06:30 with no gaps: 50 + 120 + 30
        // + 90 + 150 = 440 min.
        device.command("band sleep " + day(now - DAY) + " 23:10 50 light");
        device.command("band sleep " + day(now) + " 00:00 120 deep");
        device.command("band sleep " + day(now) + " 02:00 30 awake");
        device.command("band sleep " + day(now) + " 02:30 90 rem");
        device.command("band sleep " + day(now) + " 04:00 150 light");
        device.waitFor(1);
        device.tap("btnsleep");
        device.waitFor(4);
        assertEquals(Sleep.class, device.current().getClass());
        // Last night runs 23:10 to 06:30, 440 min = 7 h 20 min, the 30 awake minutes included.
        assertEquals("23:10 06:30 07h20m", text(device, "sleepat") + " " + text(device, "wokeup") + " "
                + text(device, "sleephourshour") + "h" + text(device, "sleephours") + "m");
        // Per stage: deep 120 = 02:00, light 50 + 150 = 200 = 03:20, REM 90 = 01:30 and awake 30 =
        // 00:30.
        assertEquals("02:00 03:20 01:30 00:30", text(device, "tvdeepsleep") + ":" + text(device, "tvdeepsleepminute")
                + " " + text(device, "tvlightsleep") + ":" + text(device, "tvlightsleepminute") + " "
                + text(device, "tvremsleep") + ":" + text(device, "tvremsleepminute") + " "
                + text(device, "tvawakefor") + ":" + text(device, "tvawakeforminute"));
        // mProgressItemsList is private, so reflection reads it; last night's five segments give
        // five items.
        Field bar = CustomProgressBar.class.getDeclaredField("mProgressItemsList");
        bar.setAccessible(true);
        assertEquals(5, ((List<?>) bar.get(device.find("seekBar0"))).size());
        device.tap("weekradio");
        // The week trend puts today at x = 7 and yesterday at 6, with each night's total in
        // minutes: 420 and 440.
        assertEquals(List.of("6=420", "7=440"), chart(device));
        device.tap("monthradio");
        // The month trend uses the same two totals with today at x = 29.
        assertEquals(List.of("28=420", "29=440"), chart(device));
        device.tap("selectdate");
        String[] yesterday = day(now - DAY).split("-");
        // Picking yesterday in the date dialog shows the earlier night, 22:30 to 05:30.
        device.date(Integer.parseInt(yesterday[0]), Integer.parseInt(yesterday[1]), Integer.parseInt(yesterday[2]));
        assertEquals("22:30 05:30", text(device, "sleepat") + " " + text(device, "wokeup"));
    }

    @Test
    public void firmwareUpdateThroughTheDfuLibrary() throws Exception {
        Device device = dashboard(true);
        // The revision is set before the reconnect below, so it is read as the band connects.
        device.command("band firmware F_V0.0.10b");
        device.waitFor(1);
        // the app reads the band's firmware revision as it connects
        device.tap("btndevice");
        device.tap("btndisconnect");
        device.waitFor(2);
        device.tap("btnconnect");
        device.waitFor(2);
        // The fab opens InfoOne, whose first dialog is dismissed with OK.
        device.tap("fab");
        assertEquals(InfoOne.class, device.current().getClass());
        device.tap("\"OK\"");
        List<String> shown = new ArrayList<>();
        ((TextView) device.current().findViewById(ixtatec.tech.yogo.R.id.mpercentage)).addTextChangedListener(
                new android.text.TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        shown.add(s.toString());
                    }

                    public void afterTextChanged(android.text.Editable s) {
                    }
                });
        device.tap("UpfirmwareD");
        device.tap("\"OK\"");
        // the DFU library waits about 9 s of real time between its steps
        for (int i = 0; i < 60 && !device.screen().contains("Firmware update completed"); i++) {
            device.waitFor(1);
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("Connecting…", "Starting bootloader…", "Uploading 100%", "Done")));
        // The band now reports the new revision.
        assertEquals("F_V0.0.11b", device.band.firmware);
        device.tap("\"OK\"");
        assertEquals(MainActivity.class, device.current().getClass());
        device.waitFor(2);
        // The stored revision is refreshed only after the app returns to the dashboard and
        // reconnects.
        assertEquals("F_V0.0.11b", prefs(device).getString("bandversion", ""));
    }

    @Test
    public void sleepWithoutAProfileShowsTheNight() {
        Device device = new Device();
        long now = System.currentTimeMillis();
        SimpleDateFormat stored = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SleepDeviceDBHelper sleep = new SleepDeviceDBHelper(device.app);
        // The first 11 characters are the date with its trailing space, so a time can be appended
        // straight after.
        String yesterday = stored.format(new Date(now - DAY)).substring(0, 11);
        String today = stored.format(new Date(now)).substring(0, 11);
        // 23:00 plus 120 min reaches 01:00, where the 300-min record starts, so the night runs
        // 23:00 to 06:00, 420 min = 07h00m.
        sleep.insertDeviceData(yesterday + "23:00:00", 120, 1, today + "06:00:00", today + "01:00:00");
        sleep.insertDeviceData(today + "01:00:00", 300, 2, today + "06:00:00", today + "06:00:00");
        // Sleep is opened directly with no extras and no profile row saved.
        device.startByName("ixtatec.YOGo.Sleep", java.util.Collections.emptyMap());
        assertEquals(Sleep.class, device.current().getClass());
        assertEquals("23:00 07h00m", text(device, "sleepat") + " " + text(device, "sleephourshour") + "h"
                + text(device, "sleephours") + "m");
    }

    @Test
    public void touchingATrendPointShowsItsMinutes() throws Exception {
        Device device = dashboard(true);
        long now = System.currentTimeMillis();
        // 23:00 + 120 min and then 01:00 + 300 min make one 420-minute night.
        device.command("band sleep " + day(now - DAY) + " 23:00 120 light");
        device.command("band sleep " + day(now) + " 01:00 300 deep");
        device.waitFor(1);
        device.tap("btnsleep");
        device.waitFor(4);
        device.tap("weekradio");
        LineChartView chart = (LineChartView) device.find("chart");
        List<Line> lines = chart.getLineChartData().getLines();
        // Every line and point is searched for the 420 value, and each match is selected as a
        // touch would.
        for (int l = 0; l < lines.size(); l++) {
            for (int p = 0; p < lines.get(l).getValues().size(); p++) {
                if (lines.get(l).getValues().get(p).getY() == 420) {
                    chart.selectValue(new lecho.lib.hellocharts.model.SelectedValue(l, p,
                            lecho.lib.hellocharts.model.SelectedValue.SelectedValueType.NONE));
                }
            }
        }
        assertEquals("420 minutes", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSleepScreenshotThatCannotBeWrittenIsNotShared() throws Exception {
        Device device = dashboard(true);
        long now = System.currentTimeMillis();
        device.command("band sleep " + day(now) + " 01:00 300 deep");
        device.waitFor(1);
        device.tap("btnsleep");
        device.waitFor(4);
        // the file's place is taken by a folder, so it cannot be written
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "screenshot.png").mkdirs();
        device.tap("ivshare");
        // With no file written, no share chooser may open.
        assertFalse(device.screen().contains("chooser:"));
        assertEquals("Could not save the screenshot", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
