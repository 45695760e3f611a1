/*
 * Stores the user's profile in the SQLite database YOGO.db, with a Breathing table created
 * alongside it. The open helper creates both tables on first use. When the version given to the
 * constructor rises above the stored one, it drops and recreates them and their rows are lost.
 * insertData replaces the whole profile table with one row, and getData reads it back through a
 * cursor the caller must close. The two update methods change that row by matching its EMAIL
 * column. All values arrive as strings, and SQLite's INTEGER column affinity stores
 * numeric-looking text such as "170" as an integer.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String Table_Name = "YOGOProfile";
    private static final String Database_Name = "YOGO.db";


    public DatabaseHelper(Context context) {
        // Version 1 is the schema version; raising it is what makes onUpgrade run on devices that
        // already hold the file.
        super(context, Database_Name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes that readers use; for example, GENDER is
        // index 3 after ID, NAME and DATEOFBIRTH.
        db.execSQL("CREATE TABLE " + Table_Name + "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NAME TEXT, " +
                "DATEOFBIRTH INTEGER," +
                "GENDER TEXT," +
                "EMAIL TEXT," +
                "HEIGHT INTEGER," +
                "WEIGHT INTEGER," +
                "GOALSTEP INTEGER," +
                "GOALSLEEP INTEGER," +
                "GOALCALORIE INTEGER," +
                "GOALDISTANCE INTEGER," +
                "USERID TEXT," +
                "Scale TEXT," +
                "MemberSince TEXT)");


        db.execSQL("CREATE TABLE " + "Breathing" + "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NAME TEXT, " +
                "DATEOFBIRTH INTEGER," +
                "GENDER TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped first so that onCreate can recreate them without hitting an
        // existing table.
        db.execSQL("DROP TABLE IF EXISTS " + Table_Name);
        db.execSQL("DROP TABLE IF EXISTS " + "Breathing");
        onCreate(db);
    }

    public boolean insertData(String NAME, String DATEOFBIRTH, String GENDER, String EMAIL, String HEIGHT,
                              String WEIGHT, String GOALSTEP, String GOALSLEEP, String GOALCALORIE, String GOALDISTANCE,
                              String USERID, String Scale, String MemberSince) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", NAME);
        contentValues.put("DATEOFBIRTH", DATEOFBIRTH);
        contentValues.put("GENDER", GENDER);
        contentValues.put("EMAIL", EMAIL);
        contentValues.put("HEIGHT", HEIGHT);
        contentValues.put("WEIGHT", WEIGHT);
        contentValues.put("GOALSTEP", GOALSTEP);
        contentValues.put("GOALSLEEP", GOALSLEEP);
        contentValues.put("GOALCALORIE", GOALCALORIE);
        contentValues.put("GOALDISTANCE", GOALDISTANCE);
        contentValues.put("USERID", USERID);
        contentValues.put("Scale", Scale);
        contentValues.put("MemberSince", MemberSince);

        // Only a single profile row is kept
        db.execSQL("Delete from " + Table_Name);
        // insert returns the new row id, or -1 on error; since the delete above has already run, a
        // failed insert leaves no profile row at all.
        long result = db.insert(Table_Name, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public Cursor getData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + Table_Name, null);
        return res;
    }

    /**
     * MemberSince is left untouched, so the value written by insertData survives every update.
     */
    public boolean updateData(String NAME, String DATEOFBIRTH, String GENDER, String EMAIL, String HEIGHT,
                              String WEIGHT, String GOALSTEP, String GOALSLEEP, String GOALCALORIE, String GOALDISTANCE,
                              String USERID, String Scale) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", NAME);
        contentValues.put("DATEOFBIRTH", DATEOFBIRTH);
        contentValues.put("GENDER", GENDER);
        contentValues.put("EMAIL", EMAIL);
        contentValues.put("HEIGHT", HEIGHT);
        contentValues.put("WEIGHT", WEIGHT);
        contentValues.put("GOALSTEP", GOALSTEP);
        contentValues.put("GOALSLEEP", GOALSLEEP);
        contentValues.put("GOALCALORIE", GOALCALORIE);
        contentValues.put("GOALDISTANCE", GOALDISTANCE);
        contentValues.put("USERID", USERID);
        contentValues.put("Scale", Scale);

        // EMAIL is both the new value and the match key, so only a row that already holds this
        // email changes; a new address matches nothing and the method returns false.
        long result = db.update("YOGOProfile", contentValues, "EMAIL = ?", new String[]{EMAIL});

        if (result > 0)
            return true;
        else
            return false;
    }

    /**
     * Writes EMAIL back unchanged and replaces USERID on the row whose email matches; it returns
     * false when no row matches, for example before any insertData call.
     */
    public boolean updateDataUserid(String EMAIL, String USERID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("EMAIL", EMAIL);
        contentValues.put("USERID", USERID);

        long result = db.update("YOGOProfile", contentValues, "EMAIL = ?", new String[]{EMAIL});

        if (result > 0)
            return true;
        else
            return false;
    }

}
