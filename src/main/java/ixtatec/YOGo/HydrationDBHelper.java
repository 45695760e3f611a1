/*
 * Logs water intake readings in YOGoHydration.db, adding one row per insertDeviceData call and
 * never replacing earlier rows. Each row records the current time three ways: a full timestamp in
 * TodayDate, the day in syncdate and the hour in synctime. This lets readers pick the newest row,
 * all rows of a day, or the rows of one hour of a day. Each query returns an open cursor that the
 * caller must close.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.bledemo.DateUtils;

public class HydrationDBHelper extends SQLiteOpenHelper {

    private static final String Device_Table_Name = "YOGoHydrationDay";
    private static final String Database_Name = "YOGoHydration.db";



    public HydrationDBHelper(Context context) {
        super(context, Database_Name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The CURRENT_TIMESTAMP default on TodayDate applies only when an insert omits that
        // column, and insertDeviceData always sets it.
        db.execSQL("CREATE TABLE "+ Device_Table_Name+"(ID INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "TodayDate DATETIME DEFAULT CURRENT_TIMESTAMP ," +
                "TodayWaterval INTEGER," +
                "WaterGoalval INTEGER," +
                "opswater INTEGER, " +
                "syncdate TEXT, " +
                "synctime TEXT)");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+Device_Table_Name);
       onCreate(db);
    }

    public boolean insertDeviceData(Integer TodayWaterval,Integer WaterGoalval,Integer opswater) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Queries must pass text in these same patterns; for example, synctime is two-digit hour
        // text such as "09", so "9" matches no row.
        String time = DateUtils.getCurrentDate("yyyy/MM/dd HH:mm:ss");
        String hour = DateUtils.getCurrentDate("HH");
        String syncdate = DateUtils.getCurrentDate("yyyy/MM/dd");

        contentValues.put("TodayDate", time);
        contentValues.put("TodayWaterval", TodayWaterval);
        contentValues.put("WaterGoalval", WaterGoalval);
        contentValues.put("opswater", opswater);
        contentValues.put("syncdate", syncdate);
        contentValues.put("synctime", hour);

        long result = db.insert(Device_Table_Name, null, contentValues);
        return result != -1;
    }

    public Cursor getWaterDayData(String selecteddatechart, String synctime) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Both arguments are compared as text with syncdate and synctime, so the date must use the
        // yyyy/MM/dd form with slashes.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name + " where syncdate = ?" + " and synctime = ?",
                new String[]{String.valueOf(selecteddatechart), String.valueOf(synctime)});
        return res;
    }


    public Cursor getWaterData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Under the yyyy/MM/dd HH:mm:ss pattern, text order matches time order, so sorting
        // descending with Limit 1 yields the newest reading.
        Cursor res = db.rawQuery("select * from "+ Device_Table_Name + " order by TodayDate desc Limit 1", null);
        return res;
    }

    public Cursor getWater(String selecteddatechart) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only two columns come back, syncdate at index 0 and TodayWaterval at index 1, with one
        // row for each reading logged that day.
        Cursor res = db.rawQuery("select syncdate,TodayWaterval from "+ Device_Table_Name + " where syncdate = ?",
                new String[]{String.valueOf(selecteddatechart)});
        return res;
    }


    public Cursor getOPSDataweek() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every stored row with no date filter, so any narrowing to a week is left to the
        // caller.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name, null);
        return res;
    }


}
