package ixtatec.YOGo;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void laterStartWithProfileOpensDashboard() {
        Device device = new Device();
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", "165", "60",
                "8000", "8", "2000", "6", "", "Metric", "01 Jan 2026");
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("clientcode", "YOGOFR")
                .putString("awsCOGNITO_POOL_ID", "us-east-1:0000").putString("awsRegion", "us-east-1")
                .putString("menblack", "C0:00:00:00:00:01").putString("menwhite", "YOGo band").commit();
        device.launch();
        assertEquals(SplashScreen.class, device.current().getClass());
        device.waitFor(4);
        assertEquals(MainActivity.class, device.current().getClass());
    }
}
