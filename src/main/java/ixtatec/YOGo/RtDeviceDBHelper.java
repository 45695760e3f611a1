/*
 * Stores the latest real-time activity reading (step, distance, calorie, date and active time) in
 * a single-row SQLite table. insertRtDeviceData replaces the row by deleting all rows and then
 * inserting one. getRtData creates the table if it is missing and returns whatever rows exist.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RtDeviceDBHelper extends SQLiteOpenHelper {


    private static final String Device_Table_Name = "NavRtStepN";
    private static final String Database_Name = "NavitasRtStep.db";

    public RtDeviceDBHelper(Context context) {
        super(context, Database_Name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CurrentDate is declared int but is inserted as a string; numeric text is stored as an
        // integer, and other text stays text.
        db.execSQL("CREATE TABLE " + Device_Table_Name + "(ID INTEGER PRIMARY KEY AUTOINCREMENT ,Step int,Distance int,Calorie int,CurrentDate int ,ActiveTime int)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);

    }

    public boolean insertRtDeviceData(int Step, int Distance, int Calorie, String CurrentDate, int ActiveTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("Step", Step);
        contentValues.put("Distance", Distance);
        contentValues.put("Calorie", Calorie);
        contentValues.put("CurrentDate", CurrentDate);
        contentValues.put("ActiveTime", ActiveTime);
        // only the latest real-time record is kept
        db.execSQL("Delete from " + Device_Table_Name);
        // The delete and the insert are separate statements, so if the insert fails the method
        // returns false and leaves the table empty.
        long result = db.insert(Device_Table_Name, null, contentValues);
        if (result == -1) return false;
        else return true;

    }

    public Cursor getRtData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The same schema as onCreate, created here if missing, so the query still runs when the
        // table has been dropped; the caller must close the returned cursor.
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + Device_Table_Name + "(ID INTEGER PRIMARY KEY AUTOINCREMENT ,Step int,Distance int,Calorie int,CurrentDate int ,ActiveTime int)");
        Cursor res = db.rawQuery("select * from " + Device_Table_Name , null);
        return res;
    }
}
