/*
 * Runs the services screen of a band app, whose main task, behind the breathing button, is syncing
 * the band and then opening the breathing activity. A tap checks Bluetooth, the stored profile and
 * the saved band address, connects through the shared BleDeviceManager if needed, registers
 * mBroadcastReceiver and asks the band for run data, then three seconds later for sleep data and
 * an hourly roll-up of steps. The receiver writes step, real-time and sleep records through the
 * SQLite helpers; the arrival of sleep data ends the sync, starts BreathingAct, unregisters the
 * receiver and exports sleep data. The roll-up feeds two trend tables, and each export writes a
 * CSV under YOGo on external storage and uploads it with TransferUtility to a bucket named by the
 * lowercased client code. The other buttons open plain screens or a subscription dialog.
 */
package ixtatec.YOGo;

import android.app.AlertDialog;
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
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.YOGo.VikBLELib.BleState;
import ixtatec.YOGo.VikBLELib.DeviceInfo;
import ixtatec.YOGo.VikBLELib.SleepTimeBean;
import ixtatec.YOGo.VikBLELib.StepBean;
import ixtatec.tech.yogo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.lorsavel.mobile.BreathingAct;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Services extends AppCompatActivity {


    private DatabaseHelper databaseHelperprofile;
    ImageView ivback;
    private TransferUtility transferUtility;
    private StepDeviceDBHelper stepdatabaseHelper;
    private SleepDeviceDBHelper sleepdatabaseHelper;
    private RtDeviceDBHelper rtdatabaseHelper;
    private TrendDBHelper trendDBHelper;
    private TrendDBHelperNew trendDBHelperNew;
    private ProgressDialog mProgressDialog;
    /**
     * True while mBroadcastReceiver is registered; register(), the sleep-data branch and
     * onDestroy() consult or reset it so that registration and unregistration stay paired.
     */
    private boolean mRegistered = false;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    /**
     * Filled in onCreate: vcc from the "clientcode" preference, whose lowercased form names the
     * upload bucket, the rest from the last profile row; height and weight stay null when no row
     * was read, which the breathing button checks.
     */
    String vcc,profilename,gender,height,weight,username;
    private BluetoothAdapter mBluetoothAdapter;
    private BleDeviceManager mBleDeviceManager;
    Button btnbreathing, btndigicoach, btnmycoach, btnyogostore, btnnotification,btninfo;
    private String mAddress = "";
    /**
     * Band address and name from the "menblack" and "menwhite" preferences, empty when absent; the
     * address is what connect() dials, and both go to BreathingAct as extras.
     */
    private String address = "";
    private String name = "";
    /**
     * Set by connect() and by the receiver's connect-state branch from the states the band library
     * broadcasts.
     */
    private boolean mIsConnecting = false;
    private boolean mIsConnected = false;
    Typeface face;
    private DeviceDBHelper databaseHelper;
    /**
     * Record stamp of the row createcsvsendtos3 is currently grouping; after the loop it holds the
     * last row's stamp.
     */
    String dbdate;
    String todaydate, yesterdaydate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
        // One spinner shared by both sync paths; the sleep-data branch dismisses it, or the
        // eight-second check when the band stays disconnected.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        btnbreathing = (Button) findViewById(R.id.btnbreathing);
        btndigicoach = (Button) findViewById(R.id.btndigicoach);
        btnmycoach = (Button) findViewById(R.id.btnmycoach);
        btnyogostore = (Button) findViewById(R.id.btnyogostore);
        btninfo = (Button) findViewById(R.id.btninfo);
        btnnotification = (Button) findViewById(R.id.btnnotification);
        ivback = (ImageView) findViewById(R.id.ivback);
        // Without Bluetooth LE the screen closes at once; without an adapter it stays open, but
        // none of the button listeners below are set, so taps do nothing.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();

            } else {
                mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
                // Default shared preferences; the editor is kept for the receiver, which stores
                // the firmware revision and the step sync time through it.
                prefrences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefrences.edit();
                vcc =prefrences.getString("clientcode", "").toString();
                address=prefrences.getString("menblack", "");
                name=prefrences.getString("menwhite", "");
                stepdatabaseHelper = new StepDeviceDBHelper(Services.this);
                sleepdatabaseHelper = new SleepDeviceDBHelper(Services.this);
                rtdatabaseHelper = new RtDeviceDBHelper(Services.this);
                transferUtility = Util.getTransferUtility(this);
                databaseHelperprofile = new DatabaseHelper(this);
                trendDBHelper=new TrendDBHelper(this);

                trendDBHelperNew=new TrendDBHelperNew(this);

                // Reads every profile row; if several exist the last one wins. Columns 1, 3, 5, 6
                // and 11 are read as name, gender, height, weight and user name.
                Cursor resprofile = null;
                try {
                    resprofile = databaseHelperprofile.getData();
                    StringBuffer stringBufferprofile = new StringBuffer();
                    while (resprofile.moveToNext()) {
                        stringBufferprofile.append("id : " + resprofile.getString(0));

                        profilename = resprofile.getString(1);
                        gender = resprofile.getString(3);
                        height = resprofile.getString(5).toString();
                        weight = resprofile.getString(6).toString();
                        username = resprofile.getString(11).toString();
                        // With the Imperial scale the stored values are converted to metric and
                        // rounded to whole numbers: height 70 × 2.54 = 177.8 becomes "178", weight
                        // 154 / 2.2 = 70.0 becomes "70". Whole numbers matter because the
                        // breathing button parses them with Integer.parseInt.
                        if (prefrences.getString("Scale", "").toString().equals("Imperial")) {
                            double scaleheight = Double.parseDouble(height) * 2.54;
                            double scaleweight = Double.parseDouble(weight) / 2.2;
                            long roundscaleheight = Math.round(scaleheight);
                            long roundscaleweight = Math.round(scaleweight);
                            height = String.valueOf(roundscaleheight);
                            weight = String.valueOf(roundscaleweight);
                        }
                    }
                } catch (Exception ex) {
                    System.out.print(ex);
                } finally {
                    if (resprofile != null) resprofile.close();
                }
                // Back opens MainActivity with a fresh intent rather than finishing this activity,
                // so this screen stays on the back stack.
                ivback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                    }
                });
                btnbreathing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This local default adapter shadows the field; its enabled state decides
                        // whether the Bluetooth dialog appears before anything else.
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (!mBluetoothAdapter.isEnabled()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Services.this);
                            CharSequence[] items = {" Bluetooth connection is required."};
                            builder.setItems(items, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int item) {
                                }
                            });
                            builder.setCancelable(false);
                            // Allow turns Bluetooth on through setBluetooth; the dialog starts no
                            // sync itself, so the user has to tap the button again.
                            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setBluetooth(true);
                                }
                            });
                            // DENY finishes this activity and the activities below it in the same
                            // task.
                            builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finishAffinity();

                                }
                            });

                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        } else if (height == null || weight == null) {
                            // no profile, or one without height and weight: nothing to send the band
                            Toast.makeText(getApplicationContext(), "Please complete your profile", Toast.LENGTH_SHORT).show();
                        } else if (address.equals("") || address == null) {
                            Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                        }
                        else if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                            Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                            mProgressDialog.show();
                            mProgressDialog.setMessage("Verifying Connection..");
                            connect();
                            mBleDeviceManager.setRemoteDeviceOwner();
                            register();
                            Handler handler120 = new Handler();
                            handler120.postDelayed(new Runnable() {
                                public void run() {

                                    if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                        Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                                        mProgressDialog.dismiss();
                                    } else {
                                        // Height and weight must be whole-number strings here or
                                        // parseInt throws inside this runnable; weight is
                                        // multiplied by 1000 before being sent, so 70 goes out as
                                        // 70000.
                                        int pheight = Integer.parseInt(height);
                                        int pweight = Integer.parseInt(weight);
                                        pweight = pweight * 1000;
                                        mBleDeviceManager.requestRunData(pheight, pweight);
                                        Handler handler12 = new Handler();
                                        // Three seconds after the run-data request come the
                                        // sleep-data request and the hourly roll-up; the sleep
                                        // reply is what dismisses the spinner and opens
                                        // BreathingAct.
                                        handler12.postDelayed(new Runnable() {
                                            public void run() {
                                                mBleDeviceManager.requestSleepData();
                                                createcsvsendtos3();
                                            }
                                        }, 3000);
                                    }
                                }
                            }, 8000);
                        } else {
                            // Already connected: same request sequence as the delayed path,
                            // without the eight-second wait; register() does nothing if an earlier
                            // tap left the receiver registered.
                            mProgressDialog.show();
                            mProgressDialog.setMessage("Processing..");
                            register();
                            int pheight = Integer.parseInt(height);
                            int pweight = Integer.parseInt(weight);
                            pweight = pweight * 1000;
                            mBleDeviceManager.requestRunData(pheight, pweight);
                            Handler handler12 = new Handler();
                            handler12.postDelayed(new Runnable() {
                                public void run() {
                                    mBleDeviceManager.requestSleepData();
                                    createcsvsendtos3();
                                }
                            }, 3000);

                        }
                    }
                });
                // The coaching and store buttons only show the same subscription message through
                // ViewDialog.
                btndigicoach.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(Services.this, "Please contact YOGo Professional services to subscribe");
                    }
                });
                btnmycoach.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(Services.this, "Please contact YOGo Professional services to subscribe");
                    }
                });
                btnyogostore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(Services.this, "Please contact YOGo Professional services to subscribe");
                    }
                });
                // Notification and Info each open their own screen.
                btnnotification.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), Notification.class);
                        startActivity(intent);
                    }
                });
                btninfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), Info.class);
                        startActivity(intent);
                    }
                });

            }
        }

    }

    /**
     * Brings the default adapter to the wanted state and returns whether the enable or disable
     * request was accepted; when the adapter is already in that state it returns true without
     * calling anything. Example: enable true while off calls enable(); enable true while on just
     * returns true.
     */
    public static boolean setBluetooth(boolean enable) {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();

        if (enable && !isEnabled) {


            return bluetoothAdapter.enable();

        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();

        }
        // No need to change bluetooth state
        return true;
    }


    /**
     * Asks the shared BleDeviceManager to connect to the saved address; the outcome arrives later
     * as connect-state broadcasts to mBroadcastReceiver, which updates mIsConnecting and
     * mIsConnected.
     */
    public void connect() {

        if (mBleDeviceManager == null) {
            mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
        }
        mIsConnecting = true;
        mBleDeviceManager.connectDevice(address);
        invalidateOptionsMenu();
    }


    /**
     * Handles the band library's broadcasts while registered; each action added in register() has
     * one branch here. Step, real-time and sleep records go to SQLite, and sleep data also ends
     * the sync and unregisters this receiver.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.cb.ble.ACTION_CONNECT_DEVICE_ERROR")) {
                int errorCode = intent.getIntExtra("errorCode", 0);

            } else if (action.equals("com.cb.ble.ACTION_CONNECT_STATE_CHANGE")) {
                // A missing state extra is treated as a finished scan, which clears mIsConnecting.
                int connectState = intent.getIntExtra("connectState", BleState.STATE_SCAN_FINISHED);
                String msg = "";
                switch (connectState) {
                    case BleState.STATE_DISCONNECT_DEVICE:
                        mIsConnecting = false;
                        mIsConnected = false;
                        msg += " Disconnect";
                        break;

                    case BleState.STATE_SCAN_FINISHED:
                        mIsConnecting = false;
                        msg += " Scan finish";
                        break;

                    case BleState.STATE_SCAN_TIME_OUT:
                        mIsConnecting = false;
                        msg += " Scan timeout";
                        break;

                    case BleState.STATE_SCANING_DEVICE:
                        mIsConnecting = true;
                        msg += " Scanning";
                        break;

                    case BleState.STATE_CHANNEL_OPENED:
                        mIsConnecting = false;
                        mIsConnected = true;
                        msg += " Open channel";
                        break;

                    case BleState.STATE_CONNECTED_DEVICE:
                        msg += " Connected";
                        break;

                    case BleState.STATE_CONNECTING_DEVICE:
                        msg += " Connecting";
                        break;

                    case BleState.STATE_DISCOVER_SERVICE:
                        msg += " Discover services";
                        break;
                }
                invalidateOptionsMenu();
            } else if (action.equals("com.cb.ble.ACTION_READ_DEVICE_INFO")) {
                int type = intent.getIntExtra("infoType", 0);
                String data = intent.getStringExtra("deviceInfo");

                String printm = "";
                switch (type) {
                    case DeviceInfo.DEVICE_MANUFACTURER_NAME:
                        printm += "MANUFACTURER";
                        break;
                    case DeviceInfo.DEVICE_MODEL_NUMBER:
                        printm += "MODEL";
                        break;
                    case DeviceInfo.DEVICE_FIRMWARE_REVISION:
                        printm += "FIRMWARE REVISION";
                        // Only the firmware revision is kept, in the "bandversion" preference;
                        // apply() writes it in the background.
                        editor.putString("bandversion", data);
                        editor.apply();
                        break;
                    case DeviceInfo.DEVICE_HARDWARE_REVISION:
                        printm += "HARDWARE REVISION";
                        break;

                }
            } else if (action.equals("com.cb.ble.ACTION_STEP_DATA")) {
                // Each step record is written keyed by its own time stamp, so records the band
                // sends again update their row instead of adding another.
                List<StepBean> stepList = (List<StepBean>) intent.getSerializableExtra("stepData");
                if (stepList.size() != 0) {
                    for (int i = 0; i < stepList.size(); i++) {
                        // getDate gives "yyyy/MM/dd HH:mm:ss", so characters 0 to 9 are the day
                        // and 11 to 12 the hour.
                        String steptime = getDate(stepList.get(i).getTime(), "yyyy/MM/dd HH:mm:ss");
                        String stepday = steptime.substring(0, 10);
                        Integer stephour = Integer.parseInt(steptime.substring(11, 13));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        // The sync time is rewritten for every record with the current clock,
                        // reformatted from "yyyy/MM/dd HH:mm:ss" to "dd MMM yyyy HH:mm"; commit()
                        // writes it synchronously.
                        String currentDateandTime = sdf.format(new Date());
                        SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        String newstringdatefomate = newformate.format(java.util.Date.parse(currentDateandTime));
                        editor.putString("StepSyncTime", newstringdatefomate);
                        editor.commit();

                        Cursor res = null;
                        try {
                            // getCountData yields a single count in column 0; zero inserts the
                            // record, anything else updates the row with the same time stamp. A
                            // failure on one record is swallowed and the loop goes on.
                            res = stepdatabaseHelper.getCountData(steptime);
                            if (res.getCount() > 0) {
                                res.moveToFirst();
                                int rowcountpa = res.getInt(0);
                                int makecount = res.getColumnIndex("mycount");
                                if (rowcountpa == 0) {
                                    boolean isInserted = stepdatabaseHelper.insertDeviceData(stepList.get(i).getDistance(), stepList.get(i).getHeat(), stepList.get(i).getRunDistancePer(), stepList.get(i).getRunHeatPer(), stepList.get(i).getRunStepPer(), stepList.get(i).getStep(), steptime, currentDateandTime, stepList.get(i).getWeekOfYear());

                                } else {
                                    boolean isupdated = stepdatabaseHelper.updateDeviceData(stepList.get(i).getDistance(), stepList.get(i).getHeat(), stepList.get(i).getRunDistancePer(), stepList.get(i).getRunHeatPer(), stepList.get(i).getRunStepPer(), stepList.get(i).getStep(), steptime, currentDateandTime, stepList.get(i).getWeekOfYear());
                                }
                            }
                        } catch (Exception ex) {
                        } finally {
                            if (res != null) res.close();
                        }
                    }
                }


            } else if (action.equals("com.cb.ble.ACTION_RT_STEP_DATA")) {
                // Every real-time broadcast inserts a new row stamped with the current time;
                // missing extras count as 0.
                int steps = intent.getIntExtra("rtStep", 0);
                int distance = intent.getIntExtra("rtDistance", 0);
                int caloric = intent.getIntExtra("rtCaloric", 0);
                int activetime = intent.getIntExtra("rtActiveTime", 0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy HH:mm");
                String newstringdatefomate = newformate.format(java.util.Date.parse(currentDateandTime));

                boolean isRtInserted = rtdatabaseHelper.insertRtDeviceData(steps, distance, caloric, currentDateandTime, activetime);

            } else if (action.equals("com.cb.ble.ACTION_SLEEP_DATA")) {
                List<SleepTimeBean> sleepList = (List<SleepTimeBean>) intent.getSerializableExtra("sleepData");
                if (sleepList.size() != 0) {
                    for (int i = 0; i < sleepList.size(); i++) {
                        // Each sleep period is stored with its start stamp and an end stamp
                        // derived from its length in minutes.
                        String sleeptime = getDate(sleepList.get(i).getStartTime(), "yyyy/MM/dd HH:mm:ss");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());
                        long endtime = sleepList.get(i).getStartTime();
                        // End = start + minutes × 60 × 1000; a 90-minute period adds 5,400,000 ms
                        // to the start.
                        long miliSec = sleepList.get(i).getSleepTime() * 60 * 1000;
                        long endtimemillis = endtime + miliSec;
                        String endsleepdatetime = getDate(endtimemillis, "yyyy/MM/dd HH:mm:ss");
                        boolean isInserted = sleepdatabaseHelper.insertSleepBeanData(sleeptime, sleepList.get(i).getSleepTime(), sleepList.get(i).getType(), currentDateandTime, endsleepdatetime);
                        if (isInserted != true)
                            Toast.makeText(getApplicationContext(), "Sleep Data Not Inserted", Toast.LENGTH_SHORT).show();
                    }
                }
                // Sleep data is the last reply of a sync, so the spinner closes and BreathingAct
                // opens with rank 3 and the band address and name, even when the list was empty.
                mProgressDialog.dismiss();
                Intent intentc = new Intent(getApplicationContext(), BreathingAct.class);
                intentc.putExtra("rank", 3);
                intentc.putExtra("address", address);
                intentc.putExtra("name", name);
                startActivity(intentc);
                // Unregistering here ends the sync; clearing mRegistered lets a later tap register
                // again and keeps onDestroy from unregistering a second time.
                unregisterReceiver(this);
                mRegistered = false;
                // isNetworkAvailable shows its own dialog when offline, so the export is skipped
                // with a message to the user.
                if (isNetworkAvailable()) {
                    exportSleepDB();
                }
            } else if (action.equals("com.cb.ble.ACTION_WARM_SETTING")) {
                int type = intent.getIntExtra("setType", 0);
                // A missing result defaults to 1, which is read as a failure; only 0 counts as
                // success.
                int result = intent.getIntExtra("setResult", 1);
                String typeStr = "";
                String resultStr = "";
                if (type == 6) {
                    typeStr += "Clock";
                    Toast.makeText(getApplicationContext(), "Alarm Set successfully", Toast.LENGTH_SHORT).show();
                } else if (type == 1) {
                    typeStr += "Sedentarily notice";
                }

                if (result == 0) {
                    resultStr += "SUCCESS";
                } else {
                    resultStr += "FAIL";
                }

            } else if (action.equals("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE")) {
                // Defaults to -1 when no level is attached; nothing is logged unless a location
                // extra is present.
                Integer percent = intent.getIntExtra("com.example.bluetooth.le.EXTRA_VALUE", -1);
                String location = intent.getStringExtra("com.example.bluetooth.le.EXTRA_LOCATION");
                if (location != null) {
                    Log.d("devctrl", String.format("new battery level = %d%%", percent));

                    Integer offset = 3;
                    Integer cells = 1;
                    Double scale = 1.2;
                    if (location.equals("main")) {
                        cells = 2;
                    }
                    // The level maps linearly onto a voltage, doubled for the "main" location: 50%
                    // at main gives 2 × (0.5 × 1.2 + 3) = 7.2 V, elsewhere 3.6 V.
                    Double voltage = cells * (percent / 100.0 * scale + offset);
                    String msg = String.format("%d%% -> %02.02fV", percent, voltage);
                }
            }
        }
    };

    private void register() {
        // one registration at a time: a further tap while a sync is under way adds none
        if (mRegistered) {
            return;
        }
        // Eight actions, each matched by one branch of mBroadcastReceiver; an action left out here
        // never reaches it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cb.ble.ACTION_CONNECT_DEVICE_ERROR");
        filter.addAction("com.cb.ble.ACTION_CONNECT_STATE_CHANGE");
        filter.addAction("com.cb.ble.ACTION_READ_DEVICE_INFO");
        filter.addAction("com.cb.ble.ACTION_STEP_DATA");
        filter.addAction("com.cb.ble.ACTION_SLEEP_DATA");
        filter.addAction("com.cb.ble.ACTION_WARM_SETTING");
        filter.addAction("com.cb.ble.ACTION_RT_STEP_DATA");
        filter.addAction("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE");

        this.registerReceiver(mBroadcastReceiver, filter);
        mRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sleep branch may already have unregistered; the flag prevents a second
        // unregisterReceiver, which throws for a receiver that is not registered.
        if (mRegistered) {
            unregisterReceiver(mBroadcastReceiver);
            mRegistered = false;
        }
    }


    private boolean isNetworkAvailable() {

        // Besides answering, this shows a non-cancelable "Internet connection is required" dialog
        // when there is no active network at all.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork == null) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            CharSequence[] items = {"Internet connection is required."};

            builder.setCancelable(false);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });

            android.support.v7.app.AlertDialog alert11 = builder.create();
            alert11.show();
        }


        // True only for an active network that reports itself connected; an active but unconnected
        // network returns false without the dialog.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Formats an epoch-millisecond value with the given pattern in the device's default time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Moves staged sleep records into the main sleep table, then writes a CSV of the main-table
     * rows synced today and uploads it. The staging table is emptied after the move, so each
     * staged record is copied once; the main table is not emptied here.
     */
    private void exportSleepDB() {
        long datetoday = System.currentTimeMillis();
        SimpleDateFormat sdftoday = new SimpleDateFormat("yyyy/MM/dd");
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
        // The file name carries the export time to the minute in the pattern yyyyMMddhhmm, so each
        // run writes a new file.
        final File file = new File(exportDir + "/YOGo/", "SleepReport" + dt + ".csv");
        Cursor ressleepbean = null;
        try {
            ressleepbean = sleepdatabaseHelper.getSleepBeanData();
            // With no staged rows nothing is moved, no file is created and nothing is uploaded.
            if (ressleepbean.getCount() != 0) {

                while (ressleepbean.moveToNext()) {
                    // Column 1 is parsed as the sleep length, and column 2, the start stamp, is
                    // the key used to avoid duplicates in the main table.
                    String sleeptime = ressleepbean.getString(1).toString();
                    String starttime = ressleepbean.getString(2).toString();
                    String sleeptype = ressleepbean.getString(3).toString();
                    String syncdate = ressleepbean.getString(4).toString();
                    String endtime = ressleepbean.getString(5).toString();
                    Cursor resSleepCount = null;
                    try {
                        // A start stamp already present in the main table is skipped; a failure on
                        // one row is swallowed and the loop continues.
                        resSleepCount = sleepdatabaseHelper.getSleepCount(starttime);
                        if (resSleepCount.getCount() == 0) {
                            boolean isInserted = sleepdatabaseHelper.insertDeviceData(starttime, Integer.parseInt(sleeptime), Integer.parseInt(sleeptype), syncdate, endtime);
                        }
                    } catch (Exception ex) {
                    } finally {
                        if (resSleepCount != null) resSleepCount.close();
                    }
                }
                // Staged rows are deleted before the CSV is written, so a later failure while
                // writing does not bring them back.
                sleepdatabaseHelper.DeleteSleepBeanData();
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                String arrStrColumn[] = new String[]{"StartTime", "endTime", "sleepTime", "Type"};
                csvWrite.writeNext(arrStrColumn);
                StringBuffer stringBuffer = new StringBuffer();
                Cursor ress3 = null;
                try {
                    ress3 = sleepdatabaseHelper.getS3SleepData();
                    if (ress3.getCount() != 0) {

                        while (ress3.moveToNext()) {
                            String syncdate = ress3.getString(4).toString();
                            SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                            String syncdt = formatdate.format(java.util.Date.parse(syncdate));
                            // Only rows whose sync stamp in column 4 falls on today's date go into
                            // the CSV, reordered to match the header: start, end, length, type.
                            if (syncdt.equals(dateToday)) {
                                String sleeptime = ress3.getString(1).toString();
                                String starttime = ress3.getString(2).toString();
                                String sleeptype = ress3.getString(3).toString();
                                String endtime = ress3.getString(5).toString();
                                String arrStr[] = new String[]{starttime, endtime, sleeptime, sleeptype};
                                csvWrite.writeNext(arrStr);
                            }
                        }
                        csvWrite.close();
                        // The bucket is the lowercased client code and the key is the user name, a
                        // slash and the file name; TransferUtility uploads in the background, and
                        // Util.deleteWhenUploaded gets the observer and file with no follow-up
                        // action.
                        TransferObserver observer = transferUtility.upload(vcc.toLowerCase(), username + "/" + file.getName(), file);
                        String state = String.valueOf(observer.getState());
                        Util.deleteWhenUploaded(observer, file, null);
                    }
                } catch (Exception ex) {
                } finally {
                    if (ress3 != null) ress3.close();
                }
            }
        } catch (Exception sqlEx) {
            Log.e("Sleep DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (ressleepbean != null) ressleepbean.close();
        }

    }


    /**
     * Writes every row of the new trend table, one per day and hour, to an ActivityLog CSV and
     * uploads it; the follow-up passed to Util.deleteWhenUploaded calls DeleteStepData and
     * DeleteS3Data, so it must come only after the rows were read and written.
     */
    private void exportActivityLogDB() {
        long datetoday = System.currentTimeMillis();
        SimpleDateFormat sdftoday = new SimpleDateFormat("yyyy/MM/dd");
        todaydate = sdftoday.format(datetoday);
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmm");
        String dateToday = sdf.format(date);
        String dt = sdf1.format(date);

        File exportDir = new File(Environment.getExternalStorageDirectory(), "");
        if (!new File(exportDir + "/YOGo/").exists()) {
            new File(exportDir + "/YOGo/").mkdirs();
        }
        final File file = new File(exportDir + "/YOGo/", "ActivityLog" + dt + ".csv");
        Cursor res = null;
        try {
            file.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            String arrStrColumn[] = new String[]{"TodayDate", "TodayTime", "TodayStep", "TodayDistance", "TodayCalories"};
            csvWrite.writeNext(arrStrColumn);
            StringBuffer stringBuffer = new StringBuffer();
            // All rows are exported regardless of date; columns 1 to 5 are day, hour, steps,
            // distance and calories, matching the order createcsvsendtos3 passes to insertData.
            res = trendDBHelperNew.getS3Data();
            StringBuffer stringBuffer1 = new StringBuffer();
            if (res.getCount() != 0) {

                while (res.moveToNext()) {
                    String syncdate = res.getString(1).toString();
                    SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                    // The stored day is re-parsed with Date.parse and re-formatted as yyyy/MM/dd.
                    String syncdt = formatdate.format(java.util.Date.parse(syncdate));
                    String synctime = res.getString(2).toString();
                    String step = res.getString(3).toString();
                    String distance = res.getString(4).toString();
                    String calorie = res.getString(5).toString();
                    String arrStr[] = new String[]{syncdt, synctime, step, distance, calorie};
                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();
                TransferObserver observer = transferUtility.upload(vcc.toLowerCase(), username + "/" + file.getName(), file);
                // the synced rows are deleted once they have reached the store
                Util.deleteWhenUploaded(observer, file, new Runnable() {
                    public void run() {
                        try {
                            stepdatabaseHelper.DeleteStepData();
                            trendDBHelperNew.DeleteS3Data();
                        } catch (Exception ex) {
                        }
                    }
                });
            } else {
                // No rows: the header-only file is removed and nothing is uploaded.
                file.delete();
            }
        } catch (Exception sqlEx) {
            Log.e("ActivityLog DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (res != null) res.close();
        }


    }

    /**
     * Exports the raw step records as a TempActivity CSV with the same header as the activity log,
     * then uploads it; no follow-up action is passed with this upload.
     */
    private void exportTempActivityDB() {
        long datetoday = System.currentTimeMillis();
        SimpleDateFormat sdftoday = new SimpleDateFormat("yyyy/MM/dd");
        todaydate = sdftoday.format(datetoday);
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmm");
        String dateToday = sdf.format(date);
        String dt = sdf1.format(date);

        File exportDir = new File(Environment.getExternalStorageDirectory(), "");
        if (!new File(exportDir + "/YOGo/").exists()) {
            new File(exportDir + "/YOGo/").mkdirs();
        }
        final File file = new File(exportDir + "/YOGo/", "TempActivity" + dt + ".csv");
        Cursor ress3 = null;
        try {
            file.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            String arrStrColumn[] = new String[]{"TodayDate", "TodayTime", "TodayStep", "TodayDistance", "TodayCalories"};
            csvWrite.writeNext(arrStrColumn);
            StringBuffer stringBuffer = new StringBuffer();
            ress3 = stepdatabaseHelper.getStepData();
            if (ress3.getCount() != 0) {

                while (ress3.moveToNext()) {
                    // Column 8 is parsed as a sync stamp; column 7, the record stamp in yyyy/MM/dd
                    // HH:mm:ss form, supplies day and time, column 6 the steps, 1 the distance and
                    // 2 the calories.
                    String syncdate = ress3.getString(8).toString();
                    SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                    String syncdt = formatdate.format(java.util.Date.parse(syncdate));
                    String syncdatep = ress3.getString(7).toString();
                    // Characters 0 to 9 give the day and 11 to 15 the time as HH:mm, so a record
                    // at 09:05:30 is written as "09:05".
                    String syncdatepp = syncdatep.substring(0, 10);
                    String synctime = syncdatep.substring(11, 16);
                    String step = ress3.getString(6).toString();
                    String distance = ress3.getString(1).toString();
                    String calorie = ress3.getString(2).toString();

                    String arrStr[] = new String[]{syncdatepp, synctime, step, distance, calorie};

                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();
                // The step rows read here stay in place until the activity-log upload's follow-up
                // calls DeleteStepData.
                Util.deleteWhenUploaded(transferUtility.upload(vcc.toLowerCase(), username + "/" + file.getName(), file), file, null);
            } else {
                file.delete();
            }

        } catch (Exception sqlEx) {
            Log.e("TempActivity DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (ress3 != null) ress3.close();
        }
    }

    /**
     * Rolls the step records up into one total per day and hour, inserts or updates each total in
     * both trend tables, then exports CSVs if online. Rows merge only while consecutive rows share
     * day and hour, so the query's ordering decides the groups. Example: records at 09:05 (100
     * steps), 09:40 (50) and 10:10 (30) give hour 9 with 150 and hour 10 with 30.
     */
    public void createcsvsendtos3() {
        Cursor resultset = null;
        try {
            resultset = stepdatabaseHelper.getActStepData();
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
            String dates = sdf3.format(new Date());
            String strdate = "";
            int strtime = 0;
            int tostep = 0;
            int todistance = 0;
            int tocalories = 0;
            int j = 0;
            // The count lets the loop spot the last row, whose group is still open when the loop
            // reaches it.
            int count = resultset.getCount();
            if (resultset.getCount() > 0) {
                while (resultset.moveToNext()) {
                    dbdate = resultset.getString(7).toString();
                    String rdate = dbdate.substring(0, 10);
                    // The hour is the HH part of the record stamp, 0 to 23, so groups are whole
                    // clock hours.
                    int rtime = Integer.parseInt(dbdate.substring(11, 13));
                    int rstep = resultset.getInt(6);
                    int rdistance = resultset.getInt(1);
                    int rcalories = resultset.getInt(2);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    String syncdt = format.format(java.util.Date.parse(dbdate));

                    // the first row opens the first hourly group
                    if (j == 0) {
                        strdate = rdate;
                        strtime = rtime;

                    }
                    j = j + 1;

                    // Same day and hour as the open group: the row joins the running totals.
                    if (strdate.equals(rdate)) {
                        if (strtime == rtime) {

                            tostep = tostep + rstep;
                            todistance = todistance + rdistance;
                            tocalories = tocalories + rcalories;
                        } else {
                            // The hour changed within the same day: the finished group is written
                            // and a new one is opened with this row.
                            Cursor res = null;
                            try {
                                // A count of zero inserts the hour into both trend tables;
                                // otherwise updateData receives this run's totals for that day and
                                // hour in both.
                                res = trendDBHelper.getCountData(strdate, strtime);
                                StringBuffer stringBufferprofiled = new StringBuffer();
                                if (res.getCount() > 0) {
                                    res.moveToFirst();
                                    int rowcount = res.getInt(0);
                                    int makecount = res.getColumnIndex("mycount");
                                    if (rowcount == 0) {
                                        boolean isInserted = trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                        boolean isnewInserted = trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                    } else {
                                        boolean isupdated = trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);
                                        boolean isnewupdated = trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                    }
                                }
                                // Totals restart from the current row, which becomes the first
                                // member of the new group.
                                tostep = 0;
                                todistance = 0;
                                tocalories = 0;
                                strdate = rdate;
                                strtime = rtime;
                                tostep = tostep + rstep;
                                todistance = todistance + rdistance;
                                tocalories = tocalories + rcalories;
                            } catch (Exception e) {

                            } finally {
                                if (res != null) res.close();
                            }
                        }

                    } else {
                        // The day changed: the previous day's last group is written the same way
                        // before a new group starts with this row.
                        Cursor res = null;
                        try {
                            res = trendDBHelper.getCountData(strdate, strtime);
                            if (res.getCount() > 0) {
                                res.moveToFirst();
                                int rowcount = res.getInt(0);
                                int makecount = res.getColumnIndex("mycount");
                                if (rowcount == 0) {
                                    boolean isInserted = trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                    boolean isnewInserted = trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                } else {
                                    boolean isupdated = trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);
                                    boolean isnewupdated = trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                }
                            }
                            tostep = 0;
                            todistance = 0;
                            tocalories = 0;
                            strdate = rdate;
                            strtime = rtime;
                            tostep = tostep + rstep;
                            todistance = todistance + rdistance;
                            tocalories = tocalories + rcalories;
                        } catch (Exception e) {

                        } finally {
                            if (res != null) res.close();
                        }
                    }
                    // After the last row the open group has not been written yet; it is written
                    // here with the same insert-or-update rule.
                    if (j == count) {
                        if (strdate.equals(rdate)) {
                            if (strtime == rtime) {
                                Cursor res = null;
                                try {
                                    res = trendDBHelper.getCountData(strdate, strtime);
                                    if (res.getCount() > 0) {
                                        res.moveToFirst();
                                        int rowcount = res.getInt(0);
                                        int makecount = res.getColumnIndex("mycount");
                                        if (rowcount == 0) {
                                            boolean isInserted = trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                            boolean isnewInserted = trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                        } else {
                                            boolean isupdated = trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);
                                            boolean isnewupdated = trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                        }
                                    }
                                } catch (Exception e) {

                                } finally {
                                    if (res != null) res.close();
                                }
                            }
                        } else {
                            Cursor res = null;
                            try {
                                res = trendDBHelper.getCountData(strdate, strtime);
                                if (res.getCount() > 1) {
                                    res.moveToFirst();
                                    int rowcount = res.getInt(0);
                                    int makecount = res.getColumnIndex("mycount");
                                    if (rowcount == 0) {
                                        boolean isInserted = trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                        boolean isnewInserted = trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                    } else {
                                        boolean isupdated = trendDBHelper.updateData(tostep, todistance, tocalories, strdate, strtime);
                                        boolean isnewupdated = trendDBHelperNew.updateData(tostep, todistance, tocalories, strdate, strtime);
                                    }
                                }
                            } catch (Exception e) {

                            } finally {
                                if (res != null) res.close();
                            }
                        }
                    }

                }

            }


        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            if (resultset != null) resultset.close();
        }

        // The temporary export runs first because it reads the step table right away, while the
        // activity-log upload's follow-up calls DeleteStepData once that upload is done.
        if (isNetworkAvailable()) {
            exportTempActivityDB();
            exportActivityLogDB();
        }
    }


}
