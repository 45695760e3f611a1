package com.lorsavel.mobile;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixtatec.YOGo.DatabaseHelper;
import standin.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BreathUploadTest {

    @Test
    public void breathingReportReachesStore() throws Exception {
        Device device = new Device();
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", "165", "60",
                "8000", "8", "2000", "6", "ann@example.com", "Metric", "01 Jan 2026");
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("clientcode", "YOGOFR")
                .putString("awsCOGNITO_POOL_ID", "eu-west-1:3f1c2a9e").putString("awsRegion", "eu-west-1")
                .putString("Todayhrv", "72").putString("Todaymindload", "30").putString("Todayphysicalquality", "55")
                .putFloat("Todaysympathatic", 1.2f).commit();
        java.lang.reflect.Field f = ixtatec.YOGo.Util.class.getDeclaredField("sTransferUtility"); f.setAccessible(true); System.err.println("CACHED " + f.get(null));
        device.startByName(BreathReportNew.class.getName(), java.util.Collections.emptyMap());
        device.waitFor(3);
        System.err.println(device.command("s3"));
    }
}
