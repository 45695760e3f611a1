/*
 * Keeps the local tips table, in which each row holds a title such as Steps or Water, an inclusive
 * integer range and a tip for men and one for women. CoachTips empties it with DeleteCoachData,
 * fills it with insertData from the service reply, and queries it with getData for rows whose
 * range contains a percentage.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CoachTipsDBHelper extends SQLiteOpenHelper{
    private static final String Database_Name = "EgoCoachTips.db";
    private static final String Device_Table_Name = "CoachTips";


    public CoachTipsDBHelper(Context context) {
        //create database by passing following parameters to the constructor


        super(context, Database_Name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create table
        db.execSQL("CREATE TABLE " + Device_Table_Name + "(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , Title Text, Fromrange int, Torange int, Men Text, Women Text)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all stored tips, and the next download fills the table again.
        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);
    }


    /**
     * method to insert data to table in database
     */
    public boolean insertData(

            String Title,
            int Fromrange,
            int Torange,
            String Men,
            String Women

             ) {
        SQLiteDatabase db = this.getWritableDatabase(); //get writable database

        ContentValues contentValues = new ContentValues(); //create content values
        contentValues.put("Title", Title);
		contentValues.put("Fromrange", Fromrange);
		contentValues.put("Torange", Torange);
		contentValues.put("Men", Men);
		contentValues.put("Women", Women);
        long result = db.insert(Device_Table_Name, null, contentValues);

        // insert returns -1 when the row could not be written.
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * get the tips for a title whose range contains the given value
     */
    public Cursor getData(String title, int range) {
         SQLiteDatabase db = this.getWritableDatabase();	//get database

          // Both bounds are inclusive, so 75 matches a row from 50 to 79; overlapping ranges
          // return several rows.
          Cursor res = db.rawQuery("select * from " + Device_Table_Name + " where Fromrange <= "+ range +" and Torange >= "+ range +" and Title = ?", new String[]{title});

        return res;
    }
    public void DeleteCoachData() {
		SQLiteDatabase db = this.getWritableDatabase(); //get writable database
		// Removes every tip row, whatever its title.
		db.execSQL("Delete from CoachTips");

    }
}
