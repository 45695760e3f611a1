/*
 * Runs a daily summary screen that keeps a water count and a mood, and turns the user's confirm
 * tap into a sync with a Bluetooth LE band followed by CSV uploads. onCreate fills the screen from
 * local stores: today's real-time steps and calories, the profile height and weight (converted
 * from imperial units when the Scale preference asks for it), a water goal looked up by weight,
 * and last night's sleep total. When the band is connected, the confirm tap registers
 * mBroadcastReceiver, asks the band for run data, and three seconds later asks for sleep data and
 * runs createcsvsendtos3, which rolls step rows into hourly trend rows and exports two activity
 * CSVs. The receiver stores step, real-time and sleep broadcasts through the database helpers.
 * Once sleep data arrives it exports the sleep CSV, opens EcgActivityWatch and unregisters itself.
 */
package ixtatec.YOGo;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.YOGo.VikBLELib.BleState;
import ixtatec.YOGo.VikBLELib.DeviceInfo;
import ixtatec.YOGo.VikBLELib.SleepTimeBean;
import ixtatec.YOGo.VikBLELib.StepBean;
import ixtatec.tech.yogo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.lorsavel.mobile.EcgActivityWatch;

import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity's fields are shared between onCreate, the click listeners and the receiver. The
 * helpers, the preferences editor and the profile values are set in onCreate and read later by the
 * confirm tap, the receiver and the export methods. Any of them that onCreate skipped setting
 * stays null when they are used.
 */
public class WaterGlass extends AppCompatActivity  {

    /**
     * Request code passed to startActivityForResult when onResume asks the user to switch
     * Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 10086;
    /**
     * Declared here, but this class never binds it to a view.
     */
    TextView claculatewaterval;

    /**
     * Only waterrightops (the confirm image) and ivback are bound in onCreate. ivplus and ivsub
     * are never assigned here.
     */
    ImageView ivplus,ivsub,ivback,waterrightops;
    TextView seekbarval;
    /**
     * Starting text of the water count view. A value saved earlier today replaces it.
     */
    int progress = 0;
    /**
     * height and weight hold the last profile row's values, in cm and kg once the imperial
     * conversion has run. goalmlgetdb starts empty and stays empty when no tbl_Contain row matches
     * the weight.
     */
    String height,weight,goalmlgetdb = "";

    private BleDeviceManager mBleDeviceManager;
    /**
     * Both preference fields are set only on the path where BLE is supported and an adapter
     * exists. The receiver writes through editor, so it depends on that path having run.
     */
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    private BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Pairs registerReceiver with unregisterReceiver. register() sets it, and both the sleep-data
     * branch of the receiver and onDestroy clear it. This keeps the receiver from being
     * unregistered twice.
     */
    private boolean mRegistered = false;
    String mood,username;
    /**
     * Band address taken from the launching intent and forwarded unchanged to EcgActivityWatch.
     */
    private String mAddress = "";
    private String name;
    /**
     * Client code read from preferences. Lower-cased, it becomes the bucket name for every upload.
     */
    String vcc;
    /**
     * Stays 0 until a mood icon is tapped, which sets 20, 40, 60 or 80. The confirm tap refuses to
     * continue while it is 0.
     */
    int moodval;
    SQLiteDatabase db;
    private DatabaseHelper databaseHelperprofile;
    String todaydate;
    String yesterdaydate;
    /**
     * Water goal parsed from goalmlgetdb. It stays 0 when no goal row matched.
     */
    int setmaxvalue = 0;
    /**
     * Updated only by the connect-state branch of the receiver. Scanning sets connecting, an
     * opened channel sets connected, and disconnect, scan finish or timeout clear connecting.
     */
    private boolean mIsConnecting = false, mIsConnected = false;
    private TransferUtility transferUtility;

    ImageView moodneutral,moodsad,moodhappy,moodexcited;
    Typeface face;
    String dbdate;

    private StepDeviceDBHelper stepdatabaseHelper;
    private RtDeviceDBHelper rtdatabaseHelper;
    private OPSDBHelper databaseHelper;
    private TrendDBHelper trendDBHelper;
    private TrendDBHelperNew trendDBHelperNew;
    private SleepDeviceDBHelper sleepdatabaseHelper;
    String dbdatesleep = "";
    /**
     * sleeptotal accumulates the minutes of every qualifying sleep row in onCreate. sleepcount
     * holds one row's minutes and is reset to 0 after each row is added.
     */
    private int sleeptotal = 0;
    private int sleepcount = 0;
    private int type = 0;
    TextView moodtextval,tvsteps,tvcal,textView91,
            tvsleepm,tvsleep,textView120,textView104,textView119;

    private int typechart = 0;
    private int sleepcountchart = 0;
    /**
     * startsleepdate holds the start string of the night's first qualifying row. sleeptimeend
     * holds the start string of the last row dated today.
     */
    String startsleepdate = "";
    String sleeptimeend = "";


    /**
     * Dispatches on the action string. The "com.cb.ble" actions carry connection states, device
     * info, step lists, real-time totals, sleep lists and settings results. The battery action
     * carries a percentage and a location.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.cb.ble.ACTION_CONNECT_DEVICE_ERROR")) {
                // The error code is read and then dropped, so a connect error changes no state
                // here.
                intent.getIntExtra("errorCode", 0);
            } else if (action.equals("com.cb.ble.ACTION_CONNECT_STATE_CHANGE")) {
                // A broadcast without the connectState extra is treated as a finished scan.
                final int conncetState = intent.getIntExtra("connectState", BleState.STATE_SCAN_FINISHED);
                String str = "";
                switch (conncetState) {
                    case BleState.STATE_CONNECTED_DEVICE:
                        str += " Connected";
                        break;
                    case BleState.STATE_CONNECTING_DEVICE:
                        str += " Connecting";
                        break;
                    case BleState.STATE_DISCOVER_SERVICE:
                        str += " Discover services";
                        break;
                    case BleState.STATE_DISCONNECT_DEVICE:
                        // A disconnect clears both flags, so the activity then looks neither
                        // connected nor connecting.
                        mIsConnecting = false;
                        mIsConnected = false;
                        str += " Disconnect";
                        break;
                    case BleState.STATE_CHANNEL_OPENED:
                        mIsConnecting = false;
                        mIsConnected = true;
                        str += " Open channel";
                        break;
                    case BleState.STATE_SCANING_DEVICE:
                        mIsConnecting = true;
                        str += " Scanning";
                        break;
                    case BleState.STATE_SCAN_FINISHED:
                        mIsConnecting = false;
                        str += " Scan finish";
                        break;
                    case BleState.STATE_SCAN_TIME_OUT:
                        mIsConnecting = false;
                        str += " Scan timeout";
                        break;
                    default:
                        break;
                }
                // Every state change asks the activity to rebuild its options menu, including
                // states that fall to the default case.
                invalidateOptionsMenu();
            } else if (action.equals("com.cb.ble.ACTION_READ_DEVICE_INFO")) {
                final int infoType = intent.getIntExtra("infoType", 0);
                final String data = intent.getStringExtra("deviceInfo");
                String str = "";
                switch (infoType) {
                    case DeviceInfo.DEVICE_FIRMWARE_REVISION:
                        str += "FIRMWARE REVISION";
                        // Only the firmware revision is kept, in preferences under "bandversion".
                        // The other info types just pick a label.
                        editor.putString("bandversion", data);
                        editor.apply();
                        break;
                    case DeviceInfo.DEVICE_HARDWARE_REVISION:
                        str += "HARDWARE REVISION";
                        break;
                    case DeviceInfo.DEVICE_MANUFACTURER_NAME:
                        str += "MANUFACTURER";
                        break;
                    case DeviceInfo.DEVICE_MODEL_NUMBER:
                        str += "MODEL";
                        break;
                    default:
                        break;
                }
            } else if (action.equals("com.cb.ble.ACTION_STEP_DATA")) {
                // The list comes from a serializable extra and is cast without a check. A
                // broadcast without it would leave stepList null.
                List<StepBean> stepList = (List<StepBean>) intent
                        .getSerializableExtra("stepData");

                if(stepList.size() != 0) {
                    for(int i = 0; i < stepList.size(); i++) {
                        String stepTime;
                        // getDate gives a local-time "yyyy/MM/dd HH:mm:ss" string. Characters 0 to
                        // 9 are the date and 11 to 12 the hour, so a 14:30:00 stamp gives hour 14.
                        stepTime = getDate(stepList.get(i).getTime(),
                                "yyyy/MM/dd HH:mm:ss");

                        String stroffrontstepdate;

                        stroffrontstepdate = stepTime.substring(0,10);
                        int inttimefront = Integer.parseInt(stepTime.substring(11,13));

                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy/MM/dd HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());
                        SimpleDateFormat newformate = new SimpleDateFormat(
                                "dd MMM yyyy HH:mm");
                        String dateString2 = newformate.format(Date.parse(currentDateandTime));

                        Cursor res;
                        try {
                            // getCountData is expected to return a count in column 0 for this
                            // timestamp. A zero count inserts a row for the bean, and any other
                            // count updates the existing row with the bean's values.
                            res = stepdatabaseHelper.getCountData(stepTime);

                            int rowcount = 0;

                            // An empty count cursor writes nothing for this bean.
                            if (res.getCount() > 0) {
                                res.moveToFirst();

                                rowcount = res.getInt(0);
                                int rowCountColumnIndex = res.getColumnIndex("mycount");

                                if (rowcount == 0) {
                                    stepdatabaseHelper
                                            .insertDeviceData(
                                                    stepList.get(i).getDistance(),
                                                    stepList.get(i).getHeat(),
                                                    stepList.get(i).getRunDistancePer(),
                                                    stepList.get(i).getRunHeatPer(),
                                                    stepList.get(i).getRunStepPer(),
                                                    stepList.get(i).getStep(),
                                                    stepTime,
                                                    currentDateandTime,
                                                    stepList.get(i).getWeekOfYear());
                                } else {
                                    stepdatabaseHelper
                                            .updateDeviceData(
                                                    stepList.get(i).getDistance(),
                                                    stepList.get(i).getHeat(),
                                                    stepList.get(i).getRunDistancePer(),
                                                    stepList.get(i).getRunHeatPer(),
                                                    stepList.get(i).getRunStepPer(),
                                                    stepList.get(i).getStep(),
                                                    stepTime,
                                                    currentDateandTime,
                                                    stepList.get(i).getWeekOfYear());
                                }
                            }
                            // Any exception for one bean is swallowed and the loop goes on with
                            // the next. In that case the cursor is not closed.
                            res.close();
                        } catch(Exception ex){
                        }
                    }
                }
            } else if (action.equals("com.cb.ble.ACTION_RT_STEP_DATA")) {
                // Running totals reported by the band. Each one defaults to 0 when its extra is
                // missing.
                final int rtStep = intent.getIntExtra("rtStep", 0);
                final int rtDistance = intent.getIntExtra("rtDistance", 0);
                final int rtCaloric = intent.getIntExtra("rtCaloric", 0);
                final int rtActiveTime = intent.getIntExtra("rtActiveTime", 0);

                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                SimpleDateFormat newformate = new SimpleDateFormat(
                        "dd MMM yyyy HH:mm");
                String dateString2 = newformate.format(Date.parse(currentDateandTime));

                // Every real-time broadcast adds a new row stamped with the phone's current time.
                // onCreate later shows the last of today's rows.
                rtdatabaseHelper
                        .insertRtDeviceData(
                                rtStep,
                                rtDistance, rtCaloric,
                                currentDateandTime, rtActiveTime
                               );

            } else if (action.equals("com.cb.ble.ACTION_SLEEP_DATA")) {
                // The same unchecked serializable cast as the step list. An empty list skips the
                // storage and the export, but the dialog is still dismissed and navigation still
                // happens.
                final List<SleepTimeBean> sleepList = (List<SleepTimeBean>) intent
                        .getSerializableExtra("sleepData");

                if(sleepList.size() != 0) {
                    for(int i = 0; i < sleepList.size(); i++) {

                        final String sleepTime = getDate(sleepList.get(i).getStartTime(),
                                "yyyy/MM/dd HH:mm:ss");

                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy/MM/dd HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());


                        long sleependtime,typelong = 0;
                        long sleependtime1 = 0;
                        // The end time is the start in epoch ms plus the duration, treated as
                        // minutes, times 60,000. For example, 90 minutes adds 5,400,000 ms.
                        sleependtime = sleepList.get(i).getStartTime() ;
                        typelong = sleepList.get(i).getSleepTime() * 60;
                        typelong = typelong * 1000;

                        sleependtime1 = sleependtime + typelong;

                        final String sleepTimeend = getDate(sleependtime1,
                                "yyyy/MM/dd HH:mm:ss");

                        // Each bean goes into the staging bean table with its start, duration,
                        // type, sync time and computed end. exportSleepDB later copies these rows
                        // into the sleep table.
                        sleepdatabaseHelper
                                .insertSleepBeanData(sleepTime,
                                        sleepList.get(i).getSleepTime(),
                                        sleepList.get(i).getType(),
                                        currentDateandTime, sleepTimeend);
                    }
                    // Runs once per non-empty list, after every bean is stored, so the export sees
                    // the whole batch.
                    exportSleepDB();
                }

                // Closes the spinner that the confirm tap opened. The sleep broadcast is treated
                // as the end of the sync.
                mProgressDialog.dismiss();

                // Uses the same extras as the confirm tap's disconnected path, so EcgActivityWatch
                // opens the same way whether or not a sync ran.
                Intent intentm = new Intent(WaterGlass.this, EcgActivityWatch.class);
                intentm.putExtra("rank", 3);
                intentm.putExtra("address", mAddress);
                startActivity(intentm);
                // The receiver removes itself so later band broadcasts no longer reach this
                // activity. Clearing mRegistered keeps onDestroy from unregistering it a second
                // time.
                unregisterReceiver(this);
                mRegistered = false;

            } else if (action.equals("com.cb.ble.ACTION_WARM_SETTING")) {
                // This local shadows the type field. setType 6 is labelled Clock and 1 Sedentarily
                // notice, and setResult 0 counts as success, with 1 as the default.
                final int type = intent.getIntExtra("setType", 0);
                final int result = intent.getIntExtra("setResult", 1);

                String str1 = "";
                String str2 = "";
                if (type == 6) {
                    str1 = str1 + "Clock";
                } else if (type == 1) {
                    str1 = str1 + "Sedentarily notice";
                }
                if (result == 0) {
                    str2 = str2 + "SUCCESS";
                } else {
                    str2 = str2 + "FAIL";
                }
            }else if (action.equals("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE")) {
                // The percentage defaults to -1 when the extra is missing.
                final Integer percent = intent.getIntExtra("com.example.bluetooth.le.EXTRA_VALUE", -1);
                final String location = intent.getStringExtra("com.example.bluetooth.le.EXTRA_LOCATION");
                // Nothing is computed when no location extra came with the level.
                if (location != null) {

                    Log.d("devctrl", String.format("new battery level = %d%%", percent));

                    // "main" counts as two cells and any other location as one. For example, 50%
                    // at "main" gives 2 × (3 + 0.5 × 1.2) = 7.2 V, and at another location 3.6 V.
                    Integer cells = 1 ;
                    if (location.equals("main")) {
                        cells = 2;
                    }
                    // Per cell: 3 V offset plus the percentage of a 1.2 V range
                    Double vvalue = cells * ((3 + (percent / 100.0) * 1.2));
                    // Builds a label such as "50% -> 7.20V".
                    String valt = String.format("%d%% -> %02.02fV", percent, vvalue);
                }
            }

        }
    };

    /**
     * Twenty-four entries, passed one at a time as the second argument of trendDBHelper.getDayData
     * in onCreate. No code in this class assigns them.
     */
    String[] myarrayday = new String[24];
    String selecteddatechart = "";
    long date = 0;
    /**
     * The step, distance and calorie sums are filled by the per-hour loop in onCreate.
     */
    int totalyval = 0;
    int caltotalyval = 0;
    int distotalyval = 0;
    int steptotalyval = 0;
    /**
     * Wires the whole screen. Without BLE it finishes at once, and without an adapter it only
     * shows a toast. Either way the rest of the setup below is skipped, along with every listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.opswater_yogo_new);

        face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // Swaps the app-wide MONOSPACE default for Roboto, while the explicit setTypeface calls
        // cover the views bound here.
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
        textView120 = (TextView) findViewById(R.id.textView78);
        textView120.setTypeface(face);
        tvsleep= (TextView)findViewById(R.id.tvsleep);
        tvsleep.setTypeface(face);
        tvsleepm= (TextView)findViewById(R.id.tvsleepm);
        tvsleepm.setTypeface(face);
        tvsteps= (TextView)findViewById(R.id.tvsteps);
        tvsteps.setTypeface(face);
        tvcal= (TextView)findViewById(R.id.tvcal);
        tvcal.setTypeface(face);

        databaseHelper = new OPSDBHelper(this);
        databaseHelperprofile = new DatabaseHelper(this);
        // One dialog, reused by the confirm tap and dismissed by the sleep-data branch of the
        // receiver.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        stepdatabaseHelper = new StepDeviceDBHelper(this);
        rtdatabaseHelper = new RtDeviceDBHelper(this);
        trendDBHelper = new TrendDBHelper(this);
        trendDBHelperNew = new TrendDBHelperNew(this);

        sleepdatabaseHelper = new SleepDeviceDBHelper(this);

        // Shared by all three export methods to start uploads.
        transferUtility = Util.getTransferUtility(this);
        databaseHelperprofile = new DatabaseHelper(this);
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Not support BLE", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // With no adapter the screen stays up but unpopulated. Preferences, listeners and
            // counts are never set, and onResume skips its Bluetooth prompt.
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth disable",
                        Toast.LENGTH_SHORT).show();
            } else {
                // A single manager shared across the app, bound to the application context rather
                // than this activity.
                mBleDeviceManager = BleDeviceManager
                        .getInstance(getApplicationContext());
                mAddress = getIntent().getStringExtra("address");
                final Intent intent = getIntent();
                name =  intent.getStringExtra("name");
                prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefrences.edit();
                vcc = prefrences.getString("clientcode", "").toString();

                moodneutral = (ImageView) findViewById(R.id.moodneutral);
                moodsad = (ImageView) findViewById(R.id.moodsad);
                moodhappy = (ImageView) findViewById(R.id.moodhappy);
                moodexcited = (ImageView) findViewById(R.id.moodexcited);

                // All four icons start uncoloured, matching moodval 0.
                moodexcited.setBackground(getDrawable(R.drawable.excited));
                moodhappy.setBackground(getDrawable(R.drawable.happy));
                moodsad.setBackground(getDrawable(R.drawable.sad));
                moodneutral.setBackground(getDrawable(R.drawable.neutral));

                moodtextval = (TextView) findViewById(R.id.moodtext);
                moodtextval.setTypeface(face);

                date = System.currentTimeMillis();

                SimpleDateFormat sdf3 = new SimpleDateFormat(
                        "yyyy/MM/dd");
                String currentDateandTime = sdf3.format(new Date());

                // The field starts empty, so on creation it always becomes today's date.
                if (selecteddatechart.equals("")) {
                    selecteddatechart = currentDateandTime.toString();
                }
                // Arrays.asList is backed by the array, so the reverse reorders myarrayday in
                // place.
                Collections.reverse(Arrays.asList(myarrayday));


                // For each of the 24 entries the day rows are summed: column 3 into steps, column
                // 4 into distance and column 5 into calories. Column 2 must parse as an int, or
                // that entry's remaining rows are skipped through the catch.
                for (int i = 0; i < myarrayday.length; i++) {
                    try {
                        selecteddatechart = sdf3.format(date);

                        Cursor res = trendDBHelper.getDayData(currentDateandTime, myarrayday[i]);
                        while (res.moveToNext()) {
                            Integer.parseInt(res.getString(2));
                            int stepval = res.getInt(3);
                            steptotalyval = steptotalyval + stepval;
                            float disval = res.getInt(4) ;
                            distotalyval = distotalyval + (int)disval;

                            float calval = res.getInt(5) ;
                            caltotalyval = caltotalyval + (int)calval;
                        }

                    }catch (Exception ex) {
                    }

                }

                // Each row dated today overwrites the counters rather than adding to them. The
                // last matching row in cursor order sets what is shown.
                Cursor resrt = rtdatabaseHelper.getRtData();

                int rtstepcount = 0;
                int rtdistancecount = 0;
                int rtcaloriescount = 0;
                int rtactivetime = 0;

                StringBuffer rtstringBuffer = new StringBuffer();

                while (resrt.moveToNext()) {
                    String rtdbdate = resrt.getString(4).toString();

                    SimpleDateFormat rtsdf = new SimpleDateFormat(
                            "yyyy/MM/dd");

                    // Column 4 holds a "yyyy/MM/dd HH:mm:ss" string. Reformatting it to the date
                    // alone allows a direct comparison with today.
                    String rtdateString = rtsdf.format(Date.parse(rtdbdate));
                    if(rtdateString.equals(currentDateandTime)) {
                        rtstringBuffer.append("id : " + resrt.getString(0));
                        rtdbdate = String.valueOf(resrt.getString(4).toString());
                        SimpleDateFormat newformate = new SimpleDateFormat(
                                "dd MMM yyyy HH:mm");
                        String dateString2 = newformate.format(Date.parse(rtdbdate));
                        rtstepcount = resrt.getInt(1);
                        rtdistancecount = resrt.getInt(2);
                        rtcaloriescount = resrt.getInt(3);
                        rtactivetime = resrt.getInt(5);

                    }
                }

                // US grouping, so 12345 steps shows as "12,345". Without a row for today the count
                // shows 0.
                tvsteps.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(rtstepcount)));
                tvcal.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(rtcaloriescount)));

                // Columns 5, 6 and 11 give height, weight and user name. With several profile rows
                // the last one wins.
                Cursor resprofile = databaseHelperprofile.getData();
                if (resprofile.getCount() != 0) {
                    StringBuffer stringBufferprofile = new StringBuffer();
                    while (resprofile.moveToNext()) {
                        stringBufferprofile.append("id : " + resprofile.getString(0));
                        height = resprofile.getString(5).toString();

                        weight = resprofile.getString(6).toString();
                        username = resprofile.getString(11).toString();
                        String scale = prefrences.getString(
                                "Scale", "").toString();

                        // Profile values are stored in inches and pounds for the imperial scale
                        if (scale.equals("Imperial")) {
                            // For example, 70 in × 2.54 = 177.8, which rounds to 178 cm, and 154
                            // lb ÷ 2.2 = 70 kg.
                            double doubleheightcon = 2.54;
                            double doubleweightcon = 2.2;
                            double doubleheight = Double.parseDouble(height);
                            double doubleweight = Double.parseDouble(weight);
                            doubleheight = doubleheight * doubleheightcon;
                            doubleweight = doubleweight / doubleweightcon;

                            long roundheight = Math.round(doubleheight);
                            long roundweight = Math.round(doubleweight);

                            height = String.valueOf(roundheight);
                            weight = String.valueOf(roundweight);
                        }
                    }
                }
                // Looks up the water goal for a weight inside a row's inclusive minkg to maxkg
                // range. When several rows match, the last row read supplies column 3.
                db = openOrCreateDatabase("NAVWater.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                Cursor res = db.rawQuery("select * from tbl_Contain where minkg <= ? and maxkg >= ?",
                        new String[] {String.valueOf(weight), String.valueOf(weight)});

                StringBuffer stringBuffer = new StringBuffer();
                while (res.moveToNext()) {
                    stringBuffer.append("id : " + res.getString(0));
                    stringBuffer.append("minkg : " + res.getString(1));
                    stringBuffer.append("maxkg : " + res.getString(2));
                    stringBuffer.append("goalml : " + res.getString(3));
                    goalmlgetdb = res.getString(3).toString();
                }

                // no goal row for this weight (or no profile): the goal stays 0
                if (!goalmlgetdb.equals("")) {
                    // The goal text must be an integer, or parseInt throws here during onCreate.
                    setmaxvalue = Integer.parseInt(goalmlgetdb);
                }
                // waterrightops acts as the confirm button. ivback is bound to the ivshare view.
                waterrightops = (ImageView) findViewById(R.id.waterrightops);
                ivback = (ImageView) findViewById(R.id.ivshare);
                seekbarval = (TextView) findViewById(R.id.waterval);
                seekbarval.setTypeface(face);
                seekbarval.setText("" + progress);


                // Saves water and mood, then either leaves straight away or starts a band sync.
                waterrightops.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int a;
                        // The view only ever receives integer text from this class, so the parse
                        // round-trips the shown count.
                        a = Integer.parseInt(String.valueOf(seekbarval.getText()));
                        String todaywater = String.valueOf(a);

                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy/MM/dd");
                        String currentDateandTime = sdf.format(new Date());

                        // The water count is saved together with today's date. A later onCreate
                        // restores it only on the same date.
                        editor.putString("Todaywater", todaywater);
                        editor.putString("TodayDate", currentDateandTime.toString());
                        editor.commit();

                        // Without a mood the water count is still saved, but no sync or navigation
                        // happens.
                        if(moodval == 0) {
                            Toast.makeText(getApplication(), "Please select a mood icon", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            mood = String.valueOf(moodval);
                            editor.putString("Todaymood", mood);
                            editor.commit();
                            // A disconnected band skips the sync. This screen finishes and
                            // EcgActivityWatch opens directly.
                            if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                Intent intent = new Intent(WaterGlass.this, EcgActivityWatch.class);
                                intent.putExtra("rank", 3);
                                intent.putExtra("address", mAddress);
                                finish();
                                startActivity(intent);
                            } else {
                                // The spinner stays until the sleep-data broadcast dismisses it.
                                mProgressDialog.show();
                                mProgressDialog.setMessage("Preparing for YQ..");
                                mBleDeviceManager.setRemoteDeviceOwner();
                                // The receiver must be in place before the requests go out, or the
                                // band's replies would be missed.
                                register();

                                // The profile values must be whole numbers at this point. Weight
                                // is multiplied by 1000 before the request, so 70 becomes 70000.
                                int pheight = Integer.parseInt(height);
                                int pweight = Integer.parseInt(weight);
                                pweight = pweight * 1000;
                                mBleDeviceManager.requestRunData(pheight, pweight);
                                // The handler is bound to the main thread's looper. After 3000 ms
                                // the sleep request goes out and the step roll-up runs, whether or
                                // not step data has arrived.
                                Handler handler12 = new Handler();
                                handler12.postDelayed(new Runnable(){
                                    public void run(){
                                        mBleDeviceManager.requestSleepData();

                                        createcsvsendtos3();

                                    }
                                }, 3000);

                            }

                        }

                    }
                });



                // Opens MainActivity without finishing this screen.
                ivback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                    }
                });

                SimpleDateFormat sdf2specific = new SimpleDateFormat(
                        "yyyy/MM/dd");
                String currentDateandTimespecific = sdf2specific.format(new Date());
                String todayspecificdate = prefrences.getString(
                        "TodayDate", "");
                String todayspecificwater = "0";
                int progresssetnow;
                // A saved count is restored only when its date equals today's. Otherwise the count
                // is "0", so each day starts from zero.
                if (todayspecificdate.equals(currentDateandTimespecific)) {
                    todayspecificwater = prefrences.getString(
                            "Todaywater", "");
                    // A saved date without a saved count also falls back to "0".
                    if (todayspecificwater.equals("") || todayspecificwater.equals(null))
                    {
                        todayspecificwater = "0";
                    }
                    progresssetnow =  Integer.parseInt(todayspecificwater);
                }
                else
                {
                    progresssetnow =  Integer.parseInt(todayspecificwater);
                }

                // Only counts of 1 or more replace the initial "0" in the view.
                if (progresssetnow >= 1) {
                    seekbarval.setText("" + progresssetnow);
                    float percentage = (((float) progresssetnow * 250 / setmaxvalue) * 100);
                }

                // Each icon sets its own moodval (neutral 40, sad 20, happy 60, excited 80),
                // colours only itself, resets the other three and sets the matching caption.
                moodneutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moodval = 40;
                        if(moodval == 40 ){
                            moodexcited.setBackground(getDrawable(R.drawable.excited));
                            moodhappy.setBackground(getDrawable(R.drawable.happy));
                            moodsad.setBackground(getDrawable(R.drawable.sad));
                            moodneutral.setBackground(getDrawable(R.drawable.neutral_colored));
                        }
                        moodtextval.setText("I FEEL ALIVE AND VITAL");
                    }
                });

                moodsad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moodval = 20;
                        if(moodval == 20 ) {
                            moodexcited.setBackground(getDrawable(R.drawable.excited));
                            moodhappy.setBackground(getDrawable(R.drawable.happy));
                            moodsad.setBackground(getDrawable(R.drawable.sad_colored));
                            moodneutral.setBackground(getDrawable(R.drawable.neutral));
                        }
                        moodtextval.setText("I DON'T FEEL VERY ENERGETIC");
                    }

                    ;
                });

                moodhappy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moodval = 60;
                        if(moodval == 60 ) {
                            moodexcited.setBackground(getDrawable(R.drawable.excited));
                            moodhappy.setBackground(getDrawable(R.drawable.happy_colored));
                            moodsad.setBackground(getDrawable(R.drawable.sad));
                            moodneutral.setBackground(getDrawable(R.drawable.neutral));
                        }
                        moodtextval.setText("I HAVE ENERGY AND SPIRIT");
                    }

                    ;
                });

                moodexcited.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moodval = 80;
                        if(moodval == 80 ) {
                            moodexcited.setBackground(getDrawable(R.drawable.excited_colored));
                            moodhappy.setBackground(getDrawable(R.drawable.happy));
                            moodsad.setBackground(getDrawable(R.drawable.sad));
                            moodneutral.setBackground(getDrawable(R.drawable.neutral));
                        }
                        moodtextval.setText("I FEEL ENERGIZED");
                    }

                    ;
                });

                // Replaces the helper created earlier in onCreate with a fresh instance before the
                // sleep read.
                sleepdatabaseHelper = new SleepDeviceDBHelper(this);
                long datesleep = System.currentTimeMillis();

                // 86,400,000 ms is 24 hours, so this gives yesterday's date in the same format.
                long date1sleep = datesleep - 86400000;
                SimpleDateFormat sdfsleep = new SimpleDateFormat(
                        "yyyy/MM/dd");
                SimpleDateFormat sdf1sleep = new SimpleDateFormat(
                        "yyyy/MM/dd");

                todaydate = sdfsleep.format(datesleep);
                yesterdaydate = sdf1sleep.format(date1sleep);
                SimpleDateFormat newformatesleep = new SimpleDateFormat(
                        "dd MMM yyyy");
                // Column 2 holds a row's start string, column 1 its minutes and column 3 its type.
                Cursor resultsetsleep = sleepdatabaseHelper.getSleepData();

                if (resultsetsleep.getCount() != 0) {

                    while (resultsetsleep.moveToNext()) {
                        int hora = 0;

                        dbdatesleep = resultsetsleep.getString(2).toString();
                        type = resultsetsleep.getInt(3);
                        SimpleDateFormat sdformat = new SimpleDateFormat(
                                "HH:mm");

                        SimpleDateFormat sdfde = new SimpleDateFormat(
                                "yyyy/MM/dd");
                        String startTime = sdformat.format((Date.parse(dbdatesleep)));
                        String dtStart = sdfde.format(Date.parse(dbdatesleep));
                        String Hora = startTime;// Hour and minutes

                        // Takes the hour from the "HH:mm" form of the start, so 23:15 gives 23.
                        hora = Integer.parseInt(Hora.substring(0, 2));

                        // Night sleep: yesterday from 21:00, today until 09:59
                        if (dtStart.equals(yesterdaydate)) {
                            int tie = 1;

                            // Only yesterday rows starting from 21:00 to 23:59 add minutes. tie is
                            // reset for each row, so every such row overwrites startsleepdate.
                            if (hora >= 21 && hora < 24) {

                                if (tie == 1) {
                                    String dateString2 = newformatesleep.format(Date.parse(dbdatesleep));
                                    startsleepdate = dbdatesleep;
                                    tie += 1;

                                }
                                sleepcount = resultsetsleep.getInt(1);
                            }

                            sleeptotal = sleeptotal + sleepcount;
                            sleepcount = 0;
                        } else if (dtStart.equals(todaydate)) {
                            int tie = 1;
                            // Rows dated today count when they start from 00:00 to 09:59. They set
                            // startsleepdate only when no evening row has already set it.
                            if (hora >= 0 && hora <= 9) {
                                if (startsleepdate.equals("") && tie == 1) {
                                    String dateString2 = newformatesleep.format(Date.parse(dbdatesleep));
                                    startsleepdate = dbdatesleep;

                                    tie += 1;
                                }

                                sleepcount = resultsetsleep.getInt(1);
                            }

                            sleeptotal = sleeptotal + sleepcount;
                            sleepcount = 0;
                            // Runs for every row dated today, whatever its hour, so it ends as the
                            // start of the last such row in cursor order.
                            sleeptimeend = resultsetsleep.getString(2).toString();

                        }
                    }

                }

                // The code takes characters 0 to 1 as hours and 3 to 4 as minutes. A result such
                // as "07:45" shows 07 and 45.
                String subsleephmtotal = String.valueOf(Sleep.formatHoursAndMinutes(sleeptotal));
                String sleeph = subsleephmtotal.substring(0, 2);
                String sleepm = subsleephmtotal.substring(3, 5);

                tvsleep.setText(sleeph);
                tvsleepm.setText(sleepm);
            }
        }
    }


    /**
     * Asks again on every resume while the adapter exists but is switched off.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Formats with the default locale and time zone, so the same millis give different strings on
     * phones set to different zones.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {

        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Moves staged sleep beans into the sleep table, then writes today's synced sleep rows to a
     * CSV and uploads it.
     */
    private void exportSleepDB() {
        long datetoday = System.currentTimeMillis();

        SimpleDateFormat sdftoday = new SimpleDateFormat(
                "yyyy/MM/dd");

        todaydate = sdftoday.format(datetoday);
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // "hh" is the 12-hour clock, so the file name has no AM/PM. Uploads twelve hours apart
        // within a day get the same name.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmm");
        String dt = sdf1.format(date);
        String dateToday = sdf.format(date);
        // Every export goes to a YOGo folder at the root of external storage, which is created
        // when missing.
        File exportDir = new File(Environment.getExternalStorageDirectory(), "");
        if (!new File(exportDir + "/YOGo/").exists()) {
            new File(exportDir + "/YOGo/").mkdirs();
        }

        Cursor curCSV = null;
        final File file = new File(exportDir + "/YOGo/", "SleepReport" + dt + ".csv");

        try {
            // A bean is copied into the sleep table only when getSleepCount finds no row with its
            // start time. Beans that fail to parse are skipped.
            curCSV = sleepdatabaseHelper.getSleepBeanData();

            // Move the synced sleep beans into the sleep table, skipping known start times
            if (curCSV.getCount() != 0) {
                while (curCSV.moveToNext()) {
                    String sleepTime;
                    String startTime;
                    String type, starttimedb, sleependtimedb;

                    sleepTime = curCSV.getString(1).toString();
                    startTime = curCSV.getString(2).toString();
                    type = curCSV.getString(3).toString();
                    starttimedb = curCSV.getString(4).toString();
                    sleependtimedb = curCSV.getString(5).toString();
                    Cursor resSleepCount = null;
                    try {
                        resSleepCount = sleepdatabaseHelper.getSleepCount(startTime);
                        if (resSleepCount.getCount() == 0) {
                            sleepdatabaseHelper
                                    .insertDeviceData(startTime,
                                            Integer.parseInt(sleepTime),
                                            Integer.parseInt(type),
                                            starttimedb,
                                            sleependtimedb);
                        }

                    } catch (Exception e) {
                    } finally {
                        if (resSleepCount != null)
                            resSleepCount.close();
                    }
                }
            }


            // The staging table is emptied after the copy pass, including beans that were skipped.
            sleepdatabaseHelper.DeleteSleepBeanData();

            file.createNewFile();

            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            // The header order differs from the table order, so each row is rebuilt as start, end,
            // duration and type.
            String[] arrStrColumn = {"StartTime", "endTime", "sleepTime", "Type"};
            csvWrite.writeNext(arrStrColumn);

            Cursor ress3 = null;
            try {
                // All sleep rows are read, and only those whose sync time (column 4) falls on
                // today are written.
                ress3 = sleepdatabaseHelper.getS3SleepData();
                if (ress3.getCount() != 0) {
                    while (ress3.moveToNext()) {

                        String syncdate = ress3.getString(4).toString();
                        SimpleDateFormat sdformat = new SimpleDateFormat(
                                "yyyy/MM/dd");
                        String syncdt = sdformat.format(Date.parse(syncdate));
                        if (syncdt.equals(dateToday)) {
                            String sleepTime1, startTime1, type1, endTime1;

                            sleepTime1 = ress3.getString(1).toString();
                            startTime1 = ress3.getString(2).toString();
                            type1 = ress3.getString(3).toString();
                            endTime1 = ress3.getString(5).toString();

                            String[] arrStr = {startTime1, endTime1, sleepTime1, type1};
                            csvWrite.writeNext(arrStr);
                        }

                    }

                    // The writer is closed and the upload started only when the sleep table has
                    // rows.
                    csvWrite.close();

                    // delete the file from storage once it is uploaded
                    Util.deleteWhenUploaded(transferUtility.upload(
                            vcc.toLowerCase() /* The bucket to upload to */,
                            username + "/" + file.getName() /* The key for the uploaded object */,
                            file /* The file where the data to upload exists */
                    ), file, null);
                }
            } catch (Exception e) {
            } finally {
                if (ress3 != null)
                    ress3.close();
            }
        }
         catch (Exception sqlEx) {
            // Errors before or during the copy, or while creating the file, end up here and are
            // only logged.
            Log.e("Sleep DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (curCSV != null)
                curCSV.close();
        }

    }

    /**
     * Switches the default adapter to the requested state. It returns the enable or disable
     * result, or true when the adapter is already in that state.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        }
        else if(!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }
    /**
     * With no active network it shows a non-cancelable notice with an OK button. It returns true
     * only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(WaterGlass.this);
            CharSequence[] charSequence = {"Internet connection is required."};
            builder.setCancelable(false);
            builder.setItems(charSequence, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        return  (activeNetworkInfo !=null && activeNetworkInfo.isConnected());
    }

    /**
     * Walks the step rows in cursor order and sums adjacent rows that share a date and hour. When
     * the date or hour changes, the finished group is written to both trend helpers and the sums
     * restart with the current row. For example, rows at 10:05 (100 steps), 10:40 (50) and 11:10
     * (30) write 150 for hour 10 when the 11:10 row is read, and 30 for hour 11 in the last-row
     * step.
     */
    public void createcsvsendtos3() {
        /* Sum the step rows per date and hour and save the totals in the trend tables */
        String strdate = "";
        int strtime = 0;
        int i = 0;
        int tostep = 0;
        int todistance = 0;
        int tocalories = 0;

        Cursor resultset = null;
        try {

            // Only neighbouring rows are merged, so a given date and hour becomes one group only
            // when its rows come out of the cursor together.
            resultset = stepdatabaseHelper.getActStepData();
            SimpleDateFormat sdf3 = new SimpleDateFormat(
                    "yyyy/MM/dd");
            String currentDateandTime = sdf3.format(new Date());

            // Used to spot the last row, which must flush its group because no later change will.
            int rowscount = resultset.getCount();
            if(resultset.getCount() > 0) {
                while (resultset.moveToNext()) {
                    // Column 7 is a "yyyy/MM/dd HH:mm:ss" string. Characters 0 to 9 give the date
                    // key and 11 to 12 the hour key.
                    dbdate = resultset.getString(7).toString();

                    String strdate1 = dbdate.substring(0,10);

                    int strtime1 = Integer.parseInt(dbdate.substring(11,13));

                    int calstep = resultset.getInt(6);
                    int caldistance = resultset.getInt(1);
                    int calcalories = resultset.getInt(2);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    // A value that Date.parse cannot read throws here, which ends the whole
                    // roll-up in the outer catch. The exports below still run.
                    String dt = format.format(Date.parse(dbdate));

                    // The first row sets the group key, so it falls into the same-hour branch and
                    // starts the sums.
                    if(i == 0){
                        strdate = strdate1;
                        strtime = strtime1;
                    }
                    i = i + 1;

                    if(strdate.equals(strdate1)){
                        if(strtime == strtime1) {
                            tostep = tostep + calstep;
                            todistance = todistance + caldistance;
                            tocalories = tocalories + calcalories;

                        }
                        else
                        {
                            Cursor res1 = null;
                            try {
                                // Column 0 is the number of trend rows for the group. Zero inserts
                                // into both helpers, and anything else updates both with the
                                // group's sums.
                                res1 = trendDBHelper.getCountData(strdate, strtime);

                                int rowcount1 = 0;
                                StringBuffer stringBuffer = new StringBuffer();


                                if (res1.getCount() > 0) {
                                    res1.moveToFirst();
                                    rowcount1 = res1.getInt(0);
                                    int rowCountColumnIndex1 = res1.getColumnIndex("mycount");


                                    if (rowcount1 == 0) {
                                        trendDBHelper
                                                .insertData(strdate, strtime, tostep, todistance, tocalories);

                                        trendDBHelperNew
                                                .insertData(strdate, strtime, tostep, todistance, tocalories);
                                    } else {
                                        trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);

                                        trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                    }
                                }
                                // The sums restart from the current row, which belongs to the next
                                // group, and the key moves to that row.
                                tostep = 0;
                                todistance = 0;
                                tocalories = 0;
                                tostep = tostep + calstep;
                                todistance = todistance + caldistance;
                                tocalories = tocalories + calcalories;
                                strdate = strdate1;
                                strtime = strtime1;
                            } catch (Exception ex) {
                            } finally {
                                if (res1 != null)
                                    res1.close();
                            }

                        }
                    }
                    else {
                        // A date change flushes the group in the same way as an hour change within
                        // a day.
                        Cursor res1 = null;

                        try {
                            res1 = trendDBHelper.getCountData(strdate, strtime);


                            int rowcount1 = 0;


                            if (res1.getCount() > 0) {
                                res1.moveToFirst();
                                rowcount1 = res1.getInt(0);
                                int rowCountColumnIndex1 = res1.getColumnIndex("mycount");


                                if (rowcount1 == 0) {
                                    trendDBHelper
                                            .insertData(strdate, strtime, tostep, todistance, tocalories);

                                    trendDBHelperNew
                                            .insertData(strdate, strtime, tostep, todistance, tocalories);
                                } else {
                                    trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);

                                    trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                }
                            }
                            tostep = 0;
                            todistance = 0;
                            tocalories = 0;
                            tostep = tostep + calstep;
                            todistance = todistance + caldistance;
                            tocalories = tocalories + calcalories;
                            strdate = strdate1;
                            strtime = strtime1;
                        } catch (Exception ex) {
                        } finally {
                            if (res1 != null)
                                res1.close();
                        }

                    }
                    // Save the totals of the last row's date and hour
                    if(i == rowscount   ) {

                        // When no exception has interrupted, the key already equals the last row's
                        // date and hour here, so this branch writes the final group.
                        if (strdate.equals(strdate1)) {

                            if (strtime == strtime1) {
                                Cursor res1 = null;
                                try {
                                    res1 = trendDBHelper.getCountData(strdate, strtime);


                                    int rowcount1 = 0;


                                    if (res1.getCount() > 0) {
                                        res1.moveToFirst();
                                        rowcount1 = res1.getInt(0);
                                        int rowCountColumnIndex1 = res1.getColumnIndex("mycount");


                                        if (rowcount1 == 0) {
                                            trendDBHelper
                                                    .insertData(strdate, strtime, tostep, todistance, tocalories);

                                            trendDBHelperNew
                                                    .insertData(strdate, strtime, tostep, todistance, tocalories);
                                        } else {
                                            trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);

                                            trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                        }
                                    }
                                } catch (Exception ex) {
                                } finally {
                                    if (res1 != null)
                                        res1.close();
                                }
                            }
                        } else {
                            Cursor res1 = null;

                            try {
                                res1 = trendDBHelper.getCountData(strdate, strtime);

                                int rowcount1 = 0;

                                if (res1.getCount() > 1) {
                                    res1.moveToFirst();
                                    rowcount1 = res1.getInt(0);
                                    int rowCountColumnIndex1 = res1.getColumnIndex("mycount");

                                    if (rowcount1 == 0) {
                                        trendDBHelper
                                                .insertData(strdate, strtime, tostep, todistance, tocalories);

                                        trendDBHelperNew
                                                .insertData(strdate, strtime, tostep, todistance, tocalories);
                                    } else {
                                        trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);
                                        trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                    }
                                }
                            } catch (Exception ex) {
                            } finally {
                                if (res1 != null)
                                    res1.close();
                            }

                        }
                    }


                }
            }

        } catch (Exception ex) {
            // Errors reading the step cursor are only printed, and control still reaches both
            // exports.
            System.out.print(ex);
        } finally {
            if (resultset != null)
                resultset.close();
        }

        // TempActivity is exported first, so its CSV holds the raw step rows before the
        // ActivityLog upload's callback deletes them.
        exportTempActivityDB();
        exportActivityLogDB();
    }


    /**
     * Subscribes mBroadcastReceiver to all seven band actions and the battery action.
     */
    private void register() {
        // one registration at a time: a further tap while a sync is under way adds none
        if (mRegistered) {
            return;
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cb.ble.ACTION_CONNECT_DEVICE_ERROR");
        intentFilter.addAction("com.cb.ble.ACTION_CONNECT_STATE_CHANGE");
        intentFilter.addAction("com.cb.ble.ACTION_READ_DEVICE_INFO");
        intentFilter.addAction("com.cb.ble.ACTION_STEP_DATA");
        intentFilter.addAction("com.cb.ble.ACTION_SLEEP_DATA");
        intentFilter.addAction("com.cb.ble.ACTION_WARM_SETTING");
        intentFilter.addAction("com.cb.ble.ACTION_RT_STEP_DATA");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE");
        // Registered against this activity, so the unregister in onDestroy or in the sleep-data
        // branch must happen before the activity goes away.
        registerReceiver(mBroadcastReceiver, intentFilter);
        mRegistered = true;
    }

    /**
     * Unregisters only when still registered, because the sleep-data branch may already have done
     * so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRegistered) {
            unregisterReceiver(mBroadcastReceiver);
            mRegistered = false;
        }
    }


    /**
     * Exports the rolled-up hourly rows from trendDBHelperNew and uploads them under the user's
     * folder in the client bucket.
     */
    private void exportActivityLogDB() {
        long datetoday = System.currentTimeMillis();

        SimpleDateFormat sdftoday = new SimpleDateFormat(
                "yyyy/MM/dd");

        todaydate = sdftoday.format(datetoday);

        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmm");
        String dt = sdf1.format(date);
        String dateToday = sdf.format(date);
        File exportDir = new File(Environment.getExternalStorageDirectory(), "");
        if (!new File(exportDir + "/YOGo/").exists()) {
            new File(exportDir + "/YOGo/").mkdirs();
        }

        final File file = new File(exportDir + "/YOGo/", "ActivityLog" + dt + ".csv");

        Cursor ress3 = null;
        try {
            file.createNewFile();

            final CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            String[] arrStrColumn = {"TodayDate", "TodayTime", "TodayStep", "TodayDistance", "TodayCalories"};
            csvWrite.writeNext(arrStrColumn);

            ress3 = trendDBHelperNew.getS3Data();
            if (ress3.getCount() != 0) {
                while (ress3.moveToNext()) {

                    // Column 1 holds the date, and it is normalised to "yyyy/MM/dd" through
                    // Date.parse. Columns 2 to 5 give hour, steps, distance and calories.
                    String syncdate = ress3.getString(1).toString();
                    SimpleDateFormat sdformat23 = new SimpleDateFormat(
                            "yyyy/MM/dd");
                    String dt2 = sdformat23.format(Date.parse(syncdate));

                    String synctime; String step; String distance; String calorie;
                    synctime = ress3.getString(2).toString();
                    step = ress3.getString(3).toString();
                    distance = ress3.getString(4).toString();
                    calorie = ress3.getString(5).toString();


                    String[] arrStr2 = {dt2, synctime, step, distance, calorie};
                    csvWrite.writeNext(arrStr2);

                }

                csvWrite.close();

                // the synced rows and the file are deleted once they have reached the store
                Util.deleteWhenUploaded(transferUtility.upload(
                        vcc.toLowerCase() /* The bucket to upload to */,
                        username + "/" + file.getName() /* The key for the uploaded object */,
                        file /* The file where the data to upload exists */
                ), file, new Runnable() {
                    // Both the raw step rows and the exported trend rows are cleared only after
                    // the upload, so a failed upload leaves them for the next sync. Exceptions
                    // during the delete are ignored.
                    public void run() {
                        try {
                            stepdatabaseHelper.DeleteStepData();
                            trendDBHelperNew.DeleteS3Data();
                        } catch (Exception ex) {
                        }
                    }
                });
            } else {
                // With nothing to export, the header-only file is removed rather than uploaded.
                file.delete();
            }
        } catch (Exception sqlEx) {
            // Any failure creating, writing or uploading is only logged, and the cursor is still
            // closed.
            Log.e("ActivityLog DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (ress3 != null)
                ress3.close();
        }
    }

    /**
     * Exports the raw per-sample step rows, without grouping, as a CSV in the same column layout
     * as the ActivityLog export.
     */
    private void exportTempActivityDB() {
        long datetoday = System.currentTimeMillis();

        SimpleDateFormat sdftoday = new SimpleDateFormat(
                "yyyy/MM/dd");

        todaydate = sdftoday.format(datetoday);

        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmm");
        String dt = sdf1.format(date);
        String dateToday = sdf.format(date);
        File exportDir = new File(Environment.getExternalStorageDirectory(), "");
        if (!new File(exportDir + "/YOGo/").exists()) {
            new File(exportDir + "/YOGo/").mkdirs();
        }

        final File file = new File(exportDir + "/YOGo/", "TempActivity" + dt + ".csv");

        Cursor ress3 = null;
        try {
            file.createNewFile();

            final CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            String[] arrStrColumn = {"TodayDate", "TodayTime", "TodayStep", "TodayDistance", "TodayCalories"};
            csvWrite.writeNext(arrStrColumn);

            ress3 = stepdatabaseHelper.getStepData();
            if (ress3.getCount() != 0) {
                while (ress3.moveToNext()) {

                    String syncdate = ress3.getString(8).toString();
                    SimpleDateFormat sdformat23 = new SimpleDateFormat(
                            "yyyy/MM/dd");
                    String dt2 = sdformat23.format(Date.parse(syncdate));

                    // Column 7 is the sample time. Characters 0 to 9 give the date and 11 to 15
                    // the "HH:mm" time, so a 14:30:00 sample gives "14:30".
                    String syncdatetimetemp = ress3.getString(7).toString();
                    syncdate = syncdatetimetemp.substring(0, 10);
                    String synctime; String step; String distance; String calorie;
                    synctime = syncdatetimetemp.substring(11, 16);
                    // Column 6 gives steps, column 1 distance and column 2 calories. This is the
                    // same column layout that createcsvsendtos3 sums.
                    step = ress3.getString(6).toString();
                    distance = ress3.getString(1).toString();
                    calorie = ress3.getString(2).toString();


                    String[] arrStr2 = {syncdate, synctime, step, distance, calorie};
                    csvWrite.writeNext(arrStr2);

                }

                // The step rows are not deleted here. The ActivityLog upload's completion callback
                // clears them afterwards.
                csvWrite.close();

                // delete the file from storage once it is uploaded
                Util.deleteWhenUploaded(transferUtility.upload(
                        vcc.toLowerCase() /* The bucket to upload to */,
                        username + "/" + file.getName() /* The key for the uploaded object */,
                        file /* The file where the data to upload exists */
                ), file, null);
            } else {
                // An empty step table leaves no file behind and starts no upload.
                file.delete();
            }

        } catch (Exception sqlEx) {
            Log.e("TempActivity DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (ress3 != null)
                ress3.close();
        }
    }

}
