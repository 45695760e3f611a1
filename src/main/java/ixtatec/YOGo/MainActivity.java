/*
 * Runs the home dashboard for a paired wrist band: it loads the stored user profile, keeps a BLE
 * connection to the band whose address is saved in preferences, turns the band's broadcasts into
 * rows in local SQLite tables, and uploads CSV exports of those rows. onCreate sends the user to
 * the profile screen when no profile row exists; otherwise it seeds the lookup databases and wires
 * the buttons. The activity and sleep buttons connect if needed, wait 8 s, and request run data; 3
 * s later they request sleep data and call createcsvsendtos3, which groups stored step rows by
 * date and hour into the trend tables and exports them. mBroadcastReceiver stores step, real-time
 * and sleep records as they arrive. The sleep reply ends the flow by dismissing the progress
 * dialog and opening the screen named by the "btnClick" preference, while the preferences, band
 * address and name, and the profile's height, weight and username are fields these steps share.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.YOGo.VikBLELib.BleState;
import ixtatec.YOGo.VikBLELib.DeviceInfo;
import ixtatec.YOGo.VikBLELib.SleepTimeBean;
import ixtatec.YOGo.VikBLELib.StepBean;
import ixtatec.tech.yogo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.crashlytics.android.Crashlytics;
import com.example.bledemo.DeviceScanActivity;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "SensorEvent";
    /**
     * Overwritten with every intent the broadcast receiver handles, so it holds the most recent
     * band broadcast of any action.
     */
    Intent globintent;
    private TransferUtility transferUtility;
    /**
     * opsdbHelper and databaseHelperops are two separate OPSDBHelper instances; onCreate creates
     * databaseHelperops before the Bluetooth checks and opsdbHelper only when an adapter exists.
     */
    private OPSDBHelper opsdbHelper;
    private DatabaseHelper databaseHelperprofile;
    private TrendDBHelper trendDBHelper;
    private TrendDBHelperNew trendDBHelperNew;
    /**
     * Created twice in onCreate, once before and once after the Bluetooth checks; the second
     * instance replaces the first, and the receiver and exportSleepDB use whichever is current.
     */
    private SleepDeviceDBHelper sleepdatabaseHelper;
    /**
     * Used by the device button to record the band's name and address before opening the band
     * screen.
     */
    private DeviceDBHelper databaseHelper;
    /**
     * Filled from the last profile row in onCreate. height and weight end up as strings in
     * centimetres and kilograms and must hold whole numbers, because the buttons pass them through
     * Integer.parseInt; username becomes the folder part of every upload key.
     */
    String profilename,gender,height,weight,username;
    boolean isServiceStopped;
    Typeface face;
    /**
     * dbdate holds the record time of the step row that createcsvsendtos3 is processing; todaydate
     * is overwritten with today's "yyyy/MM/dd" by each export method.
     */
    String countedStep,todaydate,yesterdaydate,dbdate;
    /**
     * Starts as "0" and is replaced by the "Detected_Step" extra in updateViews, which can also
     * set it to null when that extra is missing.
     */
    String DetectedStep = "0";
    /**
     * Reloaded in onCreate and in onResume. The keys read or written here are clientcode,
     * menblack, menwhite, btnClick, MemberSince, Scale, StepSyncTime, bandversion and PhotoRemove.
     */
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    /**
     * Client code read from preferences; lowercased, it names the bucket every CSV upload goes to.
     */
    String vcc;
    /**
     * One spinner dialog shared by the activity and sleep buttons and the receiver: the buttons
     * show it, and it is dismissed either when the 8 s connection check fails or when sleep data
     * arrives.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Tracks whether mBroadcastReceiver is registered, so register() adds it only once and
     * onDestroy unregisters it only when it is on.
     */
    private boolean mRegistered = false;
    ProgressBar pg;
    TextView synctimeval;
    /**
     * 1 * 60000 = 60,000 ms, one minute.
     */
    private long timeCountInMilliSecondsbig = 1 * 60000;
    private enum TimerStatusbig {
        STARTED,
        STOPPED
    }

    private TimerStatusbig timerStatusbig = TimerStatusbig.STOPPED;
    private ProgressBar progressBarCircle;
    private ProgressBar progressBarCirclebig;
    private EditText editTextMinute;
    private TextView textViewTime;
    private TextView textViewTimebig;
    private ImageView imageViewReset;
    private ImageView imageViewStartStop;
    private CountDownTimer countDownTimer;
    private CountDownTimer countDownTimerbig;
    int i=-1;
    /**
     * Ssynctime holds the last step sync time in the "dd MMM yyyy HH:mm" form that the receiver
     * stores under StepSyncTime.
     */
    String bandversion="",Ssynctime;
    private static final int REQUEST_ENABLE_BT = 10086;
    private BluetoothAdapter mBluetoothAdapter;
    private BleDeviceManager mBleDeviceManager;
    /**
     * address and name come from the preferences "menblack" and "menwhite" and are what connect()
     * and the screen intents use; mAddress keeps its empty initial value in this class and is only
     * passed to the profile screen.
     */
    private String mAddress = "", address = "", name = "";
    Button btnactivity, btnsleep, btnhydration, btnyq, btndevice,btnservices,insert;
    /**
     * Compared with the firmware revision saved under "bandversion" to decide whether the floating
     * button is shown while a band is connected.
     */
    String latestvirsion="F_V0.0.11b";
    TextView opsvalue,ocbandmanagement,ocprofile,tvmembersince,tvname,textView66,textView65,textView67,tvnaalert,textView101,textView86,textView105;
    String bandfirmwareversion="";
    ImageView ivlikedislike,iveditprofile,ivprofilechose,ivcoach;

    /**
     * Both flags are updated by connect() and by the connection-state broadcast, and each change
     * is followed by invalidateOptionsMenu so the menu is rebuilt.
     */
    private boolean mIsConnecting = false;
    private boolean mIsConnected = false;
    public SplashScreen splashScreen;
    final static String State_Count = "Counter";
    final static String State_Detect = "Detector";


    int opsval=0;
    private RtDeviceDBHelper rtdatabaseHelper;
    private OPSDBHelper databaseHelperops;
    private StepDeviceDBHelper stepdatabaseHelper;

    /**
     * One handle reused for several database files: every openOrCreateDatabase call in onCreate
     * points it at a different file, so after onCreate it refers to NAVDBSleep.db.
     */
    SQLiteDatabase db;


    /**
     * Reads the two step-count extras and writes a detected-steps summary into tvmembersince. Any
     * failure, including a missing "Detected_Step" extra (Double.parseDouble(null) throws
     * NullPointerException), is printed and leaves the text unchanged.
     */
    private void updateViews(Intent intent) {

        try {

            countedStep = intent.getStringExtra("Counted_Step");
            DetectedStep = intent.getStringExtra("Detected_Step");
            Log.d("SensorEvent", String.valueOf(countedStep));
            Log.d("SensorEvent", String.valueOf(DetectedStep));
            Double cal, d4;
            Double randomNumberc = 99.74999999999999,total_col=2000.0,randomNumberavc=0.0008;
            // Calories per step are 99.75 / 2000 and distance per step is 0.0008 km. For 2000
            // steps this gives cal = 99.75, which Math.round turns into 100 kcal, and d4 = 1.6,
            // shown as "1.60km".
            cal = randomNumberc / total_col;
            cal = cal * Double.parseDouble(DetectedStep);
            d4 = randomNumberavc * Double.parseDouble(DetectedStep);
            // String.format uses the default locale, so the decimal separator of the distance
            // follows the device language.
            tvmembersince.setText("Steps Detected = "+DetectedStep+"\""+"   "+"Distance  =  " + String.format("%.2f", d4) + "km "+"Calories =  " + Math.round(cal) + " kcal");

        } catch (Exception e) {
            System.out.print(e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Crash reporting is started before any views or helpers are set up, so failures in the
        // rest of onCreate are reported too.
        Fabric.with(this, new Crashlytics());
        btnactivity=(Button)findViewById(R.id.btnactivity);
        btnsleep=(Button)findViewById(R.id.btnsleep);
        btnhydration=(Button)findViewById(R.id.btnhydration);
        btnyq=(Button)findViewById(R.id.btnyq);
        btndevice=(Button)findViewById(R.id.btndevice);
        btnservices=(Button)findViewById(R.id.btnservices);
        tvmembersince=(TextView)findViewById(R.id.tvmembersince);
        btnservices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), Services.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // With no band connected this opens the scan screen. Otherwise it stores the current name
        // and address through DeviceDBHelper and opens Showband with both values and the "2nd"
        // extra.
        btndevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                    Intent intentb = new Intent(MainActivity.this, DeviceScanActivity.class);
                    MainActivity.this.startActivity(intentb);
                } else {
                    String showbinddevices="2ndt";
                    databaseHelper.insertDeviceData(name,address);
                    Intent intentb = new Intent(MainActivity.this, Showband.class);
                    intentb.putExtra("address",address);
                    intentb.putExtra("name",name);
                    intentb.putExtra("2nd",showbinddevices);
                    MainActivity.this.startActivity(intentb);
                }
            }
        });

        // Built once and reused; setMessage is called after show in the buttons, so the text is
        // set on the visible dialog.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg = (ProgressBar) findViewById(R.id.progressBar1);
        // The Roboto typeface from assets is applied by hand to the member-since, textView101 and
        // name labels; FontsOverride also installs it under the MONOSPACE family name.
        face=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
        tvmembersince = (TextView)findViewById(R.id.tvmembersince);
        tvmembersince.setTypeface(face);
        textView101 = (TextView)findViewById(R.id.textView101);
        textView101.setTypeface(face);
        tvname = (TextView)findViewById(R.id.tvname);
        tvname.setTypeface(face);
        ivlikedislike=(ImageView)findViewById(R.id.ivlikedislike);
        ivprofilechose=(ImageView)findViewById(R.id.ivprofilechose);


        databaseHelperops = new OPSDBHelper(this);
        sleepdatabaseHelper=new SleepDeviceDBHelper(this);
        databaseHelper=new DeviceDBHelper(this);
        // Makes sure the YOGo folder on external storage exists; each export method repeats this
        // check before writing its CSV.
        File myDirectory = new File(Environment.getExternalStorageDirectory() + "/YOGo/", "");
        if (!myDirectory.exists()) {
            myDirectory.mkdirs();
        }

        iveditprofile=(ImageView)findViewById(R.id.iveditprofile);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The click shows a snackbar and then opens InfoOne at once; the button itself starts
        // hidden and only becomes visible through the firmware check at the end of onCreate.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Intent intent = new Intent(MainActivity.this, InfoOne.class);
                MainActivity.this.startActivity(intent);
            }
        });
        fab.setVisibility(View.GONE);
        fab.setSize(FloatingActionButton.SIZE_NORMAL);

        // Sets the Calligraphy default font to the same Roboto asset, for views inflated through
        // that library.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Called only for its side effect of showing the "Internet connection is required" dialog
        // when there is no active network; the returned value is ignored here.
        isNetworkAvailable();


        // Without BLE the activity is finished after a toast, and everything else in onCreate
        // lives in the else branch, so no button but services, device and the floating button gets
        // a listener.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // With no adapter there is no BleDeviceManager and no further setup; onResume returns
            // early in the same case.
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();
            } else {
                // The manager is a singleton bound to the application context, and the receiver is
                // registered before any connect so no band broadcast is missed.
                mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
                register();
                prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefrences.edit();
                vcc = prefrences.getString("clientcode", "").toString();
                address = prefrences.getString("menblack", "");
                name = prefrences.getString("menwhite", "");
                // Clearing btnClick at startup means a sleep-data broadcast only navigates after
                // the activity or sleep button has set it again.
                editor.putString("btnClick", "");
                editor.commit();
                tvmembersince.setText("Member Since " + prefrences.getString("MemberSince", "").toString());

                opsdbHelper = new OPSDBHelper(this);
                stepdatabaseHelper = new StepDeviceDBHelper(this);
                sleepdatabaseHelper = new SleepDeviceDBHelper(this);
                rtdatabaseHelper = new RtDeviceDBHelper(this);
                transferUtility = Util.getTransferUtility(this);
                databaseHelperprofile = new DatabaseHelper(this);
                trendDBHelper = new TrendDBHelper(this);
                trendDBHelperNew =new TrendDBHelperNew(this);
                Cursor resprofile =null;
                try {
                    resprofile =databaseHelperprofile.getData();
                    // The return inside try leaves onCreate at once, so none of the tables below
                    // are seeded and no button listeners are set; the finally block still closes
                    // the cursor.
                    if (resprofile.getCount() == 0) {
                        // no profile yet: the dashboard needs one, so the profile screen comes first
                        startActivity(new Intent(getApplicationContext(), ProfileOne.class));
                        finish();
                        return;
                    }
                    StringBuffer stringBufferprofile = new StringBuffer();
                    // Each row overwrites the same fields, so if several profile rows exist the
                    // last one read wins; columns 1, 3, 5, 6 and 11 are name, gender, height,
                    // weight and username.
                    while (resprofile.moveToNext()) {
                        stringBufferprofile.append("id : " + resprofile.getString(0));
                        profilename=resprofile.getString(1);
                        gender=resprofile.getString(3);
                        height=resprofile.getString(5).toString();
                        weight=resprofile.getString(6).toString();
                        username=resprofile.getString(11).toString();
                        String scale=prefrences.getString("Scale","").toString();
                        // convert inches/pounds to centimetres/kilograms
                        if(scale.equals("Imperial")) {
                            // Example: 70 in becomes 177.8 cm, rounded to 178; 154 lb becomes 70.0
                            // kg, rounded to 70. Rounding also makes the strings whole numbers,
                            // which the later Integer.parseInt calls require.
                            double scaleheight=Double.parseDouble(height) * 2.54;
                            double scaleweight=Double.parseDouble(weight) / 2.2;
                            long roundscaleheight=Math.round(scaleheight);
                            long roundscaleweight=Math.round(scaleweight);
                            height=String.valueOf(roundscaleheight);
                            weight=String.valueOf(roundscaleweight);
                        }
                    }

                }
                catch (Exception ex) {
                    System.out.print(ex);
                }
                finally {
                    if (resprofile != null) {
                        resprofile.close();
                    }
                }

                // The empty string forces string concatenation, so a null profile name shows as
                // the text "null".
                tvname.setText(""+profilename);
                // getImageBitmap adds its own dot, so this opens the private file "profile..png"
                // and sets ivprofilechose from it or from a gender default.
                getImageBitmap(this, "profile", ".png");

                synctimeval=(TextView)findViewById(R.id.synctimeval);
                synctimeval.setTypeface(face);


                int stephour=0,stepminutes=0;
                String stringdatefomate="";
                SimpleDateFormat hourformate = new SimpleDateFormat("HH:mm");
                Ssynctime = prefrences.getString("StepSyncTime","");
                if (Ssynctime!=null && !Ssynctime.equals("")) {

                    SimpleDateFormat newformate1 = new SimpleDateFormat("dd MMM yyyy HH:mm");
                    // The stored value is parsed with the legacy Date.parse and then formatted
                    // back to the same "dd MMM yyyy HH:mm" pattern. Only the hour and minute are
                    // then taken from it: "14:07" gives stephour 14 and stepminutes 7.
                    stringdatefomate = newformate1.format(Date.parse(Ssynctime));
                    String Hora1 = hourformate.format(Date.parse(stringdatefomate));
                    // hourformate always yields two-digit "HH:mm", so characters 0–2 are the hour
                    // and 3–5 the minutes.
                    stephour = Integer.parseInt(Hora1.substring(0,2));
                    stepminutes = Integer.parseInt(Hora1.substring(3,5));
                }
                // show whichever of the stored step sync time and today's latest real-time sync is later
                Cursor rresultset=null;
                try {
                    rresultset=rtdatabaseHelper.getRtData();
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDateandTime = sdf3.format(new Date());
                    if (rresultset.getCount() == 0) {
                        // With no real-time rows the raw stored sync time is shown, which is empty
                        // if no step data has ever been received.
                        synctimeval.setText(Ssynctime);
                    } else {
                        // Each row overwrites the label, so the last row in the cursor decides
                        // what is shown; rows dated on an earlier day show the stored step sync
                        // time instead.
                        while (rresultset.moveToNext()) {
                            String syncdbrstepdate = rresultset.getString(4).toString();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                            String dbrdate = format.format(Date.parse(syncdbrstepdate));
                            if(dbrdate.equals(currentDateandTime)) {
                                syncdbrstepdate= String.valueOf(rresultset.getString(4).toString());
                                SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy HH:mm");
                                String rstringdatefomate = newformate.format(Date.parse(syncdbrstepdate));
                                String Hora = hourformate.format(Date.parse(rstringdatefomate));
                                int rstephour = Integer.parseInt(Hora.substring(0, 2));
                                int rstepminutes = Integer.parseInt(Hora.substring(3, 5));
                                // Only the hour and minute are compared. With a stored time of
                                // 14:07, a real-time row at 14:10 is shown, while one at 13:59
                                // loses to the stored time; equal minutes favour the real-time
                                // row.
                                if (rstephour > stephour) {
                                    synctimeval.setText(rstringdatefomate);
                                } else if (rstephour == stephour) {
                                    if (rstepminutes >= stepminutes) {
                                        synctimeval.setText(rstringdatefomate);
                                    } else {
                                        synctimeval.setText(stringdatefomate);
                                    }
                                } else {
                                    synctimeval.setText(stringdatefomate);
                                }
                            }
                            else {
                                synctimeval.setText(stringdatefomate);
                            }
                        }
                    }
                } catch (Exception ex) {
                    System.out.print(ex);
                } finally {
                    if (rresultset != null) {
                        rresultset.close();
                    }
                }

                // Opens the profile screen for editing and passes mAddress under "address".
                iveditprofile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ProfileOne.class);
                        intent.putExtra("address",mAddress);
                        startActivity(intent);
                    }
                });

                // Bluetooth off: a non-cancelable dialog offers Allow, which turns the adapter on,
                // or DENY, which finishes every activity of this task. Bluetooth on: with no
                // stored address it only toasts; with a band disconnected it connects and retries
                // after 8 s; with a band connected it requests data at once.
                btnsleep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (!mBluetoothAdapter.isEnabled()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            // The single item is only a message line; its click handler does
                            // nothing.
                            final CharSequence[] items = {" Bluetooth connection is required."};
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            });
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Allow",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            setBluetooth(true);
                                        }
                                    });

                            builder.setNegativeButton(
                                    "DENY",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finishAffinity();
                                        }
                                    });
                            final AlertDialog alert11 = builder.create();
                            alert11.show();
                        }

                        else {
                            if(address.equals("") || address==null){
                                Toast.makeText(getApplicationContext(),"band not connected",Toast.LENGTH_SHORT).show();
                            }
                            else {
                                if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                    Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                                    mProgressDialog.show();
                                    mProgressDialog.setMessage("Verifying Connection..");
                                    // Stored before any data is requested, because the sleep-data
                                    // broadcast reads btnClick to decide that the Sleep screen
                                    // comes next.
                                    editor.putString("btnClick", "Sleep");
                                    editor.commit();
                                    connect();

                                    // After connect(), the band is claimed for this app and the
                                    // receiver registration is ensured; register() returns at once
                                    // if it is already on.
                                    mBleDeviceManager.setRemoteDeviceOwner();
                                    register();


                                    Handler handler120 = new Handler();
                                    // 8000 ms is the time allowed for the connection. If the band
                                    // is still disconnected then, the user gets a toast and the
                                    // dialog closes; otherwise the same request sequence as the
                                    // connected branch runs.
                                    handler120.postDelayed(new Runnable() {
                                        public void run() {
                                            if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                                Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                                                mProgressDialog.dismiss();
                                            } else {
                                                int pheight = Integer.parseInt(height);
                                                int pweight = Integer.parseInt(weight);
                                                // The band request takes weight multiplied by 1000,
                                                // so 70 kg is sent as 70000 along with a height of
                                                // 178.
                                                pweight = pweight * 1000;
                                                mBleDeviceManager.requestRunData(pheight, pweight);
                                                Handler handler12 = new Handler();
                                                // 3000 ms after the run-data request, sleep data is
                                                // requested and createcsvsendtos3 runs on the step
                                                // rows the receiver has stored by that time.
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
                                    mProgressDialog.show();
                                    mProgressDialog.setMessage("Processing..");
                                    editor.putString("btnClick", "Sleep");
                                    editor.commit();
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
                        }
                    }
                });

                // Opens the hydration screen without touching the band connection.
                btnhydration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),Hydration.class);
                        startActivity(intent);
                    }
                });

                // Same flow as the sleep button, but btnClick is set to "Activity", so the
                // sleep-data broadcast opens ActivityActNew with the band address and name.
                btnactivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (!mBluetoothAdapter.isEnabled()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            final CharSequence[] items = {" Bluetooth connection is required."};
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            });
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Allow",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            setBluetooth(true);
                                        }
                                    });

                            builder.setNegativeButton(
                                    "DENY",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finishAffinity();
                                        }
                                    });
                            final AlertDialog alert11 = builder.create();
                            alert11.show();
                        }

                        else {
                            if(address.equals("") || address==null){
                                Toast.makeText(getApplicationContext(),"band not connected",Toast.LENGTH_SHORT).show();
                            }
                            else {
                                if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                    Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                                    mProgressDialog.show();
                                    mProgressDialog.setMessage("Verifying Connection..");
                                    editor.putString("btnClick", "Activity");
                                    editor.commit();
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
                                                // The dialog is shown again and its message switched
                                                // from "Verifying Connection.." to "Processing.."
                                                // once the delayed check finds the band connected.
                                                mProgressDialog.show();
                                                mProgressDialog.setMessage("Processing..");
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
                                    }, 8000);

                                } else {
                                    mProgressDialog.show();
                                    mProgressDialog.setMessage("Processing..");
                                    editor.putString("btnClick", "Activity");
                                    editor.commit();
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
                        }

                    }
                });

                // Follows the same Bluetooth and connection checks but sets no btnClick and
                // requests no data: once the band is connected, at once or after the 8 s wait, it
                // opens WaterGlass with rank 3 and the band address and name.
                btnyq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (!mBluetoothAdapter.isEnabled()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            final CharSequence[] items = {" Bluetooth connection is required."};
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            });
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Allow",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            setBluetooth(true);
                                        }
                                    });

                            builder.setNegativeButton(
                                    "DENY",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finishAffinity();
                                        }
                                    });
                            final AlertDialog alert11 = builder.create();
                            alert11.show();
                        }

                        else {
                            if(address.equals("") || address==null){
                                Toast.makeText(getApplicationContext(),"band not connected",Toast.LENGTH_SHORT).show();
                            }
                            else {
                                if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                    Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                                    mProgressDialog.show();
                                    mProgressDialog.setMessage("Verifying Connection..");
                                    connect();

                                    mBleDeviceManager.setRemoteDeviceOwner();
                                    register();


                                    Handler handler126 = new Handler();
                                    handler126.postDelayed(new Runnable() {
                                        public void run() {
                                            if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                                mProgressDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), "band not connected", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Intent intent = new Intent(MainActivity.this, WaterGlass.class);
                                                intent.putExtra("rank", 3);
                                                intent.putExtra("address", address);
                                                intent.putExtra("name", name);
                                                startActivity(intent);
                                            }
                                        }
                                    }, 8000);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, WaterGlass.class);
                                    intent.putExtra("rank", 3);
                                    intent.putExtra("address", address);
                                    intent.putExtra("name", name);
                                    startActivity(intent);
                                }
                            }
                        }


                    }
                });

                // Seeds the water table with 13 rows mapping a weight range minkg–maxkg to a goal
                // in ml; for example 70 kg falls in the 64–72 row, whose goal is 2365. An
                // exception is swallowed silently and stops the remaining inserts for this table.
                db = openOrCreateDatabase("NAVWater.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS tbl_Contain " + "(ID INTEGER primary key AUTOINCREMENT,minkg INTEGER,maxkg INTEGER,goalml INTEGER);");
                    // the table has no unique key: the rows of an earlier launch go before they are written again
                    db.execSQL("DELETE FROM tbl_Contain");

                    // With only the autoincrement ID as key, "INSERT or replace" finds no conflict
                    // and acts as a plain insert, which is why the table is emptied first.
                    String sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('0','36','1183')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('37','45','1479')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('46','54','1775')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('55','63','2070')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('64','72','2365')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('73','81','2661')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('82','90','2957')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('91','99','3253')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('100','108','3448')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('109','119','3844')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('119','127','4140')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('128','136','4436')";
                    db.execSQL(sql);

                    sql = "INSERT or replace INTO tbl_Contain (minkg, maxkg, goalml) " + "VALUES('137','145','4731')";
                    db.execSQL(sql);
                } catch (Exception e) {
                }
                // Seeds the height table. menkg and womenkg hold range text such as '55-66';
                // SQLite's type affinity keeps text that is not a number as TEXT even in an
                // INTEGER column.
                db=openOrCreateDatabase("NAVHeight.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS tbl_height " + "(ID INTEGER primary key AUTOINCREMENT,heightfrom INTEGER,heightto INTEGER,menkg INTEGER,womenkg INTEGER);");
                    // the table has no unique key: the rows of an earlier launch go before they are written again
                    db.execSQL("DELETE FROM tbl_height");

                    String sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('0','147','0','45-59')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('147','150','0','45-60')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('150','152','0','46-62')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('152','155','55-66','47-63')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('155','157','56-67','49-65')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('157','160','57-68','50-67')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('160','162','58-70','51-69')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('162','165','59-72','53-70')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('165','167','60-74','54-72')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('167','170','61-75','55-74')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('170','172','62-77','57-75')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('172','175','63-79','58-77')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('175','177','64-81','60-78')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('177','180','65-83','61-80')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('180','182','66-85','0')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('182','185','68-87','0')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('185','187','69-89','0')";
                    db.execSQL(sqlheight);

                    sqlheight = "INSERT or replace INTO tbl_height (heightfrom, heightto, menkg,womenkg) " + "VALUES('187','90','71-91','0')";
                    db.execSQL(sqlheight);
                } catch (Exception e) {
                }

                // Seeds the age table with six age bands. Each band has sedentary, moderately
                // active and active values for men and women, several of them range text like
                // '1400-1600'.
                db=openOrCreateDatabase("NAVAge.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS tbl_age " + "(ID INTEGER primary key AUTOINCREMENT,agefrom INTEGER,ageto INTEGER,men_sedentary INTEGER,men_moderateactive INTEGER,men_active INTEGER,female_sedentary INTEGER,female_moderateactive INTEGER,female_active INTEGER);");

                    String sqlage = "INSERT or replace INTO tbl_age (agefrom, ageto, men_sedentary,men_moderateactive,men_active,female_sedentary,female_moderateactive,female_active) " + "VALUES('4','8','1400','1400-1600','1600-2000','1200','1400-1600','1400-1800')";
                    db.execSQL(sqlage);

                    sqlage = "INSERT or replace INTO tbl_age (agefrom, ageto, men_sedentary,men_moderateactive,men_active,female_sedentary,female_moderateactive,female_active) " + "VALUES('8','13','1800','1800-2200','2000-2600','1600','1600-2000','1800-2200')";
                    db.execSQL(sqlage);

                    sqlage = "INSERT or replace INTO tbl_age (agefrom, ageto, men_sedentary,men_moderateactive,men_active,female_sedentary,female_moderateactive,female_active) " + "VALUES('13','18','2200','2400-2800','2800-3200','1800','2000','2400')";
                    db.execSQL(sqlage);

                    sqlage = "INSERT or replace INTO tbl_age (agefrom, ageto, men_sedentary,men_moderateactive,men_active,female_sedentary,female_moderateactive,female_active) " + "VALUES('18','30','2400','2600-2800','3000','2000','2000-2200','2400')";
                    db.execSQL(sqlage);

                    sqlage = "INSERT or replace INTO tbl_age (agefrom, ageto, men_sedentary,men_moderateactive,men_active,female_sedentary,female_moderateactive,female_active) " + "VALUES('30','50','2200','2400-2600','2800-3000','1800','2000','2200')";
                    db.execSQL(sqlage);

                    sqlage = "INSERT or replace INTO tbl_age (agefrom, ageto, men_sedentary,men_moderateactive,men_active,female_sedentary,female_moderateactive,female_active) " + "VALUES('50','99','2000','2200-2400','2400-2800','1600','1800','2000-2200')";
                    db.execSQL(sqlage);

                } catch (Exception e) {
                }
                // Seeds the BMI table, where a value between bmistart and bmiend maps to a status:
                // a BMI of 22.5 lies between 19 and 24.9 and reads as Normal.
                db=openOrCreateDatabase("NAVBMI.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS tbl_bmi " + "(ID INTEGER primary key AUTOINCREMENT,bmistart INTEGER,bmiend REAL,status TEXT);");
                    String sqlbmi = "INSERT or replace INTO tbl_bmi (bmistart, bmiend, status) " + "VALUES('0','18.9','Underweight')";
                    db.execSQL(sqlbmi);

                    sqlbmi = "INSERT or replace INTO tbl_bmi (bmistart, bmiend, status) " + "VALUES('19','24.9','Normal')";
                    db.execSQL(sqlbmi);

                    sqlbmi = "INSERT or replace INTO tbl_bmi (bmistart, bmiend, status) " + "VALUES('25','29.9','Overweight')";
                    db.execSQL(sqlbmi);

                    sqlbmi = "INSERT or replace INTO tbl_bmi (bmistart, bmiend, status) " + "VALUES('30','34.9','Obase class 1')";
                    db.execSQL(sqlbmi);

                    sqlbmi = "INSERT or replace INTO tbl_bmi (bmistart, bmiend, status) " + "VALUES('35','40','Obase class 2')";
                    db.execSQL(sqlbmi);

                    sqlbmi = "INSERT or replace INTO tbl_bmi (bmistart, bmiend, status) " + "VALUES('41','60','Obase class 3')";
                    db.execSQL(sqlbmi);

                } catch (Exception e) {
                }

                // Only the sleep table's schema is created here; no rows are seeded.
                db=openOrCreateDatabase("NAVDBSleep.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS tbl_TodaySleep " + "(ID INTEGER primary key AUTOINCREMENT,sleepStart TEXT,sleepEnd TEXT,sleepHour INTEGER);");
                } catch (Exception e) {
                }

                // offer a firmware update when the connected band is not on the latest version
                if(mBleDeviceManager.getDeviceConnectState() != BluetoothProfile.STATE_DISCONNECTED){
                    // bandversion is written by the receiver when the band reports its firmware
                    // revision, so a band whose revision was never read leaves "" and makes the
                    // button visible while connected.
                    bandfirmwareversion=prefrences.getString("bandversion","");
                    if(latestvirsion.equals(bandfirmwareversion)){
                        fab.setVisibility(View.GONE);
                    }
                    else{
                        fab.setVisibility(View.VISIBLE);
                    }
                }else{
                    fab.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so the Bluetooth dialog and the
        // reconnect below repeat each time the dashboard comes back to the front.
        super.onResume();
        // without an adapter onCreate set up nothing that needs it
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            final CharSequence[] items = {"Bluetooth connection is required."};
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setCancelable(false);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                }
            });
            builder.setPositiveButton(
                    "Allow",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setBluetooth(true);
                        }
                    });

            builder.setNegativeButton(
                    "DENY",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finishAffinity();
                        }
                    });
            final AlertDialog alert11 = builder.create();
            alert11.show();
        }
        // Preferences are reloaded so an address or name saved by another screen, such as the scan
        // screen, is used for the reconnect below.
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefrences.edit();
        vcc = prefrences.getString("clientcode", "").toString();
        address = prefrences.getString("menblack", "");
        name = prefrences.getString("menwhite", "");

        // With no band connected and no stored address the scan screen opens; with a stored
        // address a connection is started and the receiver registration is ensured.
        if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
            if (address.equals("") || address == null) {
                Intent in = new Intent(getApplicationContext(), DeviceScanActivity.class);
                startActivity(in);
            } else {
                connect();

                register();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainactivitymenu, menu);
        // invalidateOptionsMenu in connect() and in the receiver makes the system build this menu
        // again.
        return super.onCreateOptionsMenu(menu);
    }

    // Sums the step records per date and hour into the trend tables, then uploads the exports.
    public void createcsvsendtos3(){
        Cursor resultset =null;


        try {
            resultset=stepdatabaseHelper.getActStepData();
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
            String currentDateandTime = sdf3.format(new Date());

            String strdate="";
            String rdate="";
            int strtime=0,rtime=0,rdistance=0,rcalories=0,rstep=0;
            int tostep=0,todistance=0,tocalories=0,j=0;
            // count is compared with j, the number of rows read so far, to spot the last row.
            int count = resultset.getCount();
            if(resultset.getCount() >0) {

                while(resultset.moveToNext()){
                    // Record times use the "yyyy/MM/dd HH:mm:ss" form the receiver writes, so
                    // characters 0–10 are the date and 11–13 the hour: a time part of 14:35:00
                    // gives rtime 14.
                    dbdate=resultset.getString(7).toString();
                    rdate=dbdate.substring(0,10);
                    rtime=Integer.parseInt(dbdate.substring(11,13));
                    // Column 6 holds steps, column 1 distance and column 2 calories.
                    rstep=resultset.getInt(6);
                    rdistance=resultset.getInt(1);
                    rcalories=resultset.getInt(2);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    String dbadate = format.format(Date.parse(dbdate));
                    // The first row only opens a group with its own date and hour; later rows just
                    // advance the counter.
                    if(j==0){
                        strdate=rdate;
                        strtime=rtime;
                        j++;
                    }
                    else {
                        j++;
                    }
                    if(strdate.equals(rdate)){
                        if(strtime==rtime){
                            tostep=tostep+rstep;
                            todistance=todistance+rdistance;
                            tocalories=tocalories+rcalories;
                        }
                        else {
                            Cursor res1 = null;
                            try {
                                // getCountData returns one row whose first column is the number of
                                // trend rows already stored for that date and hour. Zero means the
                                // finished group is inserted; otherwise it is updated, and
                                // trendDBHelper and trendDBHelperNew always get the same call so
                                // both tables stay in step.
                                res1 = trendDBHelper.getCountData(strdate, strtime);
                                StringBuffer stringBuffer1 = new StringBuffer();
                                if(res1.getCount()>0){
                                    res1.moveToFirst();
                                    int rowcount=res1.getInt(0);
                                    int rowIndex = res1.getColumnIndex("mycount");
                                    if(rowcount==0){

                                        trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                        trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                    }
                                    else{
                                        trendDBHelper.updateData( tostep, todistance, tocalories, strdate, strtime);
                                        trendDBHelperNew.updateData( tostep, todistance, tocalories, strdate, strtime);
                                    }
                                }
                                // The finished group's sums are cleared and a new group opens with
                                // the current row's date, hour and values.
                                tostep=0;todistance=0;tocalories=0;
                                strdate = rdate;
                                strtime = rtime;
                                tostep=tostep+rstep;
                                todistance=todistance+rdistance;
                                tocalories=tocalories+rcalories;
                            }
                            catch (Exception ex) {
                            }
                            finally {
                                if (res1 != null) {
                                    res1.close();
                                }
                            }
                        }

                    } else {
                        // A change of date closes the open group with the same insert-or-update
                        // rule as a change of hour.
                        Cursor res = null;
                        try {
                            res = trendDBHelper.getCountData(strdate, strtime);
                            if(res.getCount()>0){
                                res.moveToFirst();
                                int rowcount=res.getInt(0);
                                int rowIndex = res.getColumnIndex("mycount");
                                if(rowcount==0){
                                    trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                    trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                }
                                else{
                                    trendDBHelper.updateData( tostep, todistance, tocalories, strdate, strtime);
                                    trendDBHelperNew.updateData( tostep, todistance, tocalories, strdate, strtime);
                                }
                            }
                            tostep=0;todistance=0;tocalories=0;
                            strdate = rdate;
                            strtime = rtime;
                            tostep=tostep+rstep;
                            todistance=todistance+rdistance;
                            tocalories=tocalories+rcalories;
                        }
                        catch (Exception ex) {
                        }
                        finally {
                            if (res != null) {
                                res.close();
                            }
                        }
                    }
                    // last record: store the group still being summed
                    if(j == count){
                        // When the last row belongs to the open group it was never written by the
                        // branches above, so it is stored here with the same insert-or-update
                        // rule.
                        if(strdate.equals(rdate)){
                            if(strtime==rtime){
                                Cursor res = null;
                                try {
                                    res= trendDBHelper.getCountData(strdate, strtime);
                                    if(res.getCount()>0){
                                        res.moveToFirst();
                                        int rowcount=res.getInt(0);
                                        int rowIndex = res.getColumnIndex("mycount");
                                        if(rowcount==0){
                                            trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                            trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                        }
                                        else{
                                            trendDBHelper.updateData( tostep, todistance, tocalories, strdate, strtime);
                                            trendDBHelperNew.updateData( tostep, todistance, tocalories, strdate, strtime);
                                        }
                                    }
                                }
                                catch (Exception ex) {
                                }
                                finally {
                                    if (res != null) {
                                        res.close();
                                    }
                                }
                            }
                        }
                        else {
                            Cursor res1=null;
                            try {
                                res1= trendDBHelper.getCountData(strdate, strtime);
                                // This branch writes only when the count lookup returns more than
                                // one row.
                                if(res1.getCount()>1){
                                    res1.moveToFirst();
                                    int rowcount=res1.getInt(0);
                                    int rowIndex = res1.getColumnIndex("mycount");
                                    if(rowcount==0){
                                        trendDBHelper.insertData(strdate, strtime, tostep, todistance, tocalories);
                                        trendDBHelperNew.insertData(strdate, strtime, tostep, todistance, tocalories);
                                    }
                                    else{
                                        trendDBHelper.updateData( tostep, todistance, tocalories, strdate, strtime);
                                        trendDBHelperNew.updateData( tostep, todistance, tocalories, strdate, strtime);
                                    }
                                }
                            }
                            catch (Exception ex) {

                            }
                            finally {
                                if (res1 != null) {
                                    res1.close();
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            if (resultset != null) {
                resultset.close();
            }
        }


        // The temp-activity export runs first because it reads the step rows that the activity-log
        // export's upload callback deletes; the CSV files are written synchronously, so it has its
        // data before any delete can run.
        if (isNetworkAvailable()) {
            exportTempActivityDB();
            exportActivityLogDB();
        }


    }


    /**
     * The manager is fetched lazily, so this can run before onCreate's Bluetooth branch has set
     * it; the connection attempt uses the address loaded from preferences.
     */
    public void connect(){
        if(mBleDeviceManager==null){
            mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
        }
        mIsConnecting = true;
        mBleDeviceManager.connectDevice(address);
        invalidateOptionsMenu();
    }


    // bluetooth data fetch
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            globintent=intent;

            if (action.equals("com.cb.ble.ACTION_CONNECT_DEVICE_ERROR")) {
                // The error code is read, and no state or screen changes follow from it.
                int errorCode = intent.getIntExtra("errorCode", 0);
                String mState = "";

            } else if (action.equals("com.cb.ble.ACTION_CONNECT_STATE_CHANGE")) {
                // A missing extra counts as STATE_SCAN_FINISHED, which clears the connecting flag.
                int connectState = intent.getIntExtra("connectState", BleState.STATE_SCAN_FINISHED);
                String mState = "";
                // Only an opened channel sets mIsConnected; a disconnect clears both flags, and
                // scan finish or timeout clears only the connecting flag.
                switch (connectState) {
                    case BleState.STATE_SCANING_DEVICE:
                        mIsConnecting = true;
                        mState += " Scanning";
                        break;
                    case BleState.STATE_SCAN_FINISHED:
                        mIsConnecting = false;
                        mState += " Scan finish";
                        break;
                    case BleState.STATE_SCAN_TIME_OUT:
                        mIsConnecting = false;
                        mState += " Scan timeout";
                        break;
                    case BleState.STATE_DISCONNECT_DEVICE:
                        mIsConnecting = false;
                        mIsConnected = false;
                        mState += " Disconnect";
                        break;
                    case BleState.STATE_CONNECTING_DEVICE:
                        mState += " Connecting";
                        break;
                    case BleState.STATE_CONNECTED_DEVICE:
                        mState += " Connected";
                        break;
                    case BleState.STATE_DISCOVER_SERVICE:
                        mState += " Discover services";
                        break;
                    case BleState.STATE_CHANNEL_OPENED:
                        mIsConnecting = false;
                        mIsConnected = true;
                        mState += " Open channel";
                        break;
                }

                invalidateOptionsMenu();
            }
            else if (action.equals("com.cb.ble.ACTION_READ_DEVICE_INFO")) {

                // Of the reported fields only the firmware revision is kept, saved under
                // "bandversion" for the firmware check in onCreate.
                int infoType = intent.getIntExtra("infoType", 0);
                String data = intent.getStringExtra("deviceInfo");
                String mData = "";
                switch (infoType) {
                    case DeviceInfo.DEVICE_MANUFACTURER_NAME:
                        mData += "MANUFACTURER";
                        break;
                    case DeviceInfo.DEVICE_MODEL_NUMBER:
                        mData += "MODEL";
                        break;
                    case DeviceInfo.DEVICE_FIRMWARE_REVISION:
                        mData += "FIRMWARE REVISION";
                        editor.putString("bandversion", data);
                        editor.apply();
                        break;
                    case DeviceInfo.DEVICE_HARDWARE_REVISION:
                        mData += "HARDWARE REVISION";
                        break;
                }
            } else if (action.equals("com.cb.ble.ACTION_STEP_DATA")) {
                List<StepBean> stepList = (List<StepBean>) intent.getSerializableExtra("stepData");
                // An empty list stores nothing and leaves the sync time as it was.
                if (stepList.size() != 0) {
                    for (int i = 0; i < stepList.size(); i++) {
                        // Each record time is formatted in the device time zone as "yyyy/MM/dd
                        // HH:mm:ss", which is the key that the duplicate check and
                        // createcsvsendtos3 depend on.
                        String steptime = getDate(stepList.get(i).getTime(), "yyyy/MM/dd HH:mm:ss");
                        String sdate = steptime.substring(0,10);
                        int hour= Integer.parseInt(steptime.substring(11, 13));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());
                        SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        // The current time is reformatted to "dd MMM yyyy HH:mm", dropping the
                        // seconds, which is the form onCreate parses back from StepSyncTime; it is
                        // committed and shown once for every record in the list.
                        String newstringdatefomate= newformate.format(Date.parse(currentDateandTime));
                        editor.putString("StepSyncTime", newstringdatefomate);
                        editor.commit();
                        Ssynctime = prefrences.getString("StepSyncTime","");
                        synctimeval.setText(Ssynctime);
                        try{
                            // Keyed on the record time, so a record received again updates its row
                            // instead of adding another. The cursor is closed only when no
                            // exception occurs before that line.
                            Cursor res=stepdatabaseHelper.getCountData(steptime);
                            if(res.getCount()>0){
                                res.moveToFirst();
                                int rowcountpa=res.getInt(0);
                                int rowIndex = res.getColumnIndex("mycount");
                                if(rowcountpa==0){
                                    if(stepdatabaseHelper.insertDeviceData(stepList.get(i).getDistance(), stepList.get(i).getHeat(), stepList.get(i).getRunDistancePer(), stepList.get(i).getRunHeatPer(), stepList.get(i).getRunStepPer(), stepList.get(i).getStep(), steptime, currentDateandTime, stepList.get(i).getWeekOfYear())){

                                    }
                                }
                                else{
                                    if(stepdatabaseHelper.updateDeviceData(stepList.get(i).getDistance(), stepList.get(i).getHeat(), stepList.get(i).getRunDistancePer(), stepList.get(i).getRunHeatPer(), stepList.get(i).getRunStepPer(), stepList.get(i).getStep(), steptime, currentDateandTime, stepList.get(i).getWeekOfYear())){

                                    }
                                }

                            }
                            res.close();
                        }
                        catch (Exception ex){

                        }
                    }
                }
            } else if (action.equals("com.cb.ble.ACTION_RT_STEP_DATA")) {
                // Each extra defaults to 0 when missing. The row is stamped with the current
                // "yyyy/MM/dd HH:mm:ss" time, which onCreate reads as column 4 to compare against
                // the stored sync time.
                int steps = intent.getIntExtra("rtStep", 0);
                int distance = intent.getIntExtra("rtDistance", 0);
                int caloric = intent.getIntExtra("rtCaloric", 0);
                int activetime = intent.getIntExtra("rtActiveTime", 0);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy HH:mm");
                String newstringdatefomate= newformate.format(Date.parse(currentDateandTime));

                if(rtdatabaseHelper.insertRtDeviceData(steps, distance, caloric, currentDateandTime, activetime)){

                }
            } else if (action.equals("com.cb.ble.ACTION_SLEEP_DATA")) {
                List<SleepTimeBean> sleepList = (List<SleepTimeBean>) intent.getSerializableExtra("sleepData");
                if (sleepList.size() != 0) {
                    for (int i = 0; i < sleepList.size(); i++) {
                        String sleeptime = getDate(sleepList.get(i).getStartTime(), "yyyy/MM/dd HH:mm:ss");

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());
                        // The end time is the start plus getSleepTime minutes. A 23:00 start with
                        // 90 minutes gives 5,400,000 ms, ending at 00:30 on the next day.
                        long endtime=sleepList.get(i).getStartTime();
                        long milliseconds=60*1000*sleepList.get(i).getSleepTime();
                        endtime=endtime+milliseconds;
                        String endsleepdatetime=MainActivity.getDate(endtime,"yyyy/MM/dd HH:mm:ss");

                        // A failed insert only shows a toast; the remaining records are still
                        // processed.
                        if (sleepdatabaseHelper.insertSleepBeanData(sleeptime,sleepList.get(i).getSleepTime(), sleepList.get(i).getType(),currentDateandTime,endsleepdatetime)) {

                        } else {
                            Toast.makeText(getApplicationContext(), "Sleep Data Not Inserted", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The sleep reply is the last step of the flow the activity and sleep buttons
                // start, so the dialog they showed is closed here.
                mProgressDialog.dismiss();

                // "Sleep" and "Activity" come from the buttons, and an empty value opens nothing.
                // The value is not cleared here, so a later sleep broadcast opens the same screen
                // again until another tap or onCreate changes it.
                String click=prefrences.getString("btnClick","");
                if(click.equals("Breathing")){
                    Intent intentc = new Intent(MainActivity.this, Services.class);
                    intentc.putExtra("rank", 3);
                    intentc.putExtra("address", address);
                    intentc.putExtra("name", name);
                    startActivity(intentc);
                }
                else if(click.equals("Sleep")){

                    Intent intentc = new Intent(MainActivity.this, Sleep.class);
                    startActivity(intentc);
                }
                else if(click.equals("Activity")) {
                    Intent intentc = new Intent(MainActivity.this, ActivityActNew.class);
                    intentc.putExtra("address",address);
                    intentc.putExtra("name",name);
                    startActivity(intentc);
                }

                // Uploads the sleep export only when a connected network exists; without an active
                // network the check also shows the Internet dialog.
                if(isNetworkAvailable()) {
                    exportSleepDB();
                }


            } else if (action.equals("com.cb.ble.ACTION_WARM_SETTING")) {
                // Type 6 also shows an alarm-set toast; a missing result extra defaults to 1,
                // which reads as FAIL, while 0 reads as SUCCESS.
                int type = intent.getIntExtra("setType", 0);
                int result = intent.getIntExtra("setResult", 1);
                String typeStr = "";
                String resultStr = "";
                switch (type) {
                    case 6:
                        typeStr += "Clock";
                        Toast.makeText(getApplicationContext(), "Alarm Set successfully", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        typeStr += "Sedentarily notice";
                        break;
                }
                if (result == 0) {
                    resultStr += "SUCCESS";
                } else {
                    resultStr += "FAIL";
                }

            } else if (action.equals("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE")) {
                // A missing percentage defaults to -1, and nothing is computed when the location
                // extra is absent.
                Integer percent = intent.getIntExtra("com.example.bluetooth.le.EXTRA_VALUE", -1);
                String location = intent.getStringExtra("com.example.bluetooth.le.EXTRA_LOCATION");
                if( location != null ) {
                    Log.d("devctrl", String.format("new battery level = %d%%", percent));
                    Integer offset = 3;		// 3.0V battery cell offset voltage
                    Integer cells = 1;		// number of series cells, 1 - auxiliary, 2 - main board
                    Double divider = 1.2;
                    if( location.equals("main") )
                        cells = 2;
                    // percent/100. divides as a double. For the main board at 50%, cells is 2 and
                    // the voltage is 2 * (3 + 0.5 * 1.2) = 7.2 V.
                    Double voltage = cells*(offset + percent/100.*divider);
                    String voltageStr = String.format("%d%% -> %02.02fV", percent, voltage);
                }
            }
        }
    };

    private void register() {
        // one registration at a time: resumes and taps add none while it is on
        if (mRegistered) {
            return;
        }
        // Lists every action the receiver handles; an action left out here is never delivered,
        // even if onReceive has a branch for it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cb.ble.ACTION_CONNECT_DEVICE_ERROR");
        filter.addAction("com.cb.ble.ACTION_CONNECT_STATE_CHANGE");
        filter.addAction("com.cb.ble.ACTION_READ_DEVICE_INFO");
        filter.addAction("com.cb.ble.ACTION_STEP_DATA");
        filter.addAction("com.cb.ble.ACTION_SLEEP_DATA");
        filter.addAction("com.cb.ble.ACTION_WARM_SETTING");
        filter.addAction("com.cb.ble.ACTION_RT_STEP_DATA");

        filter.addAction("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE");
        registerReceiver(mBroadcastReceiver, filter);
        mRegistered = true;
    }

    private void unregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is why onDestroy calls this only while mRegistered is true.
        unregisterReceiver(mBroadcastReceiver);
        mRegistered = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with every register() call made while this activity was alive,
        // since the flag allows only one registration.
        if (mRegistered) {
            unregister();
        }
    }



    /**
     * Formats epoch milliseconds with the given pattern in the device's default time zone and
     * locale; the receiver uses it with "yyyy/MM/dd HH:mm:ss" for step and sleep times.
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
     * Copies the raw sleep-bean rows into the sleep table, skipping start times already stored,
     * and then deletes the bean rows. It then writes today's synced rows to SleepReport CSV and
     * uploads it. Nothing, not even the file, is produced when the bean table is empty.
     */
    private void exportSleepDB() {

        long datetoday=System.currentTimeMillis();
        SimpleDateFormat sdftoday = new SimpleDateFormat("yyyy/MM/dd");
        todaydate=sdftoday.format(datetoday);


        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // hh is the 12-hour clock, so the file name stamp for 14:05 ends in 0205.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmm");
        String dt = sdf1.format(date);
        String dateToday = sdf.format(date);
        File exportDir = new File(Environment.getExternalStorageDirectory(), "");
        if (!new File(exportDir + "/YOGo/").exists()) {
            new File(exportDir + "/YOGo/").mkdirs();
        }


        // final is used because the file object is handed to the upload helper.
        final File file = new File(exportDir + "/YOGo/", "SleepReport" + dt + ".csv");
        Cursor ressleepbean = null;
        try
        {

            ressleepbean = sleepdatabaseHelper.getSleepBeanData();
            if(ressleepbean.getCount() != 0) {
                while (ressleepbean.moveToNext()) {
                    String sleeptime = ressleepbean.getString(1).toString();
                    String starttime = ressleepbean.getString(2).toString();
                    String sleeptype = ressleepbean.getString(3).toString();
                    String syncdate = ressleepbean.getString(4).toString();
                    String endtime = ressleepbean.getString(5).toString();
                    Cursor resSleepCount = null;
                    try {
                        // Column 2 is the duplicate key; column 1 must parse as an integer, or the
                        // exception is swallowed and that row is not copied.
                        resSleepCount = sleepdatabaseHelper.getSleepCount(starttime);
                        if (resSleepCount.getCount() == 0) {
                            sleepdatabaseHelper.insertDeviceData(starttime, Integer.parseInt(sleeptime), Integer.parseInt(sleeptype), syncdate, endtime);
                        }
                    }
                    catch (Exception ex) {
                    }
                    finally {
                        if (resSleepCount != null) {
                            resSleepCount.close();
                        }
                    }
                }
                // Runs after the copy loop whether or not each insert succeeded, so every bean row
                // is handled once and then removed.
                sleepdatabaseHelper.DeleteSleepBeanData();

                file.createNewFile();
                // The header row is written before any data, so each CSV starts with StartTime,
                // endTime, sleepTime and Type.
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                String arrStrColumn[] = {"StartTime", "endTime", "sleepTime", "Type"};
                csvWrite.writeNext(arrStrColumn);
                StringBuffer stringBufferStepos3 = new StringBuffer();
                Cursor ress3 = null;
                try {
                    ress3 = sleepdatabaseHelper.getS3SleepData();
                    if (ress3.getCount() != 0) {
                        while (ress3.moveToNext()) {
                            String syncdate = ress3.getString(4).toString();
                            SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                            // Only rows whose sync time, column 4, falls on today's date go into
                            // the report.
                            String syncdt = formatdate.format(Date.parse(syncdate));
                            if (syncdt.equals(dateToday)) {
                                String sleeptime = ress3.getString(1).toString();
                                String starttime = ress3.getString(2).toString();
                                String sleeptype = ress3.getString(3).toString();
                                String endtime = ress3.getString(5).toString();


                                String arrStr[] = {starttime, endtime, sleeptime, sleeptype};
                                csvWrite.writeNext(arrStr);

                            }
                        }

                        // The writer is closed before the upload starts so the file is complete.
                        // The object key is the username, a slash and the file name, in the
                        // lowercased client-code bucket, and Util.deleteWhenUploaded gets the
                        // transfer with no follow-up action.
                        csvWrite.close();
                        TransferObserver observer = transferUtility.upload(vcc.toLowerCase(), username + "/" + file.getName(), file);
                        String state = String.valueOf(observer.getState());
                        Util.deleteWhenUploaded(observer, file, null);

                    }
                } catch (Exception ex) {
                } finally {
                    if (ress3 != null) {
                        ress3.close();
                    }
                }
            }
        } catch(Exception sqlEx)  {
            Log.e("Sleep DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (ressleepbean != null){
                ressleepbean.close();
            }
        }

    }

    /**
     * Writes every row from trendDBHelperNew.getS3Data to an ActivityLog CSV and uploads it.
     * Columns 1 to 5 are date, hour, steps, distance and calories. With no rows the empty file is
     * deleted, nothing is uploaded and no rows are removed.
     */
    private void exportActivityLogDB() {

        long datetoday=System.currentTimeMillis();
        SimpleDateFormat sdftoday = new SimpleDateFormat("yyyy/MM/dd");
        todaydate=sdftoday.format(datetoday);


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
        Cursor res = null;
        try
        {

            file.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            String arrStrColumn[] = {"TodayDate", "TodayTime", "TodayStep", "TodayDistance", "TodayCalories"};
            csvWrite.writeNext(arrStrColumn);
            StringBuffer stringBufferstep3 = new StringBuffer();

            res = trendDBHelperNew.getS3Data();
            StringBuffer stringBuffer = new StringBuffer();
            if(res.getCount() != 0) {
                while (res.moveToNext()) {
                    String syncdate = res.getString(1).toString();
                    SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                    // The date column goes through Date.parse and back to "yyyy/MM/dd", so the CSV
                    // date has that fixed form.
                    String syncdt = formatdate.format(Date.parse(syncdate));
                    String synctime = res.getString(2).toString();
                    String step = res.getString(3).toString();
                    String distance = res.getString(4).toString();
                    String calorie = res.getString(5).toString();


                    String arrStr[] = {syncdt, synctime, step, distance, calorie};
                    csvWrite.writeNext(arrStr);
                }

                csvWrite.close();
                // the synced rows are deleted once they have reached the store
                Util.deleteWhenUploaded(transferUtility.upload(vcc.toLowerCase(), username + "/" + file.getName(), file), file, new Runnable() {
                    public void run() {
                        try {
                            stepdatabaseHelper.DeleteStepData();
                            trendDBHelperNew.DeleteS3Data();
                        }catch (Exception e){

                        }
                    }
                });

            } else {
                file.delete();
            }
        } catch(Exception sqlEx)  {
            Log.e("ActivityLog DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (res != null){
                res.close();
            }
        }

    }

    /**
     * Writes every stored step row to a TempActivity CSV and uploads it without deleting any rows.
     * It must run before exportActivityLogDB, whose upload callback removes the step rows.
     */
    private void exportTempActivityDB() {

        long datetoday=System.currentTimeMillis();
        SimpleDateFormat sdftoday = new SimpleDateFormat("yyyy/MM/dd");
        todaydate=sdftoday.format(datetoday);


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
        try
        {

            file.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            String arrStrColumn[] = {"TodayDate", "TodayTime", "TodayStep", "TodayDistance", "TodayCalories"};
            csvWrite.writeNext(arrStrColumn);
            StringBuffer stringBufferStepos3 = new StringBuffer();


            ress3 = stepdatabaseHelper.getStepData();
            if(ress3.getCount() != 0) {
                while (ress3.moveToNext()) {
                    // Column 8 is the sync time; it is parsed, though only column 7, the record
                    // time, feeds the CSV.
                    String syncdate = ress3.getString(8).toString();
                    SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                    String syncdt = formatdate.format(Date.parse(syncdate));
                    String syncdatep = ress3.getString(7).toString();
                    // The record time "yyyy/MM/dd HH:mm:ss" is split into its first 10 characters
                    // for the date and characters 11–16 for the time: a time part of 14:35:00
                    // becomes "14:35".
                    String syncdatepp= syncdatep.substring(0,10);
                    String synctime = syncdatep.substring(11,16);
                    String step = ress3.getString(6).toString();
                    String distance = ress3.getString(1).toString();
                    String calorie = ress3.getString(2).toString();

                    String arrStr[] = {syncdatepp, synctime, step, distance, calorie};
                    csvWrite.writeNext(arrStr);
                }

                csvWrite.close();
                Util.deleteWhenUploaded(transferUtility.upload(vcc.toLowerCase(), username + "/" + file.getName(), file), file, null);

            } else {
                // With no step rows the header-only file is removed and nothing is uploaded.
                file.delete();
            }

        } catch(Exception sqlEx)  {
            Log.e("TempActivity DATA", sqlEx.getMessage(), sqlEx);
        } finally {
            if (ress3 != null){
                ress3.close();
            }
        }

    }




    /**
     * Static, so it works on the default adapter and not on mBluetoothAdapter. It returns what
     * enable() or disable() returns, which on Android only reports whether the change has started.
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
     * Shows a non-cancelable "Internet connection is required" dialog only when there is no active
     * network at all. An active network that is not connected returns false without a dialog; true
     * needs a connected active network.
     */
    private boolean isNetworkAvailable() {


        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if(activeNetworkInfo == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            final CharSequence[] items = {"Internet connection is required."};
            builder.setCancelable(false);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                }
            });
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog alert11 = builder.create();
            alert11.show();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Opens the app-private file name + "." + extension and decodes it. When PhotoRemove is
     * "true", the gender default image is shown even though the file exists. Any failure,
     * including a missing file, shows the default and returns null.
     */
    public Bitmap getImageBitmap(Context context, String name, String extension) {
        Bitmap b = null;
        name = name + "." + extension;
        try {
            FileInputStream fis = context.openFileInput(name);
            b = BitmapFactory.decodeStream(fis);
            fis.close();
            String PhotoRemove = prefrences.getString("PhotoRemove", "").toString();
            if(PhotoRemove.equals("true")) {
                // Only "Female" picks the female drawable; any other gender value shows the male
                // one.
                if(gender.equals("Female")){
                    ivprofilechose.setImageResource(R.drawable.female);
                }else{
                    ivprofilechose.setImageResource(R.drawable.male);
                }
            }
            else{
                ivprofilechose.setImageBitmap(b);
            }
        }
        catch (Exception ex) {
            if(gender.equals("Female")){
                ivprofilechose.setImageResource(R.drawable.female);
            }else{
                ivprofilechose.setImageResource(R.drawable.male);
            }
            b = null;
        }
        // The decoded bitmap is returned even when PhotoRemove hid it, so callers get the stored
        // photo whenever it could be read.
        return b;
    }


}
