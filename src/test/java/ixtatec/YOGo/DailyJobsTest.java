/*
 * Runs the daily features from the dashboard: hydration with its saved glasses and charts, the
 * water and mood check before the ECG test, the services menu, notification settings and their
 * forwarding to the band, the about-you and about-app screens, and fallbacks such as a missing
 * profile, a weight outside the goal table or a screenshot that cannot be saved. Most tests start
 * from dashboard, which stores a profile row and the preferences MainActivity needs, including a
 * bound band, and waits for it to connect. night and device.command script the band's data before
 * the screens that sync it are opened, and chart reads one chart line back as "x=y" points.
 */
package ixtatec.YOGo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lorsavel.mobile.EcgActivityWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
public class DailyJobsTest {
    /**
     * The dialog text each subscription-only service button shows.
     */
    private static final String SUBSCRIBE = "Please contact YOGo Professional services to subscribe";

    /** A phone with a saved profile (Ann, female, born 1990-5-17), on the dashboard with the band connected. */
    private static Device dashboard(String scale, String height, String weight) {
        Device device = new Device();
        // The profile row is built from the given scale, height and weight, with a step goal of
        // 8000, a sleep goal of 8, calories 2000 and distance 6.
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", height, weight,
                "8000", "8", "2000", "6", "1", scale, "01 Jan 2026");
        prefs(device).edit().putString("clientcode", "YOGOFR").putString("awsCOGNITO_POOL_ID", "us-east-1:0000")
                .putString("awsRegion", "us-east-1").putString("Scale", scale).putString("LifeStyle", "Sedentary")
                .putString("menblack", Band.ADDRESS).putString("menwhite", Band.NAME).commit();
        device.start(new Intent(device.app, MainActivity.class));
        device.waitFor(1);
        return device;
    }

    private static SharedPreferences prefs(Device device) {
        return PreferenceManager.getDefaultSharedPreferences(device.app);
    }

    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The points of one line of the chart (0 the values, 1 the goal) as "x=y". */
    private static List<String> chart(Device device, int line) {
        List<String> points = new ArrayList<>();
        List<Line> lines = ((LineChartView) device.find("chart")).getLineChartData().getLines();
        for (PointValue value : lines.get(line).getValues()) {
            points.add((int) value.getX() + "=" + (int) value.getY());
        }
        return points;
    }

    /** The last night the band holds: 23:00 yesterday to 06:00 today, 7 h. */
    private static void night(Device device) throws Exception {
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 23:00 + 120 min reaches 01:00, + 240 reaches 05:00 and + 60 reaches 06:00, one unbroken
        // 420-minute night.
        device.command("band sleep " + yesterday + " 23:00 120 light");
        device.command("band sleep " + today + " 01:00 240 deep");
        device.command("band sleep " + today + " 05:00 60 rem");
    }

    @Test
    public void hydrationSavesTheGlassesAndChartsThem() throws Exception {
        // 65 in, 140 lb = 63.6 kg: the 64-72 kg band, 2365 ml a day
        Device device = dashboard("Imperial", "65", "140");
        device.tap("btnhydration");
        // Six glasses at 250 ml each are the 1500 ml checked below.
        device.seek("seekBar", 6);
        device.tap("ivback");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("6", prefs(device).getString("Todaywater", ""));
        Cursor row = new HydrationDBHelper(device.app).getWaterData();
        assertTrue(row.moveToFirst());
        // Column 2 holds the intake in ml and column 3 the day's goal for this weight.
        assertEquals(1500, row.getInt(2));
        assertEquals(2365, row.getInt(3));
        row.close();

        device.tap("btnhydration");
        // Reopening shows the saved glass count again.
        assertEquals("6", text(device, "seekbarval"));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The day chart puts the intake at the current hour.
        assertEquals(List.of(hour + "=1500"), chart(device, 0));
        device.tap("weekradio");
        // The week chart puts today at x = 7, with the goal drawn as the second line.
        assertEquals(List.of("7=1500"), chart(device, 0));
        assertEquals(List.of("7=2365"), chart(device, 1));
        device.tap("monthradio");
        // The month chart puts today at x = 29.
        assertEquals(List.of("29=1500"), chart(device, 0));

        // Dropping below the six saved glasses is refused: the screen stays open and the stored
        // count does not change.
        device.seek("seekBar", 4);
        device.tap("ivback");
        assertEquals(Hydration.class, device.current().getClass());
        assertTrue(device.screen().contains("Cannot reduce\ncaptured water intake"));
        assertEquals("6", prefs(device).getString("Todaywater", ""));
    }

    @Test
    public void waterAndMoodShowTheDayThenSyncIntoTheEcgTest() throws Exception {
        Device device = dashboard("Metric", "165", "60");
        // 1200 + 800 = 2000 steps, shown as 2,000.
        device.command("band steps 08:00 1200 09:15 800");
        night(device);
        // Opening Sleep and going back syncs the night before WaterGlass reads it.
        device.tap("btnsleep");
        device.waitFor(4);
        device.back();
        device.tap("btnyq");
        assertEquals(WaterGlass.class, device.current().getClass());
        assertEquals("2,000", text(device, "tvsteps"));
        assertFalse(text(device, "tvcal").equals("0"));
        // The scripted night runs 23:00 to 06:00, 7 h 0 min.
        assertEquals("07h00m", text(device, "tvsleep") + "h" + text(device, "tvsleepm") + "m");

        device.tap("waterrightops");
        // Going on without a mood shows a toast and stays on WaterGlass.
        assertEquals("Please select a mood icon", ShadowToast.getTextOfLatestToast());
        assertEquals(WaterGlass.class, device.current().getClass());

        // Cleared so the check below sees only the commands sent after the mood was picked.
        device.band.received.clear();
        device.tap("moodhappy");
        assertTrue(device.screen().contains("moodhappy AppCompatImageView background=happy_colored"));
        device.tap("waterrightops");
        // The wait covers the sync that runs before EcgActivityWatch opens.
        device.waitFor(6);
        assertEquals(EcgActivityWatch.class, device.current().getClass());
        // The happy icon is stored as a mood of 60.
        assertEquals("60", prefs(device).getString("Todaymood", ""));
        assertTrue(device.band.received.containsAll(List.of("user 165 cm 60.0 kg", "sleep asked")));
    }

    @Test
    public void servicesMenu() {
        Device device = dashboard("Metric", "165", "60");
        device.tap("btnservices");
        // Each subscription button shows the same dialog, and OK closes it before the next button
        // is tried.
        for (String button : new String[] {"btndigicoach", "btnmycoach", "btnyogostore"}) {
            device.tap(button);
            assertTrue(device.screen().contains(SUBSCRIBE));
            device.tap("\"OK\"");
            assertFalse(device.screen().contains(SUBSCRIBE));
        }
        device.tap("btnnotification");
        assertEquals(Notification.class, device.current().getClass());
        device.back();
        device.tap("btninfo");
        assertEquals(Info.class, device.current().getClass());
        device.back();
        assertEquals(Services.class, device.current().getClass());
        device.back();
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void notificationSettingsAreStoredAndTheSedentaryReminderReachesTheBand() throws Exception {
        Device device = dashboard("Metric", "165", "60");
        device.tap("btnservices");
        device.tap("btnnotification");
        device.tap("switchcall");
        device.tap("switchmessage");
        device.type("etSedentary", "45");
        // The sedentary time is typed before its switch is turned on.
        device.tap("switchsedentary");
        device.tap("ivtick");
        device.waitFor(1);
        assertEquals(Services.class, device.current().getClass());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // All three switches are stored as "on", and the time as the typed minutes.
        assertEquals("on on on 45", prefs(device).getString("CallStatus", "") + " "
                + prefs(device).getString("MessageStatus", "") + " " + prefs(device).getString("SedentaryStatus", "")
                + " " + prefs(device).getString("SedentaryTime", ""));
        assertTrue(device.band.received.contains("sedentary 45 min"));

        // With the band off, the switches still show what was saved, but saving is refused with a
        // toast and the screen stays open.
        device.command("band off");
        device.waitFor(2);
        device.tap("btnnotification");
        assertTrue(device.screen().contains("switchcall Switch \"Call\" [x]"));
        device.tap("ivtick");
        assertEquals("Band is not connected. Re-establish the connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(Notification.class, device.current().getClass());
    }

    @Test
    public void incomingCallAndSmsReachTheBand() {
        Device device = dashboard("Metric", "165", "60");
        device.ring("5551234");
        device.sms("5551234", "Hello");
        // Before call and message alerts are switched on, nothing is forwarded to the band.
        assertFalse(device.band.received.contains("call") || device.band.received.contains("SMS"));
        device.tap("btnservices");
        device.tap("btnnotification");
        device.tap("switchcall");
        device.tap("switchmessage");
        device.ring("5551234");
        // The SMS comes from a number with a country prefix and is still forwarded.
        device.sms("+15551234", "Hello");
        device.waitFor(1);
        assertTrue(device.band.received.containsAll(List.of("call", "SMS")));
    }

    @Test
    public void infoShowsAboutYouAndTheApp() throws Exception {
        Device device = dashboard("Metric", "165", "60");
        // 4000 + 3500 = 7500 steps.
        device.command("band steps 08:00 4000 09:15 3500");
        night(device);
        device.tap("btnsleep");
        device.waitFor(4);
        device.back();
        device.tap("btnhydration");
        // Eight glasses at 250 ml are the 2000 ml shown in about-you.
        device.seek("seekBar", 8);
        device.tap("ivback");
        device.tap("btnservices");
        device.tap("btninfo");
        device.tap("btnaboutyou");
        assertEquals(Info_New.class, device.current().getClass());
        Calendar now = Calendar.getInstance();
        // Age is the difference in years, less one when today's day of the year comes before the
        // birthday's.
        int age = now.get(Calendar.YEAR) - 1990 - (now.get(Calendar.DAY_OF_YEAR) < dayOfYear(1990, 5, 17) ? 1 : 0);
        assertEquals(age + " years", text(device, "tvage"));
        String screen = device.screen();
        for (String shown : new String[] {
                "tvstep AppCompatTextView \"7,500\"", "imageViewsteplike AppCompatImageView background=like",
                "sleepvalue AppCompatTextView \"07h 00m\"", "imageViewsleeplike AppCompatImageView background=dislike",
                "imageViewcallike AppCompatImageView background=dislike",
                "tvwaterval AppCompatTextView \"2000 ml\"", "imageViewwaterlike AppCompatImageView background=like",
                "tvbmivalue AppCompatTextView \"22 Normal\"", "ivlikedislike AppCompatImageView background=like"}) {
            assertTrue(shown, screen.contains(shown));
        }

        device.back();
        device.tap("btnaboutnavita");
        assertEquals(InfoOne.class, device.current().getClass());
        // The about-app screen shows the band's firmware revision and the app's version.
        assertEquals("F_V0.0.11b 1.0.1", text(device, "textView36") + " " + text(device, "textView49"));
        device.tap("textViewfaq");
        // The FAQ link opens a VIEW intent for an http address in another app.
        assertTrue(device.screen().contains("intent to another app: android.intent.action.VIEW data=http"));
    }

    private static int dayOfYear(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, so month - 1 is passed; only the day of the year is read,
        // so the time of day set here does not matter.
        c.set(year, month - 1, day);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void dashboardShowsTheProfileAndTheLastSync() {
        Device device = new Device();
        // The full first-run path: launch, fill the profile form, save, then pick the band from
        // the scan list.
        device.launch();
        device.waitFor(8);
        device.type("etname", "Bob Ray");
        device.tap("etdob");
        device.date(1985, 2, 3);
        device.tap("rbmale");
        device.type("etemail", "bob@example.com");
        for (String[] field : new String[][] {{"etheight", "180"}, {"etweight", "80"}, {"etgoalstep", "8000"},
                {"etgoalsleep", "8"}, {"etgoalcal", "2000"}, {"etgoaldistance", "6"}}) {
            device.type(field[0], field[1]);
        }
        device.tap("btnsave");
        device.waitFor(3);
        device.tap("\"YOGo band\"");
        device.waitFor(5);
        assertEquals(MainActivity.class, device.current().getClass());
        String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        assertEquals("Bob Ray", text(device, "tvname"));
        assertEquals("Member Since " + today, text(device, "tvmembersince"));
        // The last sync time starts with today's date, followed by a time.
        assertTrue(text(device, "synctimeval").startsWith(today + " "));
        assertTrue(device.screen().contains("ivprofilechose AppCompatImageView image=male"));
    }

    @Test
    public void hydrationWithAWeightOutsideTheGoalBands() throws Exception {
        // 150 kg lies above the last goal band (137-145 kg)
        Device device = dashboard("Metric", "165", "150");
        device.tap("btnhydration");
        device.tap("weekradio");
        device.tap("monthradio");
        device.seek("seekBar", 4);
        device.tap("ivback");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("4", prefs(device).getString("Todaywater", ""));
    }

    @Test
    public void infoAndAboutYouBeforeAProfileIsSaved() {
        Device device = new Device();
        device.startByName("ixtatec.YOGo.Info", java.util.Collections.emptyMap());
        device.tap("btnaboutyou");
        assertEquals(Info_New.class, device.current().getClass());
        device.back();
        device.tap("btnaboutnavita");
        assertEquals(InfoOne.class, device.current().getClass());
    }

    @Test
    public void notificationWithoutABluetoothAdapter() {
        Device device = new Device();
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        device.startByName("ixtatec.YOGo.Notification", java.util.Collections.emptyMap());
        assertEquals(Notification.class, device.current().getClass());
        assertEquals("Bluetooth disable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptySedentaryTimeIsAskedFor() throws Exception {
        Device device = dashboard("Metric", "165", "60");
        device.tap("btnservices");
        device.tap("btnnotification");
        device.type("etSedentary", "");
        device.tap("switchsedentary");
        assertEquals("Please enter the sedentary time in minutes.", ShadowToast.getTextOfLatestToast());
        device.tap("ivtick");
        assertEquals(Notification.class, device.current().getClass());
        device.type("etSedentary", "30");
        device.tap("ivtick");
        device.waitFor(1);
        assertEquals(Services.class, device.current().getClass());
        assertTrue(device.band.received.contains("sedentary 30 min"));
    }

    @Test
    public void aboutYouCountsOnlyTheNightsSleep() throws Exception {
        Device device = dashboard("Metric", "165", "60");
        night(device);
        // A 30-minute afternoon nap that about-you must not add to the 7-hour night.
        device.command("band sleep " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 14:00 30 light");
        device.tap("btnsleep");
        device.waitFor(4);
        device.back();
        device.tap("btnservices");
        device.tap("btninfo");
        device.tap("btnaboutyou");
        assertEquals("07h 00m", text(device, "sleepvalue"));
    }

    @Test
    public void aboutAppKeepsItsLinksOnAShortClientReply() {
        Device device = dashboard("Metric", "165", "60");
        // A client reply without the expected links is served for the duration of the taps, then
        // restored in finally.
        String known = (String) Device.backend.data.setProperty("client.YOGOFR", "YOGOFRçYOGo France");
        try {
            device.tap("btnservices");
            device.tap("btninfo");
            device.tap("btnaboutnavita");
            device.waitFor(1);
        } finally {
            Device.backend.data.setProperty("client.YOGOFR", known);
        }
        assertEquals(InfoOne.class, device.current().getClass());
        // The short reply leaves FAQLink unset, so its default, the empty string, comes back.
        assertEquals("", prefs(device).getString("FAQLink", ""));
    }

    @Test
    public void screenshotsThatCannotBeWrittenAreNotShared() {
        Device device = dashboard("Metric", "165", "60");
        // the file's place is taken by a folder, so it cannot be written
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "screenshot.png").mkdirs();
        device.tap("btnhydration");
        device.tap("ivshare");
        assertEquals("Could not save the screenshot", ShadowToast.getTextOfLatestToast());
        // Reset so the check below can only pass on a toast from the second screen.
        ShadowToast.reset();
        device.back();
        device.tap("btnservices");
        device.tap("btninfo");
        device.tap("btnaboutyou");
        device.tap("ivshare");
        assertFalse(device.screen().contains("chooser:"));
        assertEquals("Could not save the screenshot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waterScreenOpensForAWeightAboveTheGoalTable() {
        // A weight above the goal table must not keep WaterGlass from opening.
        Device device = dashboard("Metric", "180", "150");
        device.tap("btnyq");
        assertEquals(WaterGlass.class, device.current().getClass());
    }

    @Test
    public void withoutAProfileTheDashboardAsksForOne() {
        Device device = new Device();
        // Preferences and a stored band but no profile row, so the dashboard must send the user to
        // ProfileOne.
        prefs(device).edit().putString("clientcode", "YOGOFR").putString("awsCOGNITO_POOL_ID", "us-east-1:0000")
                .putString("awsRegion", "us-east-1").putString("menblack", Band.ADDRESS)
                .putString("menwhite", Band.NAME).commit();
        device.start(new Intent(device.app, MainActivity.class));
        device.waitFor(1);
        assertEquals(ProfileOne.class, device.current().getClass());
    }

    @Test
    public void withoutAProfileServicesStillAnswer() {
        Device device = new Device();
        prefs(device).edit().putString("clientcode", "YOGOFR").putString("awsCOGNITO_POOL_ID", "us-east-1:0000")
                .putString("awsRegion", "us-east-1").putString("menblack", Band.ADDRESS)
                .putString("menwhite", Band.NAME).commit();
        device.start(new Intent(device.app, Services.class));
        device.tap("btnnotification");
        assertEquals(Notification.class, device.current().getClass());
        device.back();
        // Services still works without a profile, but breathing asks for the profile to be
        // completed.
        device.tap("btnbreathing");
        assertEquals("Please complete your profile", ShadowToast.getTextOfLatestToast());
    }
}
