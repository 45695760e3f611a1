/*
 * Drives the app's start-up on a Robolectric Device: each test launches the splash flow, waits,
 * then checks which activity is current, the latest toast and the default shared preferences.
 * Connecting the client stores the Cognito pool ID and region, the profile screen writes one row
 * through DatabaseHelper, and a stored profile together with the client settings leads straight to
 * MainActivity. Tests that change the static Device.backend data put the old value back in a
 * finally block, because that data outlives a single test.
 */
package ixtatec.YOGo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Builds a device that already has a profile row, the client code with its pool ID and region,
     * and a band address and name in preferences, then launches it and waits for the splash flow
     * to finish.
     */
    static Device startedWithProfile() {
        Device device = new Device();
        new DatabaseHelper(device.app).insertData("Ann", "1990-5-17", "Female", "ann@example.com", "165", "60",
                "8000", "8", "2000", "6", "1", "Metric", "01 Jan 2026");
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("clientcode", "YOGOFR")
                .putString("awsCOGNITO_POOL_ID", "eu-west-1:0000").putString("awsRegion", "eu-west-1")
                .putString("menblack", "C0:00:00:00:00:01").putString("menwhite", "YOGo band").commit();
        device.launch();
        device.waitFor(4);
        return device;
    }

    @Test
    public void laterStartWithProfileOpensDashboard() {
        Device device = startedWithProfile();
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void firstStartConnectsTheClientThenAsksForTheProfile() {
        // With nothing stored, the launch fetches the client's settings and, because there is no
        // profile, ends on ProfileOne.
        Device device = new Device();
        device.launch();
        device.waitFor(4);
        assertEquals(ProfileOne.class, device.current().getClass());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        // Only the region prefix of the pool ID is checked, and the stored region must match that
        // prefix.
        assertTrue(prefs.getString("awsCOGNITO_POOL_ID", "").startsWith("eu-west-1:"));
        assertEquals("eu-west-1", prefs.getString("awsRegion", ""));
    }

    @Test
    public void firstStartOfflineAsksForTheNetwork() {
        Device device = new Device();
        // Without a network, the splash screen shows its notice and goes no further.
        device.setNetwork(false);
        device.launch();
        device.waitFor(4);
        assertTrue(device.screen().contains("An internet connection is required."));
        assertEquals(SplashScreen.class, device.current().getClass());
    }

    @Test
    public void unknownClientCodeIsRefused() {
        Device device = new Device();
        // Removing this entry makes the first start's lookup fail, which shows that the launch
        // asks for YOGOFR. Device.backend is static, so the entry is restored in finally even if
        // the launch throws.
        String known = (String) Device.backend.data.remove("client.YOGOFR");
        try {
            device.launch();
            device.waitFor(4);
        } finally {
            Device.backend.data.setProperty("client.YOGOFR", known);
        }
        assertEquals("Invalid client code", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashScreen.class, device.current().getClass());
    }

    @Test
    public void clientCodeEntry() {
        Device device = new Device();
        // Vcc is opened directly by name. Submitting it empty keeps it on screen, an unknown code
        // gives a toast, and the lower-case yogouk is accepted and stores its own region,
        // eu-west-2.
        device.startByName("ixtatec.YOGo.Vcc", java.util.Collections.emptyMap());
        device.tap("btnsubmit");
        device.waitFor(1);
        assertEquals(Vcc.class, device.current().getClass());
        device.type("etvcc", "NOSUCH");
        device.tap("btnsubmit");
        device.waitFor(1);
        assertEquals("Invalid client code", ShadowToast.getTextOfLatestToast());
        device.type("etvcc", "yogouk");
        device.tap("btnsubmit");
        device.waitFor(1);
        assertEquals(ProfileOne.class, device.current().getClass());
        assertEquals("eu-west-2", PreferenceManager.getDefaultSharedPreferences(device.app).getString("awsRegion", ""));
    }

    @Test
    public void profileIsRequiredSavedAndEdited() {
        Device device = new Device();
        device.launch();
        device.waitFor(4);
        // A band address is stored before the first save, so the save is checked with a band
        // already bound.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("menblack", "C0:00:00:00:00:01").commit();
        // Typing only the name and saving is refused with a toast and writes no row.
        device.type("etname", "Ann Lee");
        device.tap("btnsave");
        assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DatabaseHelper(device.app).getData().getCount());
        device.tap("etdob");
        // The picked values are stored unpadded, as 1990-5-17, in column 2 of the profile row.
        device.date(1990, 5, 17);
        device.tap("rbfemale");
        device.tap("rbimperial");
        // Height and weight are entered in imperial units to match rbimperial, which is also what
        // makes the save store Scale as Imperial.
        String[][] fields = {{"etemail", "ann@example.com"}, {"etheight", "65"}, {"etweight", "130"},
                {"etgoalstep", "8000"}, {"etgoalsleep", "8"}, {"etgoalcal", "2000"}, {"etgoaldistance", "6"}};
        for (String[] field : fields) {
            device.type(field[0], field[1]);
        }
        device.tap("btnsave");
        device.waitFor(1);
        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(((TextView) device.find("tvname")).getText().toString().contains("Ann Lee"));
        assertEquals("Imperial", PreferenceManager.getDefaultSharedPreferences(device.app).getString("Scale", ""));
        android.database.Cursor row = new DatabaseHelper(device.app).getData();
        assertTrue(row.moveToFirst());
        assertEquals("1990-5-17", row.getString(2));
        assertEquals("Female", row.getString(3));

        // Editing reopens ProfileOne filled from the stored row. Saving again updates that row
        // instead of adding one, so the count stays 1 and column 1 holds the new name.
        device.tap("iveditprofile");
        assertEquals(ProfileOne.class, device.current().getClass());
        assertEquals("ann@example.com", ((TextView) device.find("etemail")).getText().toString());
        device.type("etname", "Ann Smith");
        device.tap("btnsave");
        device.waitFor(1);
        row = new DatabaseHelper(device.app).getData();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Ann Smith", row.getString(1));
    }

    @Test
    public void aShortClientReplyIsNotTakenForAClient() {
        Device device = new Device();
        // setProperty returns the earlier value, which is kept to restore the shared backend. With
        // the replaced reply, neither the launch nor Vcc moves on, and no region is stored.
        String known = (String) Device.backend.data.setProperty("client.YOGOFR", "YOGOFRçYOGo France");
        try {
            device.launch();
            device.waitFor(4);
            assertEquals(SplashScreen.class, device.current().getClass());
            device.startByName("ixtatec.YOGo.Vcc", java.util.Collections.emptyMap());
            device.type("etvcc", "YOGOFR");
            device.tap("btnsubmit");
            device.waitFor(1);
            assertEquals(Vcc.class, device.current().getClass());
        } finally {
            Device.backend.data.setProperty("client.YOGOFR", known);
        }
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(device.app).getString("awsRegion", ""));
    }
}
