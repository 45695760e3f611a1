package com.lorsavel.mobile;

import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EcgReportTest {

    /** 60 s at 72 bpm, stored as EcgActivityWatch stores it (one 8-bit sample per byte, 250 Hz) and handed over. */
    static void recording() throws Exception {
        double[] beats = new double[75];
        for (int k = 0; k < beats.length; k++) {
            beats[k] = 0.4 + k * 60.0 / 72 + 0.03 * Math.sin(k * 1.3);
        }
        byte[] samples = new byte[250 * 60];
        for (int i = 0; i < samples.length; i++) {
            double v = 128;
            for (double beat : beats) {
                v += 60 * Math.exp(-Math.pow((i / 250.0 - beat) / 0.012, 2) / 2);
            }
            samples[i] = (byte) v;
        }
        File file = new File(new File(Environment.getExternalStorageDirectory(), "ecg"), "1700000000000.ecg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples);
        }
        ReportAll_Activity.EcgDataFile = file.getPath();
    }

    @Test
    public void reportAndReplayOfTheLastRecording() throws Exception {
        Device device = new Device();
        ReportAll_Activity.EcgDataFile = null;
        device.startByName(ReportAll_Activity.class.getName(), java.util.Collections.emptyMap());
        assertEquals("ECG file does not exist", ShadowToast.getTextOfLatestToast());

        recording();
        device.startByName(ReportAll_Activity.class.getName(), java.util.Collections.emptyMap());
        assertTrue(device.screen(), device.screen().contains("Heart rate: 72 bpm\nRecording: 60 s"));
        device.tap("btn_zone_hot_tag");
        assertEquals("72", ((TextView) device.find("numberText")).getText().toString());

        device.startByName(EcgAnalyze.class.getName(), java.util.Collections.emptyMap());
        device.tap("graphic_row");
        EcgGraphicView trace = (EcgGraphicView) device.find("ecg_graphic_View");
        device.tap("btn_play");
        device.waitFor(2);
        int shown = Integer.parseInt(((TextView) device.find("text_ecg_val_1")).getText().toString());
        assertTrue("heart rate " + shown, shown > 66 && shown < 78);
        device.tap("btn_play");
        float[] paused = trace.y.clone();
        device.waitFor(2);
        assertTrue(Arrays.equals(paused, trace.y));
        assertFalse(device.screen().contains("does not exist"));
    }
}
