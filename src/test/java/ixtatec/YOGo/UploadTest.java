/*
 * Checks what the app's syncs put in Device.s3. Each test stores a profile row with a user ID and
 * the client settings, opens the dashboard, feeds band records in with device.command, and taps
 * screens that trigger uploads. Object keys begin with the lower-cased client code and then the
 * user ID, for example yogofr/7/. Other tests make the store or the network unavailable and check
 * that local rows survive until an upload succeeds, and that a sync recreates a missing export
 * folder.
 */
package ixtatec.YOGo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import standin.Band;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** A profile stored as user ID and what ClientConnect leaves: the client code and the store's settings. */
    static Device userOfTheStore(String id) {
        Device device = new Device();
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", "165", "60",
                "8000", "8", "2000", "6", id, "Metric", "01 Jan 2026");
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("clientcode", "YOGOFR")
                .putString("awsCOGNITO_POOL_ID", "eu-west-1:3f1c2a9e").putString("awsRegion", "eu-west-1").commit();
        return device;
    }

    @Test
    public void syncsAndBreathingReportReachTheStore() throws Exception {
        Device device = userOfTheStore("7");
        // what the binding and a breathing test leave
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("menblack", Band.ADDRESS).putString("menwhite", Band.NAME)
                .putString("Todayhrv", "72").putString("Todaymindload", "30").putString("Todayphysicalquality", "55")
                .putFloat("Todaysympathatic", 1.2f).commit();
        Date now = new Date();
        // Today's date is formatted the way the CSV rows write dates, so it can be replaced by D
        // in the comparison below.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(now);
        device.start(new Intent(device.app, MainActivity.class));
        // Two step records that are later grouped by hour: 08:00 and 09:15 become hours 8 and 9 in
        // ActivityLog, while TempActivity keeps the raw times.
        device.command("band steps 08:00 1200 09:15 800");
        // A 90-minute deep sleep starting at 00:30 today, which the report shows ending at 02:00
        // with type 2.
        device.command("band sleep " + new SimpleDateFormat("yyyy-MM-dd").format(now) + " 00:30 90 deep");
        device.waitFor(1);
        // Opening the activity screen and then the sleep screen each runs a sync, and ivback
        // returns to the dashboard between them.
        device.tap("btnactivity");
        device.waitFor(4);
        device.tap("ivback");
        device.tap("btnsleep");
        device.waitFor(4);
        // The breathing report uploads the Today values stored in preferences; Todayhrv does not
        // appear in the expected file.
        device.startByName("com.lorsavel.mobile.BreathReportNew", Collections.emptyMap());
        device.waitFor(4);

        // each sync uploads all three sync files, named by the minute: the latest of each name
        Map<String, String> held = new TreeMap<>();
        // Strips each key's 12-digit minute stamp so that every upload of one file shares a key.
        // The TreeMap sorts the names, so the joined text always comes out in the same order.
        for (Map.Entry<String, byte[]> object : Device.s3.objects.entrySet()) {
            if (object.getKey().startsWith("yogofr/7/")) {
                held.put(object.getKey().replaceAll("\\d{12}\\.csv$", ".csv"), new String(object.getValue()));
            }
        }
        // Distances and calories follow 0.685 and 0.03 per step: 1200 steps give 822 and 36, and
        // 800 steps give 548 and 24. Today's date becomes D and the breathing time becomes
        // hh:mm:ss, because both depend on the clock.
        assertEquals("""
                yogofr/7/ActivityLog.csv
                "TodayDate","TodayTime","TodayStep","TodayDistance","TodayCalories"
                "D","8","1200","822","36"
                "D","9","800","548","24"
                yogofr/7/Breathing.csv
                "TodayDate","PhysicalQuality","Sympatheticval","MindLoadval"
                "D hh:mm:ss","55","1.2","30"
                yogofr/7/SleepReport.csv
                "StartTime","endTime","sleepTime","Type"
                "D 00:30:00","D 02:00:00","90","2"
                yogofr/7/TempActivity.csv
                "TodayDate","TodayTime","TodayStep","TodayDistance","TodayCalories"
                "D","08:00","1200","822","36"
                "D","09:15","800","548","24"
                """, String.join("", held.entrySet().stream().map(e -> e.getKey() + "\n" + e.getValue()).toList())
                .replace(today, "D").replaceAll("D \\d\\d:\\d\\d:\\d\\d\",\"55", "D hh:mm:ss\",\"55"));
    }

    @Test
    public void breathingRowsStayUntilTheirUploadSucceeds() throws Exception {
        Device device = userOfTheStore("8");
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("Todayhrv", "72").putString("Todaymindload", "30").putString("Todayphysicalquality", "55")
                .putFloat("Todaysympathatic", 1.2f).commit();
        // The first report's upload fails while the store is unavailable. The flag is cleared in
        // finally because Device.s3 is shared by all tests.
        Device.s3.unavailable = true;
        try {
            device.startByName("com.lorsavel.mobile.BreathReportNew", Collections.emptyMap());
            device.waitFor(6);
        } finally {
            Device.s3.unavailable = false;
        }
        // Leaving and reopening the report uploads again, this time carrying the row that was
        // kept.
        device.back();
        device.startByName("com.lorsavel.mobile.BreathReportNew", Collections.emptyMap());
        device.waitFor(4);
        // Only the first Breathing object is read. split drops the trailing empty piece, so
        // counting its lines counts the header plus the rows, and the failure message shows the
        // file's text.
        String held = Device.s3.objects.entrySet().stream().filter(e -> e.getKey().startsWith("yogofr/8/Breathing"))
                .map(e -> new String(e.getValue())).findFirst().orElse("");
        // the header, the row of the failed upload and the new one
        assertEquals(held, 3, held.split("\n").length);
    }

    /** On the dashboard with a profile, the band bound and one step record on the band. */
    static Device dashboardWithSteps() throws Exception {
        Device device = userOfTheStore("7");
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("menblack", Band.ADDRESS).putString("menwhite", Band.NAME).commit();
        device.start(new Intent(device.app, MainActivity.class));
        // Puts one step record on the band.
        device.command("band steps 08:00 1200");
        device.waitFor(1);
        return device;
    }

    @Test
    public void stepsThatHaveNotReachedTheStoreAreKept() throws Exception {
        Device device = dashboardWithSteps();
        // the water screen's sync exports and uploads while the phone is offline: the upload can't complete
        device.setNetwork(false);
        // btnyq opens the water screen, and choosing a mood and then waterrightops runs its sync.
        device.tap("btnyq");
        device.tap("moodhappy");
        device.tap("waterrightops");
        device.waitFor(12);
        Cursor trend = new TrendDBHelperNew(device.app).getS3Data();
        Cursor steps = new StepDeviceDBHelper(device.app).getStepData();
        // Both counts are joined into one string so a failure shows them together: one trend row
        // still queued for the store and one step row kept.
        assertEquals("1 1", trend.getCount() + " " + steps.getCount());
        trend.close();
        steps.close();
    }

    @Test
    public void theWaterScreensSyncMakesTheExportFolder() throws Exception {
        Device device = dashboardWithSteps();
        // Clears the store so the check below sees only this sync's uploads.
        Device.s3.objects.clear();
        // a phone whose export folder is not there (yet)
        assertTrue(new java.io.File(Environment.getExternalStorageDirectory(), "YOGo").delete());
        device.tap("btnyq");
        device.tap("moodhappy");
        device.tap("waterrightops");
        device.waitFor(12);
        assertTrue(Device.s3.objects.keySet().stream().anyMatch(key -> key.startsWith("yogofr/7/ActivityLog")));
        // After the upload succeeds, the trend table has nothing left to send to the store.
        Cursor trend = new TrendDBHelperNew(device.app).getS3Data();
        assertEquals(0, trend.getCount());
        trend.close();
    }
}
