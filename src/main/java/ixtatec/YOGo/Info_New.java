/*
 * Builds a daily health summary screen from a stored user profile and several local databases.
 * onCreate reads the profile, converting imperial height and weight to cm and kg, then takes
 * today's activity counts, works out the age from the date of birth, and looks up age, water-goal
 * and height-weight tables kept in separate SQLite files. It then computes a truncated BMI and
 * last night's sleep total, and gives each metric a like or dislike icon depending on whether it
 * reaches 90% of its goal. The share button captures the window, writes it through saveBitmap, and
 * calls shareIt only when imagePath is non-null. Values pass between these steps through fields,
 * so the order of steps in onCreate matters.
 */
package ixtatec.YOGo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.tech.yogo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Info_New extends AppCompatActivity {

    ImageView ivshare, ivlikedislike,ivnext,ivback,ivchangeweight;
    TextView tvwaterval, tvactive,
            tvsedentary, tvnormal, tvavragehw, tvavrgkgleft, tvavrgkgright, tvbmistatus, tvbmivalue,
            watergoal, calgoal, sleegoal, pheight, pweight, tvage, tvback, textView77,
            textView50, textView37,textView41,textView49,
            textView32,textView46,textView45,sleepvalue, calvalue, tvname, textView73, textView74;
    /**
     * Raw profile columns as strings. Under the Imperial scale, height and weight are overwritten
     * with rounded cm and kg for the calculations, while scheight and scweight keep the entered
     * values for display.
     */
    String name,gender,dob,height, weight,stepg, calg,sleepg,ageS,scheight,scweight,scale,step;
    ImageView imageViewsteplike,imageViewcallike,imageViewwaterlike,imageViewsleeplike;
    SQLiteDatabase db;

    /**
     * Activity strings from the age-range row matching ageS; the last matching row wins.
     */
    String men_sedentary,men_moderateactive, men_active,female_sedentary,female_moderateactive, female_active;

    TextView tvstep;
    Typeface face;

    private DatabaseHelper databaseHelperprofile;
    String username = "";
    private BleDeviceManager mBleDeviceManager;
    /**
     * Set by saveBitmap, reset to null when the write fails, and read by shareIt to build the
     * shared URI.
     */
    public File imagePath;

    private ProgressItem mProgressItem;
    private ArrayList<ProgressItem> progressItemList;
    private CustomProgressBar seekbar, seekbar1, seekbar2, seekbar3, seekbar4, seekbar5,
            seekbarcal, seekbarcal1, seekbarsleep, seekbarsleep1;

    /**
     * Counts from the last real-time row dated today; they stay 0 when no row has today's date, so
     * calories and steps then show 0.
     */
    private int rtstepcount = 0, rtdistancecount = 0, rtcaloriescount = 0;
    private int steptotal = 0, distancetotal = 0, caloriestotal = 0;
    String rtdbdate, rstringdatefomate, todaydate, yesterdaydate;
    // get real time db
    private RtDeviceDBHelper rtdatabaseHelper;

    private HydrationDBHelper databaseHelper;

    /**
     * Water goal in ml from the NAVWater table; it stays 0 when no row's kg range contains the
     * weight.
     */
    int watervalgoal = 0;

    int  water = 0;
    private SleepDeviceDBHelper sleepdatabaseHelper;
    int sleepcount = 0;

    /**
     * Weight ranges from the NAVHeight table, later cut at fixed positions 0–2 and 3–5. A string
     * like "50-70" is read as 50 to 70.
     */
    String  avrageweightmen = "", avrageweightwomen = "", address = "", named;
    int maletotalwt = 150, womentotalwt = 120;

    String sleeptimestart;
    String dbdatesleep = "", startsleepdate = "", sleeptimeend = "";
    /**
     * Sum of column 1 over sleep rows inside the night window; it is compared with sleepg × 60, so
     * it is treated as minutes.
     */
    private int sleeptotal = 0;

    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info__ego);

        // The same font asset is applied to individual views and passed to FontsOverride for the
        // MONOSPACE family.
        face = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");


        tvstep = (TextView)findViewById(R.id.tvstep);
        tvstep.setTypeface(face);

        sleepdatabaseHelper = new SleepDeviceDBHelper(this);
        mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());editor = prefrences.edit();
        address = prefrences.getString("menblack","");
        named = prefrences.getString("menwhite","");
        databaseHelperprofile = new DatabaseHelper(this);
        rtdatabaseHelper = new RtDeviceDBHelper(this);
        databaseHelper = new HydrationDBHelper(this);

        ivshare = (ImageView)findViewById(R.id.ivshare);
        ivlikedislike = (ImageView)findViewById(R.id.ivlikedislike);
        ivchangeweight = (ImageView)findViewById(R.id.ivchangeweight);

        imageViewwaterlike = (ImageView)findViewById(R.id.imageViewwaterlike);
        imageViewsleeplike = (ImageView)findViewById(R.id.imageViewsleeplike);
        imageViewcallike = (ImageView)findViewById(R.id.imageViewcallike);
        imageViewsteplike = (ImageView)findViewById(R.id.imageViewsteplike);

        tvbmivalue = (TextView)findViewById(R.id.tvbmivalue);
        tvbmivalue.setTypeface(face);
        pheight = (TextView)findViewById(R.id.pheight);
        pheight.setTypeface(face);
        pweight = (TextView)findViewById(R.id.pweight);
        pweight.setTypeface(face);
        tvage = (TextView)findViewById(R.id.tvage);
        tvage.setTypeface(face);
        tvwaterval = (TextView)findViewById(R.id.tvwaterval);
        tvwaterval.setTypeface(face);
        sleepvalue = (TextView)findViewById(R.id.sleepvalue);
        sleepvalue.setTypeface(face);
        calvalue = (TextView)findViewById(R.id.calvalue);
        calvalue.setTypeface(face);
        tvname = (TextView)findViewById(R.id.tvname);
        tvname.setTypeface(face);

         ivback = (ImageView) findViewById(R.id.ivback);
        // Starts MainActivity on top of this screen; this activity is not finished.
        ivback.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
            }
        });


        ivshare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // saveBitmap sets imagePath to null when the write fails, so the check keeps
                // shareIt from sending a file that was never written.
                Bitmap bitmap = takeScreenshot();
                saveBitmap(bitmap);
                if (imagePath != null) {
                    shareIt();
                }
            }
        });


        // Every stored date is reformatted to yyyy/MM/dd before it is compared with this string.
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
        String currentDateandTime = sdf3.format(new Date());
        Cursor resprofile = databaseHelperprofile.getData();
        // Nearly everything below depends on this block. With no profile row there is nothing to
        // rate, so the screen stays blank with its back and share buttons.
        if (resprofile.getCount() != 0) {

        StringBuffer stringBufferprofile = new StringBuffer();
        // If several profile rows exist, each one overwrites the fields, so the last row is the
        // one used.
        while (resprofile.moveToNext()) {
            stringBufferprofile.append("id : " + resprofile.getString(0));
            name = resprofile.getString(1);
            gender = resprofile.getString(3);
            dob = resprofile.getString(2);
            height = resprofile.getString(5).toString();
            weight   = resprofile.getString(6).toString();
            stepg  = resprofile.getString(7).toString();
            sleepg  = resprofile.getString(8).toString();
            username  = resprofile.getString(11).toString();
            calg  = resprofile.getString(9).toString();

            scheight = height;
            scweight = weight;

            // Any value other than "Imperial", including the empty default, is treated as metric.
            scale = prefrences.getString("Scale", "").toString();
            if(scale.equals("Imperial"))
            {
                // Example: 70 inches × 2.54 = 177.8 gives 178 cm, and 154 lbs / 2.2 = 70 gives 70
                // kg. Both stored strings must parse as doubles.
                double inches = Double.parseDouble(height);
                double scaleheight = inches *2.54;

                double pounds = Double.parseDouble(weight);
                double scaleweight = pounds/2.2;


                long roundscaleheight = Math.round(scaleheight);
                long roundscaleweight = Math.round(scaleweight);

                height = String.valueOf(roundscaleheight);
                weight = String.valueOf(roundscaleweight);

            }

        }

            // Each stored timestamp is parsed with Date.parse and reformatted to yyyy/MM/dd, so
            // only the day is compared. Later matching rows overwrite earlier ones.
            Cursor resrt = rtdatabaseHelper.getRtData();

            StringBuffer rtstringBuffer = new StringBuffer();
            while (resrt.moveToNext()) {
                rtdbdate= resrt.getString(4).toString();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                String dateString = formatter.format(new Date(Date.parse(rtdbdate)));

                if(dateString.equals(currentDateandTime)){

                    rtstringBuffer.append("id : " + resrt.getString(0));
                    rtdbdate= String.valueOf(resrt.getString(4).toString());
                    SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy HH:mm");
                    rstringdatefomate = newformate.format(new Date(Date.parse(rtdbdate)));

                    rtstepcount = resrt.getInt(1);
                    rtdistancecount = resrt.getInt(2);
                    rtcaloriescount = resrt.getInt(3);

                }

            }


            // dob is read as year-month-day split on dashes, with the year in the first four
            // characters. Example: "1990-3-7" gives dtindex 4 and dtindex2 6, so the month is "3",
            // padded to "03", and the day is "7", padded to "07".
            String stryear = dob.substring(0, 4);

            int dtindex = dob.indexOf("-");
            int dtindex2 = dob.indexOf("-", dtindex + 1);

            String strmonth = "";

            if (dtindex != 0) {
                strmonth = dob.substring(dtindex + 1, dtindex2);
            }
            if(strmonth.length() == 1){
                strmonth = "0" + strmonth;
            }
            String strday = dob.substring(dtindex2 + 1);
            if(strday.length() == 1){
                strday = "0" + strday;
            }

            int year = Integer.parseInt(stryear);
            int month = Integer.parseInt(strmonth);
            int day = Integer.parseInt(strday);


            // The return value is ignored; getAge also stores the age in ageS, which the age query
            // and tvage both read.
            getAge(year, month, day);
            // Under Imperial the entered inches and lbs are shown; otherwise the metric strings
            // are shown.
            if(scale.equals("Imperial"))
            {
                pheight.setText(scheight+" inches");
                pweight.setText(scweight+" lbs");
            }
            else
            {
                pheight.setText(height+" cm");
                pweight.setText(weight+" kg");
            }
            tvage.setText(ageS+" years");

        calvalue.setText(rtcaloriescount+" kcal");
        } else {
            // The code below reads ageS, gender, height, weight and the goal strings, which are
            // set only in the branch above.
            return;
        }

        db = openOrCreateDatabase("NAVAge.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);

        // ageS is concatenated into the query, which selects the row whose agefrom–ageto range
        // contains the age.
        Cursor res2 = db.rawQuery("select * from tbl_age where agefrom <=" + ageS + " and ageto >= " + ageS, null);


        StringBuffer stringBuffer2 = new StringBuffer();

        while (res2.moveToNext()) {
            men_sedentary = res2.getString(3).toString();
            men_moderateactive = res2.getString(4).toString();
            men_active = res2.getString(5).toString();
            female_sedentary = res2.getString(6).toString();
            female_moderateactive = res2.getString(7).toString();
            female_active = res2.getString(8).toString();

        }

        // BMI = kg / m². Example: 178 cm becomes 1.78 m, 1.78² = 3.1684, and 70 / 3.1684 = 22.09,
        // truncated to 22, which is "Normal". Because the cast truncates, 24.9 becomes 24 and is
        // also rated Normal.
        int convertheight = 0;
        convertheight = Integer.parseInt(height);

        int convertweight = 0;
        convertweight = Integer.parseInt(weight);


        double convertheight_cm_to_m = (double) 0.01 * convertheight;

        double squarevalueheight = convertheight_cm_to_m*convertheight_cm_to_m;
        double finalvalue = convertweight/squarevalueheight;
        int roundvalue =  (int)finalvalue;


        // Each range is a separate if rather than an else-if, so a later matching range replaces
        // the text and icon set by an earlier one. Underweight and Normal get the like icon; 25
        // and above get dislike. A gender other than "Female" or "Male" leaves the BMI views
        // unchanged.
        if(gender.equals("Female")){


            if(roundvalue <= 18){

                ivlikedislike.setBackgroundResource(R.drawable.like);
                tvbmivalue.setText(roundvalue+" Underweight");


            } if(roundvalue >= 19 && roundvalue <= 24){

                ivlikedislike.setBackgroundResource(R.drawable.like);
                tvbmivalue.setText(roundvalue+" Normal");

            } if(roundvalue >= 25 && roundvalue <= 29){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Overweight");

            } if(roundvalue >= 30 && roundvalue <=34){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Obese Class1");

            } if(roundvalue >= 35 && roundvalue <= 40){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Obese Class2");

            } if(roundvalue >= 41 && roundvalue <= 60){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Obese Class3");

            } if(roundvalue >= 60 ){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" ");

            }
        }
        else if(gender.equals("Male")){

            if(roundvalue <= 18){

                ivlikedislike.setBackgroundResource(R.drawable.like);
                tvbmivalue.setText(roundvalue+" Underweight");


            } if(roundvalue >= 19 && roundvalue <= 24){

                ivlikedislike.setBackgroundResource(R.drawable.like);
                tvbmivalue.setText(roundvalue+" Normal");

            } if(roundvalue >= 25 && roundvalue <= 29){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Overweight");

            } if(roundvalue >= 30 && roundvalue <=34){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Obese Class1");

            } if(roundvalue >= 35 && roundvalue <= 40){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Obese Class2");

            } if(roundvalue >= 41 && roundvalue <= 60){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" Obese Class3");

            } if(roundvalue >= 60 ){

                ivlikedislike.setBackgroundResource(R.drawable.dislike);
                tvbmivalue.setText(roundvalue+" ");

            }
        }


//Water Intake
        db   = openOrCreateDatabase("NAVWater.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);

        // weight is in kg here because of the earlier Imperial conversion. Column 3 (goalml) of
        // the last matching row becomes watervalgoal.
        Cursor res = db.rawQuery("select * from tbl_Contain where minkg <=" + weight + " and maxkg >= " + weight, null);

        StringBuffer stringBuffer = new StringBuffer();

        while (res.moveToNext()) {
            stringBuffer.append("id : " + res.getString(0));
            stringBuffer.append("minkg : " + res.getString(1));
            stringBuffer.append("maxkg : " + res.getString(2));
            stringBuffer.append("goalml : " + res.getString(3));
            watervalgoal = Integer.parseInt(res.getString(3).toString());

        }


        // Every row overwrites water, so only the last row decides the result: its amount if it is
        // dated today, otherwise 0.
        Cursor resultset = databaseHelper.getWaterData();
        SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy/MM/dd");
        String currentDateandTime1 = sdf4.format(new Date());

        // An empty hydration table shows "0 ml", and water stays 0 for the percentage below.
        if(resultset.getCount()==0){

            tvwaterval.setText("0 ml");
        }
        else {
            while (resultset.moveToNext()) {

                String opseater = resultset.getString(1).toString();
                SimpleDateFormat formatters = new SimpleDateFormat("yyyy/MM/dd");
                String dateStrings = formatters.format(new Date(Date.parse(opseater)));
                if (dateStrings.equals(currentDateandTime1)) {

                    water = resultset.getInt(2);
                }
                else
                {
                    water = 0;
                }

            }
            tvwaterval.setText(water + " ml");
        }

//check condition for weight

        db   = openOrCreateDatabase("NAVHeight.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);

        // height is in cm. Columns 3 and 4 hold the men's and women's weight ranges; with no
        // matching row they stay "".
        Cursor res1 = db.rawQuery("select * from tbl_height where heightfrom <=" + height + " and heightto >= " + height, null);

        StringBuffer stringBuffer1 = new StringBuffer();

        while (res1.moveToNext()) {
            avrageweightmen = res1.getString(3).toString();
            avrageweightwomen = res1.getString(4).toString();


        }

        // date calculation
        long datesleep = System.currentTimeMillis();
        // 24 × 60 × 60 × 1000 = 86,400,000 ms is one day and fits in an int. Both dates are
        // formatted yyyy/MM/dd to match the reformatted database dates.
        long date1sleep = datesleep - (24 * 60 * 60 * 1000);

        SimpleDateFormat sdfsleep = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1sleep = new SimpleDateFormat("yyyy/MM/dd");
        todaydate = sdfsleep.format(datesleep);

        yesterdaydate = sdf1sleep.format(date1sleep);


        SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy");

        Cursor resultsetsleep = sleepdatabaseHelper.getSleepData();
        if (resultsetsleep.getCount() != 0) {
            while (resultsetsleep.moveToNext()) {
                // Column 2 is the row's start timestamp. The hour is taken from the first two
                // characters of HH:mm, so "22:15" gives 22.
                dbdatesleep = resultsetsleep.getString(2).toString();

                // sleep time
                SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                String starttimedb = formattime.format(new Date(Date.parse(dbdatesleep)));
                String startdatedb = formatdate.format(new Date(Date.parse(dbdatesleep)));

                String Hora= starttimedb;
                String hour = Hora.substring(0, 2);
                // tie is declared inside the loop, so it starts at 1 again for each row.
                int tie = 1;
                int hourint = Integer.parseInt(hour);

                // A night runs from 21:00–23:59 yesterday to 00:00–09:59 today; rows outside those
                // hours are not counted.
                if (startdatedb.equals(yesterdaydate)) {
                    if (hourint >= 21 && hourint < 24) {

                        if (tie == 1) {
                            newformate.format(new Date(Date.parse(dbdatesleep)));
                            startsleepdate = dbdatesleep;
                            tie = tie + 1;
                        }

                        sleepcount = resultsetsleep.getInt(1);
                        sleeptotal = sleeptotal + sleepcount;

                    }


                } else if (startdatedb.equals(todaydate)) {

                    if (hourint >= 0 && hourint <= 9) {

                        // On a today row, startsleepdate is set only if no yesterday-evening row
                        // has already set it.
                        if (startsleepdate.equals("") && tie == 1) {
                            newformate.format(new Date(Date.parse(dbdatesleep)));
                            startsleepdate = dbdatesleep;

                            tie = tie + 1;
                        }

                        sleepcount = resultsetsleep.getInt(1);
                        sleeptotal = sleeptotal + sleepcount;

                    }

                    // Set for every row dated today, whatever its hour, so it holds the last such
                    // row's timestamp.
                    sleeptimeend = resultsetsleep.getString(2).toString();

                }



            }



        }
        // value set to text view as per format
        try {
           // The formatted string is cut at fixed positions, two characters on each side of a
           // one-character separator. For example, "07:45" displays as "07h 45m".
           String  sleepDuration = String.valueOf(Sleep.formatHoursAndMinutes(sleeptotal));
            String hoursleep = sleepDuration.substring(0, 2);
            String minutesleep = sleepDuration.substring(3, 5);

            sleepvalue.setText(hoursleep + "h" + " " + minutesleep + "m");

            // The profile weight must fall inside the range for its gender. Example: range "50-70"
            // and weight 70 give 70 ≥ 50 and 70 ≤ 70, so the icon is like. If the stored range is
            // "0", both bounds become 0.
            if(gender.equals("Male") )

            {
                String subleftGoalHoursleep, subrightsleepGoalHoursleepleft;

                if(avrageweightmen.equals("0")){
                    subleftGoalHoursleep = avrageweightmen;
                    subrightsleepGoalHoursleepleft = avrageweightmen;

                } else {

                    subleftGoalHoursleep = avrageweightmen.substring(0, 2);
                    subrightsleepGoalHoursleepleft = avrageweightmen.substring(3, 5);
                }

                int weight1 = Integer.parseInt(weight);
                int intleft  =Integer.parseInt(subleftGoalHoursleep);
                int intright  =Integer.parseInt(subrightsleepGoalHoursleepleft);

                if(weight1 >= intleft && weight1 <= intright){

                    ivchangeweight.setBackgroundResource(R.drawable.like);
                }else
                {
                    ivchangeweight.setBackgroundResource(R.drawable.dislike);
                }
            }
            else
            {
                String subleftGoalHoursleep, subrightsleepGoalHoursleepleft;
                // When the women's range is "0", the men's range string is cut and used instead.
                if(avrageweightwomen.equals("0")){
                    subleftGoalHoursleep = avrageweightmen.substring(0, 2);
                    subrightsleepGoalHoursleepleft = avrageweightmen.substring(3, 5);

                } else {

                    subleftGoalHoursleep = avrageweightwomen.substring(0, 2);
                    subrightsleepGoalHoursleepleft = avrageweightwomen.substring(3, 5);

                }


                int weight1 = Integer.parseInt(weight);
                int intleft  =Integer.parseInt(subleftGoalHoursleep);
                int intright  =Integer.parseInt(subrightsleepGoalHoursleepleft);

                if(weight1 >= intleft && weight1 <= intright){

                    ivchangeweight.setBackgroundResource(R.drawable.like);
                }else
                {
                    ivchangeweight.setBackgroundResource(R.drawable.dislike);

                }
            }

        } catch (Exception ex) {

            // The exception is only printed, so a short duration string or an unparsable range
            // skips the rest of this block while the goal icons below are still set.
            System.out.print(ex);

        }

        // Float division avoids integer truncation before scaling. Example: 1800 ml of a 2000 ml
        // goal is 90.0%, which gives like. With a goal of 0 the division gives Infinity, or NaN
        // for 0/0, which casts to Integer.MAX_VALUE, or 0, instead of throwing.
        float wateraaccum = ((float)water/watervalgoal)*100;
        int roundwater =  (int)wateraaccum;

       // The sleep goal is in hours and is scaled by 60 to match sleeptotal. Example: 420 / 480 ×
       // 100 = 87.5, cast to 87, which is below 90 and gives dislike.
       float sleepcountper = ((float)sleeptotal/(Integer.parseInt(sleepg) * 60))*100;
        int roundval =  (int)sleepcountper;

        int roundcalval = 0 ;
        // calg and stepg must parse as integers; they are promoted to float in the division, so a
        // zero goal does not throw.
        int cal =  Integer.parseInt(calg);

        float achivecalvalue = ((float)rtcaloriescount/cal)*100;

        roundcalval =  (int)achivecalvalue;

        int step =  Integer.parseInt(stepg);
        float stepvalue = ((float)rtstepcount/step)*100;
        int roundstepval =  (int)stepvalue;

        // The thresholds are inclusive at 90, and the cast truncates, so 89.9% becomes 89 and
        // gives dislike.
        if(roundwater >= 90)
        {
            imageViewwaterlike.setBackgroundResource(R.drawable.like);
        }
        else
        {
            imageViewwaterlike.setBackgroundResource(R.drawable.dislike);
        }

        if(roundval >= 90)
        {
            imageViewsleeplike.setBackgroundResource(R.drawable.like);
        }
        else
        {
            imageViewsleeplike.setBackgroundResource(R.drawable.dislike);
        }
        if(roundcalval >= 90)
        {
            imageViewcallike.setBackgroundResource(R.drawable.like);
        }
        else
        {
            imageViewcallike.setBackgroundResource(R.drawable.dislike);
        }

        if(roundstepval >= 90)
        {
            imageViewsteplike.setBackgroundResource(R.drawable.like);
        }
        else
        {
            imageViewsteplike.setBackgroundResource(R.drawable.dislike);
        }
        // US grouping inserts commas, so 12345 steps displays as "12,345".
        tvstep.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(rtstepcount)));
    }

    /**
     * Subtracts the birth year from this year, then removes one when today's day of year comes
     * before the birthday's, because the birthday has not yet passed this year. The result is also
     * stored in ageS.
     */
    private String getAge(int year, int month, int day){
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months are zero-based
        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
            age--;
        }

        Integer ageInt = new Integer(age);
        ageS = ageInt.toString();

        return ageS;
    }

    /**
     * Turns on the root view's drawing cache and returns the cached bitmap of the whole window;
     * the cache is left enabled.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }


    public void saveBitmap(Bitmap bitmap) {
        // Always writes to the same path in the external storage root, so each share replaces the
        // previous file. The data is JPEG at quality 100.
        imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        FileOutputStream fos;
        try {

            fos = new FileOutputStream(imagePath);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();

            fos.close();

        } catch (FileNotFoundException e) {
            imagePath = null;
        } catch (IOException e) {
            imagePath = null;
        }
        // A screenshot that could not be written is not shared.
        if (imagePath == null) {
            Toast.makeText(getApplicationContext(), "Could not save the screenshot", Toast.LENGTH_SHORT).show();
        }

    }


    private void shareIt() {
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

}
