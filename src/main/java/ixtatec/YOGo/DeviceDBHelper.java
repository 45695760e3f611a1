/*
 * Keeps the paired device's name and MAC id in NavitasDev.db, table Navdevice. insertDeviceData
 * clears the table before inserting, so the cursor from getDeviceData holds at most one row, and
 * the caller must close it.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDBHelper extends SQLiteOpenHelper {

    private static final String Device_Table_Name = "Navdevice";
    private static final String Database_Name = "NavitasDev.db";



    public DeviceDBHelper(Context context) {
        super(context, Database_Name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+ Device_Table_Name+"(ID INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "NAME TEXT ," +
                "DeviceMacID Text )");

             }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Dropping the table lets onCreate recreate it, so the stored device is lost whenever the
       // version rises.
       db.execSQL("DROP TABLE IF EXISTS "+Device_Table_Name);
       onCreate(db);
    }

    public boolean insertDeviceData(String NAME, String DeviceMacId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", NAME);
        // SQLite column names are case-insensitive, so this key fills the DeviceMacID column
        // declared in onCreate.
        contentValues.put("DeviceMacId", DeviceMacId);
        // Only a single device row is kept
        db.execSQL("Delete from " + Device_Table_Name);
        long result = db.insert(Device_Table_Name, null, contentValues);
        // A failed insert returns false and leaves the table empty, because the delete has already
        // run.
        return result != -1;
    }


    public Cursor getDeviceData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+ Device_Table_Name, null);
        return res;
    }

}
