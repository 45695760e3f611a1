package ixtatec.YOGo;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void breathingReportReachesTheStore() throws Exception {
        Device device = new Device();
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", "165", "60",
                "8000", "8", "2000", "6", "ann@example.com", "Metric", "01 Jan 2026");
        // what ClientConnect and a breathing test leave
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("clientcode", "YOGOFR")
                .putString("awsCOGNITO_POOL_ID", "eu-west-1:3f1c2a9e").putString("awsRegion", "eu-west-1")
                .putString("Todayhrv", "72").putString("Todaymindload", "30").putString("Todayphysicalquality", "55")
                .putFloat("Todaysympathatic", 1.2f).commit();
        Device.s3.objects.clear();
        device.startByName("com.lorsavel.mobile.BreathReportNew", java.util.Collections.emptyMap());
        device.waitFor(4);
        System.err.println(device.command("s3"));
        String key = Device.s3.objects.keySet().iterator().next();
        System.err.println(device.command("s3 show " + key));
    }
}
