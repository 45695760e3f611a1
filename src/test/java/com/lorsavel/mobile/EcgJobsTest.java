/*
 * Runs the ECG, breathing and replay flows end to end on a Device with a scripted Band. Helpers
 * seed a profile and prefs and open the dashboard, reach the ECG or breathing screen, or write a
 * synthetic one-minute recording and hand its path over through ReportAll_Activity.EcgDataFile.
 * Tests check the screens reached, values shown, the stored OPS row, the uploaded object and the
 * band's stop commands. They also cover leaving mid-measurement, an unwritable folder, no
 * Bluetooth LE and missing input. Tests that change a static folder or the default locale restore
 * it in finally so later tests see the normal setup.
 */
package com.lorsavel.mobile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import ixtatec.YOGo.BreathingTips;
import ixtatec.YOGo.DatabaseHelper;
import ixtatec.YOGo.MainActivity;
import ixtatec.YOGo.OPSDBHelper;
import ixtatec.YOGo.OPSFinal;
import standin.Band;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {

    /** 60 s at 72 bpm, stored as EcgActivityWatch stores it (one 8-bit sample per byte, 250 Hz) and handed over. */
    static void recording() throws Exception {
        // The 75 beats are spaced 60/72 ≈ 0.833 s apart from 0.4 s, each shifted by at most 0.03
        // s. Only k = 0 to 71 fall before 60 s, so the minute holds 72 beats.
        double[] beats = new double[75];
        for (int k = 0; k < beats.length; k++) {
            beats[k] = 0.4 + k * 60.0 / 72 + 0.03 * Math.sin(k * 1.3);
        }
        // 250 samples a second for 60 s is 15,000 bytes.
        byte[] samples = new byte[250 * 60];
        for (int i = 0; i < samples.length; i++) {
            double v = 128;
            for (double beat : beats) {
                // Each beat adds a Gaussian spike of height 60 and 0.012 s width to a baseline of
                // 128, so a sample at a beat centre is about 188.
                v += 60 * Math.exp(-Math.pow((i / 250.0 - beat) / 0.012, 2) / 2);
            }
            // The cast keeps the low 8 bits, so 128 and 188 are stored as bytes that read back as
            // those values when taken unsigned.
            samples[i] = (byte) v;
        }
        File file = new File(new File(Environment.getExternalStorageDirectory(), "ecg"), "1700000000000.ecg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples);
        }
        // Report and analysis screens read the recording's path from this static field.
        ReportAll_Activity.EcgDataFile = file.getPath();
    }

    /** On the dashboard with a profile and the band connected. */
    static Device dashboard() {
        Device device = new Device();
        // Arguments follow insertData's order. The email also goes in as the user id, as
        // saveProfile does for a new profile.
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", "165", "60",
                "8000", "8", "2000", "6", "ann@example.com", "Metric", "01 Jan 2026");
        // awsRegion must be a name Regions.fromName accepts, and the pool id uses the
        // region-prefixed form, because Util builds the upload client from these prefs.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("clientcode", "YOGOFR")
                .putString("awsCOGNITO_POOL_ID", "us-east-1:0000").putString("awsRegion", "us-east-1")
                .putString("Scale", "Metric").putString("menblack", Band.ADDRESS).putString("menwhite", Band.NAME)
                .commit();
        device.start(new Intent(device.app, MainActivity.class));
        device.waitFor(1);
        return device;
    }

    static String text(Device device, String id) {
        // Reads a TextView's text, looking the view up by its id name.
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void ecgTestFromWaterGlass() throws Exception {
        Device device = dashboard();
        device.tap("btnyq");
        device.waitFor(2);
        device.tap("moodhappy");
        device.tap("waterrightops");
        // The long wait lets the ECG screen open before the class check.
        device.waitFor(10);
        assertEquals(EcgActivityWatch.class, device.current().getClass());
        device.command("band finger on");
        device.tap("btn_pau");
        device.waitFor(8);
        // Lifting the finger mid-measurement must abort with a toast and send the band "ECG stop".
        device.command("band finger off");
        assertEquals("ECG signal interrupted", ShadowToast.getTextOfLatestToast());
        assertTrue(device.band.received.contains("ECG stop"));

        device.command("band finger on");
        device.tap("btn_pau");
        device.waitFor(8);
        // After the second start, the band's rate shows within 8 waits. The 58 more make 66 in
        // all, covering the one-minute measurement and the move to OPSFinal.
        assertEquals("72", text(device, "tv_rate_value"));
        device.waitFor(58);
        assertEquals(OPSFinal.class, device.current().getClass());
        assertEquals("72 bpm", text(device, "tvhr"));
        Cursor row = new OPSDBHelper(device.app).getOPSData();
        assertTrue(row.moveToFirst());
        assertEquals(72, row.getInt(row.getColumnIndex("TodayHrvval")));
        row.close();
        // the recording holds the minute of the second attempt, not the seconds of the aborted one
        long recorded = new File(ReportAll_Activity.EcgDataFile).length();
        // One minute at 250 Hz is 15,000 bytes, allowing 18 more. The aborted attempt's 8 s, about
        // 2,000 bytes, would exceed the bound.
        assertTrue("recorded " + recorded, recorded <= 250 * 60 + 18);
    }

    /** On the ECG screen (from the water glass) with the measurement running for a few seconds. */
    static Device ecgMeasuring() throws Exception {
        Device device = dashboard();
        device.tap("btnyq");
        device.waitFor(2);
        device.tap("moodhappy");
        device.tap("waterrightops");
        device.waitFor(10);
        assertEquals(EcgActivityWatch.class, device.current().getClass());
        device.command("band finger on");
        device.tap("btn_pau");
        device.waitFor(8);
        return device;
    }

    @Test
    public void ecgTestLeftWhileMeasuring() throws Exception {
        Device device = ecgMeasuring();
        device.back();
        device.waitFor(60);
        // Leaving the screen during the measurement must not lead to the result screen later.
        assertFalse(device.current() instanceof OPSFinal);
    }

    @Test
    public void ecgTestWithoutStorage() throws Exception {
        // mFileDir is static, so it is saved here and restored in finally.
        File saved = EcgActivityWatch.mFileDir;
        // a file stands where the recordings' folder should be
        File blocked = File.createTempFile("storage", null);
        // Creating a folder below a regular file fails, so the recording cannot be written. The
        // screen must stay open and show the write error.
        EcgActivityWatch.mFileDir = new File(blocked, "ecg");
        try {
            Device device = ecgMeasuring();
            device.waitFor(60);
            assertEquals(EcgActivityWatch.class, device.current().getClass());
            assertEquals("Can not write a file", ShadowToast.getTextOfLatestToast());
        } finally {
            EcgActivityWatch.mFileDir = saved;
        }
    }

    @Test
    public void ecgScreenWithoutBluetoothLe() {
        Device device = new Device();
        shadowOf(device.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // as Android does with an activity that finishes in onCreate: on to onDestroy at once
        ActivityController<EcgActivityWatch> ecg = Robolectric.buildActivity(EcgActivityWatch.class).create();
        // Create alone must already finish the activity, and destroy must then run without start
        // or resume.
        assertTrue(ecg.get().isFinishing());
        ecg.destroy();
        assertEquals("Bluetooth LE is not supported on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void breathingTraining() throws Exception {
        Device device = breathingStarted();
        waitForBreathingReport(device);
        assertEquals("72", text(device, "hrval"));
        assertTrue(text(device, "tvmeaning").startsWith(text(device, "tvpqvalue") + " - "));
        // The meaning text must begin with the shown quality value followed by " - ".
        assertEquals("Physical quality grows with regular exercise and rest.", text(device, "tvdaalde"));
        // Gives the upload time to reach the store before it is read.
        device.waitFor(2);
        // Device.s3.objects maps keys to bytes. The key begins with the client code in lower case,
        // then the URL-encoded user id, then Breathing.
        String stored = Device.s3.objects.entrySet().stream().filter(e -> e.getKey().startsWith(
                "yogofr/ann%40example.com/Breathing")).map(e -> new String(e.getValue())).findFirst().orElse("");
        // The stored text must hold exactly two lines.
        assertEquals(2, stored.split("\n").length);
        assertTrue(device.band.received.contains("breathing stop"));

        device.startByName(BreathingTips.class.getName(), java.util.Collections.emptyMap());
        assertEquals("Mind load drops with slow, deep breathing.", text(device, "tvbmli"));
    }

    /** On the breathing screen with the band's finger on and the start tapped. */
    static Device breathingStarted() throws Exception {
        Device device = dashboard();
        device.tap("btnservices");
        device.waitFor(1);
        device.tap("btnbreathing");
        device.waitFor(10);
        assertEquals(BreathingAct.class, device.current().getClass());
        device.command("band finger on");
        device.tap("btn_pau");
        return device;
    }

    static void waitForBreathingReport(Device device) {
        // Waits at most 80 times, stopping as soon as the report is on top. It never fails itself;
        // the caller's asserts do.
        for (int i = 0; i < 80 && !(device.current() instanceof BreathReportNew); i++) {
            device.waitFor(1);
        }
    }

    @Test
    public void breathingTrainingWithCommaDecimals() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma. The flow must still reach the report
        // and show the rate.
        Locale.setDefault(Locale.GERMANY);
        try {
            Device device = breathingStarted();
            waitForBreathingReport(device);
            assertEquals(BreathReportNew.class, device.current().getClass());
            assertEquals("72", text(device, "hrval"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void breathingLeftWhileMeasuring() throws Exception {
        Device device = breathingStarted();
        device.waitFor(8);
        device.back();
        device.waitFor(60);
        // Leaving the breathing screen mid-measurement must not open the report later.
        assertFalse(device.current() instanceof BreathReportNew);
    }

    @Test
    public void breathingWithoutStorage() throws Exception {
        File saved = BreathingAct.mFileDir;
        // a file stands where the recordings' folder should be
        File blocked = File.createTempFile("storage", null);
        BreathingAct.mFileDir = new File(blocked, "ecg");
        try {
            Device device = breathingStarted();
            // With no writable folder, 70 waits must still leave the breathing screen in place.
            device.waitFor(70);
            assertEquals(BreathingAct.class, device.current().getClass());
        } finally {
            BreathingAct.mFileDir = saved;
        }
    }

    @Test
    public void breathingScreenWithoutBluetoothLe() {
        Device device = new Device();
        shadowOf(device.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // as Android does with an activity that finishes in onCreate: on to onDestroy at once
        ActivityController<BreathingAct> breathing = Robolectric.buildActivity(BreathingAct.class).create();
        assertTrue(breathing.get().isFinishing());
        breathing.destroy();
    }

    @Test
    public void breathingReportWithoutScores() {
        Device device = new Device();
        // Opened without extras, the report has no scores, so it must toast and close.
        device.startByName(BreathReportNew.class.getName(), java.util.Collections.emptyMap());
        assertEquals("ECG data error", ShadowToast.getTextOfLatestToast());
        assertFalse(device.current() instanceof BreathReportNew);
    }

    @Test
    public void reportAndReplayOfTheLastRecording() throws Exception {
        Device device = new Device();
        // With no path set, the report must toast instead of opening a file.
        ReportAll_Activity.EcgDataFile = null;
        device.startByName(ReportAll_Activity.class.getName(), java.util.Collections.emptyMap());
        assertEquals("ECG file does not exist", ShadowToast.getTextOfLatestToast());

        recording();
        device.startByName(ReportAll_Activity.class.getName(), java.util.Collections.emptyMap());
        // 72 beats in the 60 s, 15,000-byte recording give these lines. The screen text is the
        // failure message.
        assertTrue(device.screen(), device.screen().contains("Heart rate: 72 bpm\nRecording: 60 s"));
        device.tap("btn_zone_hot_tag");
        assertEquals("72", ((TextView) device.find("numberText")).getText().toString());

        device.startByName(EcgAnalyze.class.getName(), java.util.Collections.emptyMap());
        device.tap("graphic_row");
        EcgGraphicView trace = (EcgGraphicView) device.find("ecg_graphic_View");
        device.tap("btn_play");
        device.waitFor(2);
        int shown = Integer.parseInt(((TextView) device.find("text_ecg_val_1")).getText().toString());
        // The replayed rate must lie between 67 and 77, within 5 of the 72 the recording was built
        // with.
        assertTrue("heart rate " + shown, shown > 66 && shown < 78);
        device.tap("btn_play");
        // Pausing must freeze the trace, leaving y unchanged over 2 waits.
        float[] paused = trace.y.clone();
        device.waitFor(2);
        assertTrue(Arrays.equals(paused, trace.y));
        assertFalse(device.screen().contains("does not exist"));
    }

    /** The replay of the recording, opened from the analysis screen. */
    static EcgGraphicView replay(Device device) throws Exception {
        recording();
        device.startByName(EcgAnalyze.class.getName(), java.util.Collections.emptyMap());
        device.tap("graphic_row");
        return (EcgGraphicView) device.find("ecg_graphic_View");
    }

    static boolean moving(Device device, EcgGraphicView trace) {
        // The trace counts as moving when its y values differ across one wait.
        float[] before = trace.y.clone();
        device.waitFor(1);
        return !Arrays.equals(before, trace.y);
    }

    @Test
    public void replayPlaysAgainAfterLeavingTheScreen() throws Exception {
        Device device = new Device();
        EcgGraphicView trace = replay(device);
        device.tap("btn_play");
        device.waitFor(2);
        device.startByName(EcgAnalyze.class.getName(), java.util.Collections.emptyMap());
        // A screen opened on top and closed again must not stop a playing replay. Paused, left,
        // returned to and played again, it must move again.
        device.back();
        assertTrue(moving(device, trace));
        device.tap("btn_play");
        device.startByName(EcgAnalyze.class.getName(), java.util.Collections.emptyMap());
        device.back();
        device.tap("btn_play");
        device.waitFor(1);
        assertTrue(moving(device, trace));
    }

    @Test
    public void replayKeepsItsPaceAfterAQuickPauseAndPlay() throws Exception {
        Device device = new Device();
        EcgGraphicView trace = replay(device);
        device.tap("btn_play");
        device.waitFor(2);
        device.tap("btn_play");
        device.tap("btn_play");
        // the whole recording plays in about 15 s; twice as fast it would have ended
        device.waitFor(9);
        // The 2 and 9 waits plus one in moving make 12, under the full length. A replay running at
        // double speed would have ended by then.
        assertTrue(moving(device, trace));
    }

    @Test
    public void traceSitsInTheMiddleOfTheView() throws Exception {
        Device device = new Device();
        EcgGraphicView trace = replay(device);
        // A flat zero trace makes the path's top the baseline. For example, a 1000 px view gives
        // (1000 − 384 − 64) / 2 = 276.
        Arrays.fill(trace.y, 0);
        Path wave = trace.makeFollowPathOne();
        RectF bounds = new RectF();
        wave.computeBounds(bounds, true);
        // the grid's 12 rows of 32 px and 64 px more, centred in the view's height
        assertEquals((trace.getHeight() - 12 * 32 - 64) / 2, bounds.top, 0.5f);
    }
}
