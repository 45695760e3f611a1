/*
 * Keeps a separate log of the same daily wellness values and scores in its own database file and
 * table. Rows written here never appear in OPSDBHelper's queries. insertDeviceData adds one
 * timestamped row per call, getOPSDatas3 returns every row, and DeleteopsData empties the table
 * but keeps its schema.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.bledemo.DateUtils;

public class OPSNEWS3DBHelper extends SQLiteOpenHelper {


    private static final String Database_Name = "YOGOYQEES3.db";
    private static final String Device_Table_Name = "YOGOYQNewDataS3";

    public OPSNEWS3DBHelper(Context context) {
        // Version 1. Raising it makes onUpgrade drop the table and recreate it, so every stored
        // row is lost.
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
                "HeartAge INTEGER" +
                ")";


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


        // TodayDate gets the full date and time text, syncdate gets the day as yyyy/MM/dd and
        // synctime gets only the hour. For example, a call at 14:05 stores "14".
        String time = DateUtils.getCurrentDate("yyyy/MM/dd HH:mm:ss");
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

        // insert reports failure as -1 instead of throwing, and that becomes false. Any other
        // value means the row was added.
        long result = sqLiteDatabase.insert(Device_Table_Name, null, contentValues);

        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    //get all records
    public Cursor getOPSDatas3() {

        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it. There is no ORDER BY, so row
        // order is not promised, and an empty table gives an empty cursor.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name, null);
        return res;

    }


    public boolean DeleteopsData() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row in one statement. An error comes out of execSQL as an exception, so a
        // normal return always gives true. AUTOINCREMENT ids are not reset, so later rows carry on
        // after the highest id used before.
        db.execSQL("Delete from " + Device_Table_Name);

        return true;
    }


}
