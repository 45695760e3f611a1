/*
 * Stores breathing measurements in their own SQLite database file and can return or clear all of
 * them. Each call to insertDeviceData adds one row stamped with the current local date and time.
 * getBreathing returns every row, and DeleteBreathingData empties the table but keeps it.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.bledemo.DateUtils;

public class NewBreathingDBHelper extends SQLiteOpenHelper {


    private static final String Database_Name = "YOGOBreathingEE.db";
    private static final String Device_Table_Name = "YOGOBreathingDBHelpernew";

    public NewBreathingDBHelper(Context context) {
        // Version 1. Raising it makes onUpgrade drop the table and create it again, so every
        // stored row is lost.
        super(context, Database_Name, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // The CURRENT_TIMESTAMP default fills TodayDate only when an insert leaves that column
        // out, and insertDeviceData always sets it.
        String cmd = "CREATE TABLE " + Device_Table_Name + "(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT  " + "," +
                "TodayDate DATETIME DEFAULT CURRENT_TIMESTAMP" + "," +
                "Todaymindload INTEGER" + "," +
                "Todayphysicalquality INTEGER" + "," +
                "Todaysympathatic REAL" +

                ")";


        db.execSQL(cmd);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);


    }


    /**
     * Returns false only when SQLiteDatabase.insert reports -1, and true for any real row id.
     */
    public boolean insertDeviceData(Integer Todaymindload, Integer Todayphysicalquality, float Todaysympathatic) {

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        String time = DateUtils.getCurrentDate("yyyy/MM/dd HH:mm:ss");
        String hour = DateUtils.getCurrentDate("HH");
        String syncdate = DateUtils.getCurrentDate("yyyy/MM/dd");

        contentValues.put("TodayDate", time);
        contentValues.put("Todaymindload", Todaymindload);
        contentValues.put("Todayphysicalquality", Todayphysicalquality);
        contentValues.put("Todaysympathatic", Todaysympathatic);

        long result = sqLiteDatabase.insert(Device_Table_Name, null, contentValues);


        if (result == -1) {

            return false;
        } else {
            return true;
        }

    }


    public boolean DeleteBreathingData() {

        SQLiteDatabase db = this.getWritableDatabase();
        // A database error comes out of execSQL as an exception, so the method returns true
        // whenever it returns at all. AUTOINCREMENT ids are not reset, so new rows carry on after
        // the highest id used before.
        db.execSQL("Delete from " + Device_Table_Name);

        return true;
    }


    public Cursor getBreathing() {

        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it. There is no ORDER BY, so row
        // order is not promised.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name, null);
        return res;

    }


}
