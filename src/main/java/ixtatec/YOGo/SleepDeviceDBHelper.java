/*
 * Keeps sleep records in one local SQLite database file that holds two tables of identical shape.
 * One table is written by insertDeviceData and read by the getSleep, getSleepCount and getS3
 * queries; the other is written by insertSleepBeanData and read by getSleepBeanData. Every method
 * opens the database through getWritableDatabase, which runs onCreate on first use and so creates
 * both tables. Query methods return open cursors that the caller must close, and each table has
 * its own bulk delete.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SleepDeviceDBHelper extends SQLiteOpenHelper {

    /**
     * Both tables live in this one file, so onCreate and onUpgrade must always create and drop
     * them together.
     */
    private static final String Database_Name = "NavitasSleep.db";
    private static final String Device_Table_Name = "Navsleep";
    private static final String Device_Table_Name_Ego = "Egosleep";
    public SleepDeviceDBHelper(Context context) {
        super(context,Database_Name , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables share the same columns. startTime, syncTime and endTime are TEXT, so any
        // ordering on them compares strings, not dates.
        db.execSQL("CREATE TABLE "+Device_Table_Name+"(ID INTEGER PRIMARY KEY AUTOINCREMENT ,sleepTime int ,startTime TEXT ,type int ,syncTime TEXT ,endTime TEXT)");
        db.execSQL("CREATE TABLE "+Device_Table_Name_Ego+"(ID INTEGER PRIMARY KEY AUTOINCREMENT ,sleepTime int ,startTime TEXT ,type int ,syncTime TEXT ,endTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and all their rows before recreating them, so
        // raising the version passed to super discards stored sleep data.
        db.execSQL("DROP TABLE IF EXISTS "+Device_Table_Name);
        db.execSQL("DROP TABLE IF EXISTS "+Device_Table_Name_Ego);
        onCreate(db);
    }

    public boolean insertDeviceData(String startTime,int sleepTime,int type,String synctime,String endtime ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put("sleepTime", sleepTime);
        contentValues.put("startTime", startTime);
        contentValues.put("type",type);
        contentValues.put("syncTime", synctime);
        contentValues.put("endTime",endtime);


        // insert returns the new row ID, or -1 on failure, and that value decides the boolean
        // result.
        long result = db.insert(Device_Table_Name, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public boolean insertSleepBeanData(String startTime,int sleepTime,int type,String synctime,String endtime ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put("sleepTime", sleepTime);
        contentValues.put("startTime", startTime);
        contentValues.put("type",type);
        contentValues.put("syncTime", synctime);
        contentValues.put("endTime",endtime);


        long result = db.insert(Device_Table_Name_Ego, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }


    public Cursor getSleepDataNew(String selecteddate) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches startTime exactly as text, so the argument must use the same format the rows
        // were stored with. The cursor is empty when no row matches.
        Cursor res = db.rawQuery("select * from "+Device_Table_Name+" where startTime=?", new String[]{String.valueOf(selecteddate)});
        return res;
    }
    public Cursor getSleepData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+Device_Table_Name+" order by startTime asc", null);
        return res;
    }


    public Cursor getSleepDataDESC() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+Device_Table_Name+" order by startTime desc", null);
        return res;
    }

    public Cursor getSleepBeanData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+Device_Table_Name_Ego+" order by startTime asc", null);
        return res;
    }

    public Cursor getS3SleepData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite column names are case-insensitive, so synctime here orders by the syncTime
        // column.
        Cursor res = db.rawQuery("select * from "+Device_Table_Name+" order by synctime asc", null);
        return res;
    }
    /**
     * Returns the matching rows rather than a number, so the count comes from the cursor's
     * getCount.
     */
    public Cursor getSleepCount(String starttime) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+Device_Table_Name+" where startTime=? ",new String[]{String.valueOf(starttime)});

        return res;
    }

    public boolean DeleteSleepData() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table, and returns true without checking how many rows
        // were deleted.
        db.execSQL("Delete from "+Device_Table_Name+"");
        return true;
    }
    public boolean DeleteSleepBeanData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from "+Device_Table_Name_Ego+"");
        return true;
    }
}
