/*
 * Drives the NoteProvider content provider with shell-style content commands sent through a
 * Device, and once through the app's ContentResolver. The first test walks an insert, update,
 * query and delete over the heart_rate and breathe tables and checks the exact text each command
 * prints. The second checks that a where clause, an id in the path and a sort order each decide
 * which rows a query returns and in what order.
 */
package com.pridalor.mobile.donotprovide;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NoteProviderTest {

    @Test
    public void rowsOfHeartRateAndBreathe() throws Exception {
        Device device = new Device();
        String rate = "content://NoteProvider/heart_rate", breathe = "content://NoteProvider/breathe";
        // The first insert into an empty table gets id 1, and the update, the query of rate/1 and
        // the final delete all rely on that id.
        assertEquals("Inserted: " + rate + "/1\n", device.command("content insert --uri " + rate
                + " --bind title:s:User --bind Content_Url:s:/sdcard/ecg/1.ecg --bind created:s:2026-01-02"));
        assertEquals("Updated rows: 1\n", device.command("content update --uri " + rate
                + " --bind modified:s:2026-01-03 --where \"title='User'\""));
        // Columns print in table order, and the update set only modified, so the three values
        // given at insert time are still there.
        assertEquals("Row: 0 _id=1, title=User, Content_Url=/sdcard/ecg/1.ecg, created=2026-01-02, modified=2026-01-03\n",
                device.command("content query --uri " + rate + "/1"));
        device.command("content insert --uri " + breathe + " --bind title:s:User --bind score:s:80 --bind rank:i:2");
        assertEquals("Deleted rows: 1\n", device.command("content delete --uri " + breathe + "/1"));
        // Deleting breathe/1 removes the only breathe row, so a query of the whole table prints
        // the empty-result line.
        assertEquals("No result found.\n", device.command("content query --uri " + breathe));
        assertEquals("Deleted rows: 1\n", device.command("content delete --uri " + rate + " --where \"_id=1\""));
    }

    @Test
    public void queryReturnsTheRowsItsSelectionPicksInTheGivenOrder() throws Exception {
        Device device = new Device();
        String rate = "content://NoteProvider/heart_rate", breathe = "content://NoteProvider/breathe";
        device.command("content insert --uri " + rate + " --bind title:s:morning");
        device.command("content insert --uri " + rate + " --bind title:s:evening");
        assertEquals("Row: 0 _id=2, title=evening, Content_Url=NULL, created=NULL, modified=NULL\n",
                device.command("content query --uri " + rate + " --where \"title='evening'\""));
        // The id in the path and the where clause must both hold: row 1 is titled morning, so no
        // row matches.
        assertEquals("No result found.\n", device.command("content query --uri " + rate + "/1 --where \"title='evening'\""));
        // _id DESC puts the second insert first; the Row counter numbers rows in output order from
        // 0, not by id.
        assertEquals("Row: 0 _id=2, title=evening, Content_Url=NULL, created=NULL, modified=NULL\n"
                + "Row: 1 _id=1, title=morning, Content_Url=NULL, created=NULL, modified=NULL\n",
                device.command("content query --uri " + rate + " --sort \"_id DESC\""));
        device.command("content insert --uri " + breathe + " --bind title:s:a --bind rank:i:3");
        device.command("content insert --uri " + breathe + " --bind title:s:b --bind rank:i:1");
        // The ? is bound to "3", so of the two breathe rows only the one inserted with rank 3,
        // titled a, is returned.
        try (Cursor c = device.app.getContentResolver().query(Uri.parse(breathe), null, "rank=?", new String[] {"3"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("a", c.getString(c.getColumnIndex("title")));
        }
    }
}
