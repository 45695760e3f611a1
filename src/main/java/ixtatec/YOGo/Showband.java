/*
 * Shows the bound band's name and address and lets the user connect, disconnect or unbind it
 * through the shared BleDeviceManager. onCreate takes one of two paths depending on whether the
 * launching intent carries a "2nd" extra. With it, the screen only loads profile and device rows
 * and wires the buttons. Without it, the screen also saves the picked band's address and name to
 * preferences, posts the profile to the web service through callFirstRegister and AsyncCallWS, and
 * starts a connection at once. A receiver registered on the first connect attempt turns BLE
 * broadcasts into state flags, and the first device-info reply opens MainActivity.
 */
package ixtatec.YOGo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleActions;
import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.YOGo.VikBLELib.BleState;
import ixtatec.YOGo.VikBLELib.DeviceInfo;
import ixtatec.tech.yogo.R;

import com.example.bledemo.DeviceScanActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Showband extends AppCompatActivity {
    /**
     * Stays empty on the "2nd" path; the other path sets it to Build.MODEL, and callFirstRegister
     * sends it as apiText[11].
     */
    String model = "";
    Button connect;
    Button stepd;
    /**
     * Process-wide manager from BleDeviceManager.getInstance; connect() and disconnect() fetch it
     * again if onCreate left it null.
     */
    private BleDeviceManager mBleDeviceManager;
    private StepDeviceDBHelper stepdatabaseHelper;
    private DeviceDBHelper databaseHelper;
    private SleepDeviceDBHelper sleepdatabaseHelper;
    private DatabaseHelper databaseHelperprofile;
    SharedPreferences prefrences;
    TextView dname, dadress,txtconnectdis;
    Button disconnect12,unbind;
    /**
     * Target of connectDevice in connect(); set from the intent's "address" extra, so it is null
     * when that extra is absent.
     */
    private String mAddress = "";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect() and updated by the receiver from connection-state broadcasts; mIsConnected
     * turns true only on STATE_CHANNEL_OPENED.
     */
    private boolean mIsConnecting = false;
    private boolean mIsConnected = false;
    /**
     * Guards register() and onDestroy, so the receiver is registered at most once and unregistered
     * only if it was registered.
     */
    private boolean mRegistered = false;
    int stepdata;
    /**
     * Filled from the profile table, where each row overwrites the last, so the last row wins;
     * name is also assigned from the intent, and whichever assignment runs later in onCreate is
     * kept.
     */
    String name, gender, dob, email, height, weight, step, sleepg, distance, calg, adress,username;
    /**
     * Created only on the path without "2nd"; callFirstRegister fills indices 0 to 16 on the main
     * thread, and AsyncCallWS reads it on a background thread.
     */
    String[] apiText;
    private ProgressDialog mProgressDialog;
    SharedPreferences.Editor editor;
    /**
     * Request code that matches the Bluetooth-enable prompt from onResume with its result in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 10086;
    Intent globintent;
    /**
     * User id taken from the first field of the web service reply; written on the AsyncTask's
     * background thread.
     */
    String putText;

    /**
     * Picks one of two setup paths. Both end by wiring the same three buttons, but only the path
     * without "2nd" writes preferences, calls the web service and starts a connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only whether this extra is null matters; its value is never read.
        String adrs = getIntent().getStringExtra("2nd");
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefrences.edit();
        // One dialog serves every connect attempt: the Connect tap shows it, and either the
        // receiver's device-info branch or the 8-second check dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // A non-null "2nd" extra opens the screen for an already-bound band without reconnecting
        // or registering the profile.
        if(adrs!=null){


            setContentView(R.layout.activity_showband);

        // 使用BLE功能，首先要检查终端是否支持BLE功能
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Not support BLE", Toast.LENGTH_SHORT)
                    .show();
            // finish() does not end onCreate at once, but nothing follows in this branch.
            // mBluetoothAdapter stays null, so onResume never shows the enable prompt.
            finish();
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // With no adapter, no fields past this point are set.
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Application context is passed so the singleton does not hold on to this
                // activity.
                mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
                mAddress = getIntent().getStringExtra("address");
                databaseHelper = new DeviceDBHelper(this);
                stepdatabaseHelper = new StepDeviceDBHelper(this);
                sleepdatabaseHelper = new SleepDeviceDBHelper(this);
                databaseHelperprofile = new DatabaseHelper(this);
                // Columns are read by index: 1 is name, 2 is date of birth, 3 is gender, 4 is
                // email, 5 to 10 are the goals and body values, and 11 is username.
                Cursor resprofile = databaseHelperprofile.getData();
                // With no profile rows, every profile field stays null, and the device loop later
                // writes "null" into dname because "" + null gives that text.
                if(resprofile.getCount()!=0){

                    StringBuffer stringBufferprofile = new StringBuffer();
                    while(resprofile.moveToNext())
                    {

                        stringBufferprofile.append("id : "+resprofile.getString(0));
                        name = resprofile.getString(1);
                        gender = resprofile.getString(3);
                        email = resprofile.getString(4);
                        dob = resprofile.getString(2);
                        height = resprofile.getString(5).toString();
                        weight = resprofile.getString(6).toString();
                        step = resprofile.getString(7).toString();
                        sleepg = resprofile.getString(8).toString();
                        username = resprofile.getString(11).toString();
                        calg = resprofile.getString(9).toString();
                        distance = resprofile.getString(10).toString();
                    }
                }
                dname = (TextView) findViewById(R.id.bdname);
                dadress = (TextView) findViewById(R.id.bdadress);

                // Each device row overwrites both views, so the last row's address is shown. The
                // name view always shows the profile's username, not the device row's name column.
                Cursor res = databaseHelper.getDeviceData();

                StringBuffer stringBuffer = new StringBuffer();
                while(res.moveToNext())
                {

                    stringBuffer.append("id : "+res.getString(0));
                    stringBuffer.append("name : "+res.getString(1));
                    stringBuffer.append("address : "+res.getString(2));
                    dname.setText(""+username);
                    dadress.setText(res.getString(2));

                }


                Intent intent = getIntent();
                adress = intent.getStringExtra("address");
                // Replaces the profile name read above with the intent's name, which is null when
                // the extra is absent.
                name = intent.getStringExtra("name");
                disconnect12 = (Button) findViewById(R.id.btndisconnect);
                connect = (Button) findViewById(R.id.btnconnect);
                unbind = (Button) findViewById(R.id.btnunbind);
                txtconnectdis = (TextView) findViewById(R.id.txtconnectdis);
                // Connect starts hidden on both paths; it appears only after a disconnect, an
                // unbind or a failed 8-second check.
                connect.setVisibility(View.GONE);
                // Any state other than STATE_DISCONNECTED, including a connection still in
                // progress, is shown as "Connected".
                if (mBleDeviceManager.getDeviceConnectState() != BluetoothProfile.STATE_DISCONNECTED) txtconnectdis.setText("Connected");


                // Disconnects at once, then swaps the buttons a second later. The Handler is
                // created on the main thread, so the Runnable also runs there.
                disconnect12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disconnect();
                        txtconnectdis.setText("Disconnected");
                        Handler handler12 = new Handler();
                        handler12.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                connect.setVisibility(View.VISIBLE);
                                disconnect12.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                });
                connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The connection attempt and the receiver registration both run 300 ms
                        // after the tap, on the same main looper, queued in order. register() is
                        // called on every tap, but registers the receiver only once.
                        mProgressDialog.show();
                        mProgressDialog.setMessage("Connecting..");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        }, 300);

                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBleDeviceManager.setRemoteDeviceOwner();
                                register();

                            }
                        }, 300);

                        // The buttons swap before the outcome is known; the 8-second check swaps
                        // them back if the band never connects.
                        connect.setVisibility(View.GONE);
                        disconnect12.setVisibility(View.VISIBLE);
                        // After 8000 ms, a manager still in STATE_DISCONNECTED counts as a
                        // failure. Any other state, such as still connecting, leaves the dialog up
                        // until a device-info broadcast arrives.
                        Handler handler126 = new Handler();
                        handler126.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Band not connected. Try again.",Toast.LENGTH_SHORT).show();
                                    disconnect12.setVisibility(View.GONE);
                                    connect.setVisibility(View.VISIBLE);

                                }
                            }
                        }, 8000);


                    }
                });

               // Unbinding disconnects, then a second later blanks "menblack" and "menwhite" and
               // opens the scan screen on top of this one, which stays in the back stack.
               unbind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disconnect();

                        Handler handler12 = new Handler();
                        handler12.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString("menblack", "");
                                editor.putString("menwhite", "");
                                // commit() writes synchronously, so the blank values are stored
                                // before the scan screen starts.
                                editor.commit();
                                Intent i = new Intent(getApplicationContext(), DeviceScanActivity.class);
                                startActivity(i);

                            }
                        }, 1000);
                    }
                });

            }
        }
    }

else{

            setContentView(R.layout.activity_showband);
            // The message is set before the dialog is shown, so the dialog appears with it even
            // when performClick fires during onCreate.
            mProgressDialog.setMessage("Connecting..");

            // 使用BLE功能，首先要检查终端是否支持BLE功能
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, "Not support BLE", Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
                    mAddress = getIntent().getStringExtra("address");
                    databaseHelperprofile = new DatabaseHelper(this);
                    databaseHelper = new DeviceDBHelper(this);
                    // Seventeen slots, one for each index 0 to 16 that callFirstRegister writes.
                    apiText = new String[17];
                    dname = (TextView) findViewById(R.id.bdname);
                    dadress = (TextView) findViewById(R.id.bdadress);


                    Intent intent = getIntent();
                    adress = intent.getStringExtra("address");
                    name = intent.getStringExtra("name");
                    disconnect12 = (Button) findViewById(R.id.btndisconnect);
                    unbind = (Button) findViewById(R.id.btnunbind);
                    connect = (Button) findViewById(R.id.btnconnect);
                    txtconnectdis = (TextView) findViewById(R.id.txtconnectdis);
                    disconnect12.setVisibility(View.VISIBLE);
                    connect.setVisibility(View.GONE);
                    // Same default preferences as in the lines above; taking a new editor here
                    // does not change where values are stored.
                    prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    editor = prefrences.edit();
                    String address = adress;
                    String deviceName = name;
                    // The picked band's address and name are stored under these keys, and unbind
                    // later blanks the same keys.
                    editor.putString("menblack", address);
                    editor.putString("menwhite", deviceName);
                    editor.commit();
                    // Read after name was taken from the intent, so if any profile row exists, the
                    // profile's name replaces the device name before callFirstRegister sends it.
                    Cursor resprofile = databaseHelperprofile.getData();
                    if (resprofile.getCount() != 0) {

                        StringBuffer stringBufferprofile = new StringBuffer();
                        while (resprofile.moveToNext()) {

                            stringBufferprofile.append("id : " + resprofile.getString(0));
                            name = resprofile.getString(1);
                            gender = resprofile.getString(3);
                            email = resprofile.getString(4);
                            dob = resprofile.getString(2);
                            height = resprofile.getString(5).toString();
                            weight = resprofile.getString(6).toString();
                            step = resprofile.getString(7).toString();
                            sleepg = resprofile.getString(8).toString();
                            username = resprofile.getString(11).toString();
                            calg = resprofile.getString(9).toString();
                            distance = resprofile.getString(10).toString();
                        }
                    }


                    Cursor res = databaseHelper.getDeviceData();

                    StringBuffer stringBuffer = new StringBuffer();
                    while (res.moveToNext()) {

                        stringBuffer.append("id : " + res.getString(0));
                        stringBuffer.append("name : " + res.getString(1));
                        stringBuffer.append("address : " + res.getString(2));
                        // As on the other path, the last device row sets the address view, and the
                        // name view shows username.
                        dname.setText("" + username);
                        dadress.setText(res.getString(2));
                    }


                    model = android.os.Build.MODEL;
                    // Runs before the address check below, so apiText[12] holds whatever adress
                    // is, even null. callFirstRegister expects the profile fields above to be
                    // loaded.
                    callFirstRegister();


                    // Without an "address" extra, the scan screen opens on top, but setup here
                    // still continues and the Connect click below still fires.
                    if(adress==null){
                        Intent i = new Intent(this, DeviceScanActivity.class);
                        startActivity(i);
                    }

                    // Same handlers as on the "2nd" path; see the comments there for the timings.
                    disconnect12.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disconnect();
                            txtconnectdis.setText("Disconnected");
                            Handler handler12 = new Handler();
                            handler12.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    connect.setVisibility(View.VISIBLE);
                                    disconnect12.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                    });
                    connect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mProgressDialog.show();
                            mProgressDialog.setMessage("Connecting..");
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connect();
                                }
                            }, 300);

                            Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBleDeviceManager.setRemoteDeviceOwner();
                                    register();

                                }
                            }, 300);

                            connect.setVisibility(View.GONE);
                            disconnect12.setVisibility(View.VISIBLE);
                            Handler handler126 = new Handler();
                            handler126.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Band not connected. Try again.",Toast.LENGTH_SHORT).show();
                                        disconnect12.setVisibility(View.GONE);
                                        connect.setVisibility(View.VISIBLE);

                                    }
                                }
                            }, 8000);


                        }
                    });

                    unbind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disconnect();

                            Handler handler12 = new Handler();
                            handler12.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString("menblack", "");
                                    editor.putString("menwhite", "");
                                    editor.commit();
                                    Intent i = new Intent(getApplicationContext(), DeviceScanActivity.class);
                                    startActivity(i);

                                }
                            }, 1000);
                        }
                    });
                    // connects to the band just picked, as the Connect button does
                    connect.performClick();

                }
            }
        }



    }

    /**
     * The home/up arrow returns to the parent activity in the same task and consumes the event;
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and on every return to the screen, so the enable prompt comes back each
     * time Bluetooth is off while an adapter exists.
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
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver a Connect tap registered goes with the screen.
        if (mRegistered) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Declining the prompt closes the screen; any other result, or another request code, is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
    }

    /**
     * Public, and called by the delayed Runnable on the main thread. The flag is raised before the
     * request goes out, so a state broadcast can clear it at any time afterward.
     */
    public void connect() {
        if (mBleDeviceManager == null) {
            mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
        }
        mIsConnecting = true;
        // mAddress comes only from the intent; a bound band opened with "2nd" but without
        // "address" passes null here.
        mBleDeviceManager.connectDevice(mAddress);
        invalidateOptionsMenu();
    }

    /**
     * Leaves mIsConnecting and mIsConnected untouched; only a STATE_DISCONNECT_DEVICE broadcast
     * clears them.
     */
    private void disconnect() {
        if (mBleDeviceManager == null) {
            mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
        }
        mBleDeviceManager.disConnectDevice();
        invalidateOptionsMenu();
    }

    //广播接收、过滤器注册
    private void register() {
        if (mRegistered) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BleActions.ACTION_CONNECT_DEVICE_ERROR);
        filter.addAction(BleActions.ACTION_CONNECT_STATE_CHANGE);
        filter.addAction(BleActions.ACTION_READ_DEVICE_INFO);
        filter.addAction(BleActions.ACTION_STEP_DATA);
        filter.addAction(BleActions.ACTION_SLEEP_DATA);
        filter.addAction(BleActions.ACTION_WARM_SETTING);
        filter.addAction(BleActions.ACTION_RT_STEP_DATA);
        filter.addAction(BleActions.ACTION_BAT_DATA_AVAILABLE);
        registerReceiver(mBroadcastReceiver, filter);
        mRegistered = true;
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can change views
     * directly.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BleActions.ACTION_CONNECT_DEVICE_ERROR)) {
                // The error code is read with a default of 0 when absent; nothing else in this
                // branch acts on the error.
                int errorCode = intent.getIntExtra(BleActions.ERROR_CODE, 0);
            } else if (action.equals(BleActions.ACTION_CONNECT_STATE_CHANGE)) {
                // A missing state extra defaults to STATE_SCAN_FINISHED, which clears
                // mIsConnecting.
                int conncetState = intent.getIntExtra(BleActions.CONNECT_STATE, BleState.STATE_SCAN_FINISHED);
                String msg = "";
                // Scan states and disconnect clear mIsConnecting; STATE_CHANNEL_OPENED sets
                // mIsConnected. The connecting, connected and discovery states change only msg.
                switch (conncetState) {
                    case BleState.STATE_SCANING_DEVICE:
                        mIsConnecting = true;
                        msg += " Scanning";
                        break;
                    case BleState.STATE_SCAN_FINISHED:
                        mIsConnecting = false;
                        msg += " Scan finish";
                        break;
                    case BleState.STATE_SCAN_TIME_OUT:
                        mIsConnecting = false;
                        msg += " Scan timeout";
                        break;
                    case BleState.STATE_DISCONNECT_DEVICE:
                        mIsConnecting = false;
                        mIsConnected = false;
                        msg += " Disconnect";
                        break;
                    case BleState.STATE_CONNECTING_DEVICE:
                        msg += " Connecting";
                        break;
                    case BleState.STATE_CONNECTED_DEVICE:
                        msg += " Connected";
                        break;
                    case BleState.STATE_DISCOVER_SERVICE:
                        msg += " Discover services";
                        break;
                    case BleState.STATE_CHANNEL_OPENED:
                        mIsConnecting = false;
                        mIsConnected = true;
                        msg += " Open channel";
                        break;
                }
                invalidateOptionsMenu();
            } else if (action.equals(BleActions.ACTION_READ_DEVICE_INFO)) {
                // The first device-info reply counts as a successful connection: the spinner
                // closes and the main screen opens, in place of the one beneath.
                txtconnectdis.setText("Connected");
                // dismiss on a dialog that is not showing does nothing, so later device-info
                // broadcasts can reach this line safely.
                mProgressDialog.dismiss();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Runs again for each device-info broadcast, one per info type. With CLEAR_TOP, a
                // MainActivity already in the task is reused, and the activities above it are
                // cleared.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                int infoType = intent.getIntExtra(BleActions.DEVICE_INFO_TYPE, 0);
                String data = intent.getStringExtra(BleActions.DEVICE_INFO);
                String type = "";
                // Only the firmware revision is persisted, under "bandversion". apply() writes
                // asynchronously, so a later read may briefly see the old value.
                switch (infoType) {
                    case DeviceInfo.DEVICE_MANUFACTURER_NAME:
                        type += "MANUFACTURER";
                        break;
                    case DeviceInfo.DEVICE_MODEL_NUMBER:
                        type += "MODEL";
                        break;
                    case DeviceInfo.DEVICE_FIRMWARE_REVISION:
                        type += "FIRMWARE REVISION";
                        editor.putString("bandversion", data);
                        editor.apply();
                        break;
                    case DeviceInfo.DEVICE_HARDWARE_REVISION:
                        type += "HARDWARE REVISION";
                        break;
                }
            } else if (action.equals(BleActions.ACTION_STEP_DATA)) {
                // The step list is read from the extra; no further steps use it in this screen.
                List datas = (List) intent.getSerializableExtra(BleActions.STEP_DATA);
            } else if (action.equals(BleActions.ACTION_RT_STEP_DATA)) {
                // real-time step updates are ignored here
            } else if (action.equals(BleActions.ACTION_SLEEP_DATA)) {
                List datas = (List) intent.getSerializableExtra(BleActions.SLEEP_DATA);
            } else if (action.equals(BleActions.ACTION_WARM_SETTING)) {
                // Type 6 is labelled Clock and type 1 Sedentarily notice; any other type leaves
                // typeStr empty.
                int type = intent.getIntExtra(BleActions.SET_TYPE, 0);
                //0--success 1--fail
                int result = intent.getIntExtra(BleActions.SET_RESULT, 1);
                String typeStr = "";
                String resultStr = "";
                if (type == 6) {
                    typeStr += "Clock";
                    // The toast depends only on type 6; the result code is not checked before it
                    // is shown.
                    Toast.makeText(getApplicationContext(), "Alarm Set successfully", Toast.LENGTH_SHORT).show();
                }
                else if (type == 1) typeStr += "Sedentarily notice";
                if (result == 0) resultStr += "SUCCESS";
                else resultStr += "FAIL";
            }
            else if (action.equals(BleActions.ACTION_BAT_DATA_AVAILABLE) ) {

                // Defaults to -1 when the extra is absent; that value is still logged and
                // converted if a location is present.
                Integer percent =  intent.getIntExtra(BleActions.EXTRA_VALUE, -1);
                String location =  intent.getStringExtra(BleActions.EXTRA_LOCATION);
                // Without a location, the broadcast is ignored.
                if (location != null) {
                    Log.d("devctrl", (String.format("new battery level = %d%%", percent)));
                    Integer MIN_VOLTAGE = 3;
                    Integer BAT_NBR_OF_CELLS = 1;
                    Double FULL_VOLTAGE_DELTA = 1.2;
                    // "main" doubles the cell count. Example: percent 50 with location "main"
                    // gives 2 × (0.5 × 1.2 + 3) = 7.2, formatted as "50% -> 7.20V"; any other
                    // location gives 3.60V.
                    if (location.equals("main")) {
                        BAT_NBR_OF_CELLS = 2;
                    }
                    Double voltage = BAT_NBR_OF_CELLS
                            * (percent / 100.0 * FULL_VOLTAGE_DELTA + MIN_VOLTAGE);
                    String voltageValStr = String.format("%d%% -> %02.02fV", percent, voltage);
                }
            }

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Fills apiText in the order the web service call reads it, then starts AsyncCallWS. Each
     * field's toString() needs the profile fields already loaded by onCreate.
     */
    public void callFirstRegister() {
        apiText[0] = name.toString();
        String sdob = dob.toString();

        // A dob with no "-" gives a one-element array whose first item is the whole string, so the
        // length test below still works.
        String[] check = sdob.split("-");

        // A two-character first segment means dd-MM-yyyy: it is parsed and written as yyyy-MM-dd.
        // A four-character first segment, as in yyyy-MM-dd, is copied unchanged in the else
        // branch.
        if (check[0].length() == 2) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date dat = null;
            try {
                dat = dateFormat.parse(sdob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            String dt = dateFormat1.format(dat);
            apiText[1] = dt;
        } else {
            apiText[1] = String.valueOf(dob);
        }

        apiText[2] = gender.toString();
        apiText[3] = email.toString();
        apiText[4] = height.toString();
        apiText[5] = weight.toString();
        apiText[6] = step.toString();
        apiText[7] = sleepg.toString();
        apiText[8] = calg.toString();
        apiText[9] = distance.toString();
        apiText[10] = "05/05/2017";
        apiText[11] = model; // devicemodel
        // The address from the intent, which is null when the scan screen was not the caller.
        apiText[12] = adress;
        apiText[13] = "";
        // Absent preferences are sent as empty strings.
        apiText[14] = prefrences.getString("clientcode", "").toString();
        apiText[15] = prefrences.getString("LifeStyle", "").toString();
        apiText[16] = prefrences.getString("Scale", "").toString();

        // execute() moves the network call off the main thread; onCreate continues at once, before
        // any reply arrives.
        AsyncCallWS task = new AsyncCallWS();
        // Call execute
        task.execute();
    }


    /**
     * Takes no parameters and works on the activity's fields. The background thread writes the
     * user id to the profile table and the member date to preferences, and it never touches views.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {


            String put = WebServiceRegister.invokeRegisterProfile(apiText, "RegisterProfile");
            // The reply is compared with the exact literal "Error occured". Any other reply is
            // split on ';' and must have at least two fields, such as an id followed by a date in
            // MM/dd/yyyy form.
            if (!put.equals("Error occured"))
            {
                String[] uidmb = put.split(";");
                // The first field of the reply is the profile's user id; the date goes to
                // preferences.
                putText = uidmb[0];
                // The profile row is matched by the email loaded in onCreate, so it must not
                // change between that load and this write.
                databaseHelperprofile.updateDataUserid(email, putText);
                String MemberSinse = uidmb[1];
                SimpleDateFormat dateformat0 = new SimpleDateFormat("mm/dd/yyyy");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date dat = null;
                try {
                    dat = dateFormat.parse(MemberSinse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Output uses the default locale's short month name, so a reply of month 03 turns
                // into a form such as "07 Mar" followed by the year.
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd MMM yyyy");
                String dt = dateFormat1.format(dat);
                editor.putString("MemberSince", dt);
                // commit() blocks, but only this background thread waits for it.
                editor.commit();
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * No result reaches the UI; success or failure is visible only in the database and
         * preferences.
         */
        @Override
        protected void onPostExecute(Void result) {

        }

    }

}
