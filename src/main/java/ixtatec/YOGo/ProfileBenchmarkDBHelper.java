/*
 * Keeps benchmark rows in a local SQLite database, one row per age band from agemin to agemax.
 * Each row holds calorie, sleep, distance and step values split into sedentary, balanced and
 * active levels, with M and F column variants. Rows are added one at a time with
 * insertDataProfileBenchmark, looked up by age with getProfileBenchmarkData, and removed all at
 * once with DeleteProfileBenchmarkData. An upgrade drops and recreates the table, so it discards
 * every stored row.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileBenchmarkDBHelper extends SQLiteOpenHelper {


    private static final String Device_Table_Name = "ProfileBenchmark";
    private static final String Database_Name = "EgoProfileBenchmark.db";

    public ProfileBenchmarkDBHelper(Context context) {
        // Schema version 1; raising this number runs onUpgrade, which deletes all stored rows.
        super(context, Database_Name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value column is declared INTEGER, so the strings passed to the insert method are
        // stored with integer affinity. Under SQLite's affinity rules, numeric text becomes an
        // integer and other text stays text.
        db.execSQL("CREATE TABLE " + Device_Table_Name + "(ID INTEGER PRIMARY KEY AUTOINCREMENT , agemin INTEGER, agemax INTEGER, CalSedentaryM INTEGER, CalBalancedM INTEGER," +
                " CalActiveM INTEGER, CalSedentaryF INTEGER, CalBalancedF INTEGER, CalActiveF INTEGER," +
                " SleepM INTEGER, SleepF INTEGER, DistSedentaryM INTEGER, DistBalancedM INTEGER," +
                " DistActiveM INTEGER, DistSedentaryF INTEGER, DistBalancedF INTEGER, DistActiveF INTEGER," +
                " StepSedentaryM INTEGER, StepBalancedM INTEGER, StepActiveM INTEGER, StepSedentaryF INTEGER," +
                " StepBalancedF INTEGER, StepActiveF INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);

    }

    /**
     * Writes one row, with the age bounds as ints and every other value as a string. It returns
     * false when SQLite's insert reports -1, which signals that the row was not written.
     */
    public boolean insertDataProfileBenchmark(int agemin, int agemax, String CalSedentaryM, String CalBalancedM, String CalActiveM, String CalSedentaryF, String CalBalancedF, String CalActiveF, String SleepM,
                                              String SleepF, String DistSedentaryM, String DistBalancedM, String DistActiveM, String DistSedentaryF, String DistBalancedF, String DistActiveF,
                                              String StepSedentaryM, String StepBalancedM, String StepActiveM, String StepSedentaryF, String StepBalancedF, String StepActiveF) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("agemin", agemin);
        contentValues.put("agemax", agemax);
        contentValues.put("CalSedentaryM", CalSedentaryM);
        contentValues.put("CalBalancedM", CalBalancedM);
        contentValues.put("CalActiveM", CalActiveM);
        contentValues.put("CalSedentaryF", CalSedentaryF);
        contentValues.put("CalBalancedF", CalBalancedF);
        contentValues.put("CalActiveF", CalActiveF);
        contentValues.put("SleepM", SleepM);
        contentValues.put("SleepF", SleepF);
        contentValues.put("DistSedentaryM", DistSedentaryM);
        contentValues.put("DistBalancedM", DistBalancedM);
        contentValues.put("DistActiveM", DistActiveM);
        contentValues.put("DistSedentaryF", DistSedentaryF);
        contentValues.put("DistBalancedF", DistBalancedF);
        contentValues.put("DistActiveF", DistActiveF);
        contentValues.put("StepSedentaryM", StepSedentaryM);
        contentValues.put("StepBalancedM", StepBalancedM);
        contentValues.put("StepActiveM", StepActiveM);
        contentValues.put("StepSedentaryF", StepSedentaryF);
        contentValues.put("StepBalancedF", StepBalancedF);
        contentValues.put("StepActiveF", StepActiveF);

        long result = db.insert(Device_Table_Name, null, contentValues);
        if (result == -1) return false;
        else return true;

    }

    /**
     * Returns every row whose inclusive range contains the age. For example, age "30" matches a
     * row with agemin 26 and agemax 35, and also any other overlapping band. If nothing matches,
     * the cursor is empty; the caller must close it.
     */
    public Cursor getProfileBenchmarkData(String ageS) {
        SQLiteDatabase db = this.getWritableDatabase();
        // age is bound as a parameter; the INTEGER columns convert it numerically
        String age = String.valueOf(ageS);
        // Both placeholders receive the same age, one for each bound.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name + " where agemin <= ? and agemax >= ?", new String[]{age, age});
        return res;
    }

    /**
     * Deletes every row but keeps the table. Because the key is AUTOINCREMENT, new IDs continue
     * after the highest ID used earlier.
     */
    public void DeleteProfileBenchmarkData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from " + Device_Table_Name);
    }
}
