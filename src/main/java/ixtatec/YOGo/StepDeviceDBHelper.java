/*
 * Stores step records in a single-table SQLite database, where getCountData and updateDeviceData
 * both match rows on the mTime text. insertDeviceData adds rows and updateDeviceData changes them
 * in place. The read methods return the whole table unordered, the table ordered newest first by
 * mPhoneTime, or only the top row of that order. Returned cursors stay open for the caller to
 * close.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StepDeviceDBHelper extends SQLiteOpenHelper {

    private static final String Database_Name = "NavitasStep.db";
    private static final String Device_Table_Name = "NavStep";

    public StepDeviceDBHelper(Context context) {
        super(context,Database_Name , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mTime and mPhoneTime are TEXT and every other data column is an integer. Nothing in the
        // schema stops two rows from sharing an mTime.
        db.execSQL("CREATE TABLE "+Device_Table_Name+"(ID INTEGER PRIMARY KEY AUTOINCREMENT ,mDistance int " +
                ",mHeat int ,mRunDistancePer int , mRunHeatPer int ,mRunStepPer int ,mStep int," +
                " mTime TEXT,mPhoneTime TEXT ,mWeekOfYear int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating discards all stored step rows on any version change.
        db.execSQL("DROP TABLE IF EXISTS "+Device_Table_Name);
        onCreate(db);
    }

    public Cursor getCountData(String strdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Yields one row with a single mycount column, which is zero when no row has that mTime.
        Cursor res = db.rawQuery("select count(*) as mycount from "+Device_Table_Name+"" +
                " where mTime =?", new String[]{String.valueOf(strdate)});
        return res;
    }

    public boolean updateDeviceData(int mDistance, int mHeat, int mRunDistancePer,
                                    int mRunHeatPer, int mRunStepPer, int mStep, String mTime, String mPhoneTime, int mWeekOfYear ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put("mDistance", mDistance);
        contentValues.put("mHeat", mHeat);
        contentValues.put("mRunDistancePer",mRunDistancePer);
        contentValues.put("mRunHeatPer", mRunHeatPer);
        contentValues.put("mRunStepPer",mRunStepPer);
        contentValues.put("mStep",mStep);
        contentValues.put("mPhoneTime", mPhoneTime);
        contentValues.put("mWeekOfYear",mWeekOfYear);


        // mTime is only the match key and is not rewritten, and every row that shares it receives
        // the same values.
        long result = db.update(Device_Table_Name,contentValues, "mTime = ? ",new String[]{mTime} );
        // update returns the number of changed rows, so zero, meaning no row had that mTime, gives
        // false.
        if (result < 1)
            return false;
        else
            return true;
    }

    public boolean insertDeviceData(int mDistance, int mHeat, int mRunDistancePer, int mRunHeatPer,
                                    int mRunStepPer, int mStep, String mTime, String mPhoneTime, int mWeekOfYear ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put("mDistance", mDistance);
        contentValues.put("mHeat", mHeat);
        contentValues.put("mRunDistancePer",mRunDistancePer);
        contentValues.put("mRunHeatPer", mRunHeatPer);
        contentValues.put("mRunStepPer",mRunStepPer);
        contentValues.put("mStep",mStep);
        contentValues.put("mTime", mTime);
        contentValues.put("mPhoneTime", mPhoneTime);
        contentValues.put("mWeekOfYear",mWeekOfYear);


        long result = db.insert(Device_Table_Name, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public Cursor getStepData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Ordering compares mPhoneTime as text, so newest first holds only when its format sorts
        // the same way as time does.
        Cursor res = db.rawQuery("select * from "+Device_Table_Name+" order by  mPhoneTime desc", null);
        return res;
    }
    public Cursor getActStepData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+Device_Table_Name+"", null);
        return res;
    }

    public Cursor getLastStepData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses the same ordering as getStepData but keeps only its first row; the cursor is empty
        // when the table is.
        Cursor res1 = db.rawQuery("select * from "+Device_Table_Name+" order by  mPhoneTime desc LIMIT 1", null);
        return res1;
    }

    public void DeleteStepData() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table without dropping it.
        db.execSQL("Delete from "+Device_Table_Name+"");
    }

}
