/*
 * Logs snapshots of daily wellness values, their goals and derived scores into a SQLite table, one
 * row per call to insertDeviceData. Each insert stamps the row with the full local date and time,
 * and separately with the date alone and the hour alone. The getters use those stamps:
 * getOPSDayData picks rows by day and hour, getOPS finds the top score of a day, getOPSData
 * returns the newest row and getOPSDataweek returns all rows. Every getter hands back an open
 * cursor, which the caller must close.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.bledemo.DateUtils;

public class OPSDBHelper extends SQLiteOpenHelper {


    private static final String Database_Name = "YOGOYQEE.db";
    private static final String Device_Table_Name = "YOGOYQNewData";

    public OPSDBHelper(Context context) {
        // Version 1. Raising it drops the table with all its rows and creates it empty again.
        super(context, Database_Name, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // The CURRENT_TIMESTAMP default on TodayDate applies only when an insert leaves that
        // column out, and insertDeviceData always sets it.
        String cmd = "CREATE TABLE " + Device_Table_Name + "(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT  " + "," +
                "TodayDate DATETIME DEFAULT CURRENT_TIMESTAMP" + "," +
                "TodayWaterval INTEGER" + "," +
                "TodayStressval INTEGER" + "," +
                "TodaySleepval INTEGER" + "," +
                "TodayStepval INTEGER" + "," +
                "TodayMoodval INTEGER" + "," +
                "StepGoalval INTEGER" + "," +
                "WaterGoalval INTEGER" + "," +
                "SleepGoalval INTEGER" + "," +
                "Opsval INTEGER" + "," +
                "opswater INTEGER" + "," +
                "OpsStep INTEGER" + "," +
                "OpsSleep INTEGER" + "," +
                "opsmood INTEGER" + "," +
                "OpsStress INTEGER" + "," +
                "syncdate TEXT" + "," +
                "synctime TEXT" + "," +
                "TodayHrvval INTEGER" + "," +
                "TodayFatigueval INTEGER" + "," +
                "Fitness INTEGER" + "," +
                "HeartAge INTEGER"
                + ")";


        db.execSQL(cmd);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);


    }


    /**
     * Arguments reach columns through the put calls, not by matching names. opsstress fills
     * OpsStress, hrv fills TodayHrvval, fatigue fills TodayFatigueval and physicalquality fills
     * Fitness. A null Integer argument is stored as SQL NULL.
     */
    public boolean insertDeviceData(Integer TodayWaterval, Integer TodayStressval, Integer TodaySleepval, Integer TodayStepval, Integer TodayMoodval,
                                    Integer StepGoalval, Integer WaterGoalval, Integer SleepGoalval, Integer Opsval,
                                    Integer opswater, Integer OpsStep, Integer OpsSleep, Integer opsmood, Integer opsstress, Integer hrv, Integer fatigue, Integer physicalquality, Integer HeartAge) {

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        String time = DateUtils.getCurrentDate("yyyy/MM/dd HH:mm:ss");
        // synctime keeps only the hour. For example, a call at 14:05 stores "14" next to the day's
        // yyyy/MM/dd text in syncdate.
        String hour = DateUtils.getCurrentDate("HH");

        String syncdate = DateUtils.getCurrentDate("yyyy/MM/dd");

        contentValues.put("TodayDate", time);
        contentValues.put("TodayWaterval", TodayWaterval);
        contentValues.put("TodayStressval", TodayStressval);
        contentValues.put("TodaySleepval", TodaySleepval);
        contentValues.put("TodayStepval", TodayStepval);
        contentValues.put("TodayMoodval", TodayMoodval);
        contentValues.put("StepGoalval", StepGoalval);
        contentValues.put("WaterGoalval", WaterGoalval);
        contentValues.put("SleepGoalval", SleepGoalval);
        contentValues.put("Opsval", Opsval);
        contentValues.put("opswater", opswater);
        contentValues.put("OpsStep", OpsStep);
        contentValues.put("OpsSleep", OpsSleep);
        contentValues.put("opsmood", opsmood);
        contentValues.put("OpsStress", opsstress);
        contentValues.put("syncdate", syncdate);
        contentValues.put("synctime", hour);
        contentValues.put("TodayHrvval", hrv);
        contentValues.put("TodayFatigueval", fatigue);
        contentValues.put("Fitness", physicalquality);
        contentValues.put("HeartAge", HeartAge);

        long result = sqLiteDatabase.insert(Device_Table_Name, null, contentValues);

        // insert reports failure as -1, which becomes false. Any other value is the new row id.
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    //get value for day and hour
    public Cursor getOPSDayData(String selecteddatechart, String synctime) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Both values must match exactly. selecteddatechart must be in yyyy/MM/dd form and
        // synctime must be the same hour text the insert stored, such as "14".
        Cursor res = db.rawQuery("select * from " + Device_Table_Name + " where syncdate = ? and synctime = ?", new String[]{selecteddatechart, synctime});
        return res;

    }


    //get value for last record according to timestamp
    public Cursor getOPSData() {

        SQLiteDatabase db = this.getWritableDatabase();
        // TodayDate text runs from year down to seconds, so if its fields are fixed width,
        // descending text order puts the newest row first. An empty table gives an empty cursor.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name + " order by TodayDate desc Limit 1", null);
        return res;

    }


    //get highest OPS value for the given date
    public Cursor getOPS(String selecteddatechart) {

        SQLiteDatabase db = this.getWritableDatabase();
        // With a single MAX, SQLite fills the other bare columns from the row that holds the
        // maximum. If no row has that date, the aggregate still returns one row with every column
        // null, so callers must check for null rather than for an empty cursor.
        Cursor res = db.rawQuery("select syncdate, MAX(Opsval),TodayStressval,TodayFatigueval,TodayWaterval,Fitness from " + Device_Table_Name + " where syncdate = ?", new String[]{selecteddatechart});
        return res;

    }

    //get all records
    public Cursor getOPSDataweek() {

        SQLiteDatabase db = this.getWritableDatabase();
        // There is no date filter and no ORDER BY, so every stored row comes back in no promised
        // order.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name, null);
        return res;

    }


}
