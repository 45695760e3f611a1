/*
 * Runs a paced breathing measurement against a Bluetooth LE ECG device and then opens its report.
 * Broadcasts from the device layer feed `mBroadcastReceiver` and `parserData`: state packets set
 * `mIsReady`, and sample packets, once the five-second pre-count in `handler` has reached zero,
 * are appended raw to the `.ecg` file in `fos1` and pushed one by one through the native beat
 * detector and display mapper that `refreshUI` draws. A 60-second countdown and alternating
 * 6-second inhale and exhale timers pace the user, with `mStartCollectCountdown`, `mIsReady` and
 * `timerStatusbig` deciding whether samples are kept and whether a lost signal aborts. When the
 * long timer ends, `handler` message 0 runs the native HRV analysis on the file, stores the
 * results in default shared preferences, deletes older recordings and starts the report screen.
 */
package com.lorsavel.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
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

import ixtatec.YOGo.FontsOverride;
import ixtatec.YOGo.MainActivity;
import ixtatec.YOGo.OPSBreathingResultDBHelper;
import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.YOGo.VikBLELib.BleState;
import ixtatec.YOGo.WebService;
import ixtatec.tech.yogo.R;

import com.pridalor.mobile.newECG.EcgNative;
import com.example.bledemo.DateUtils;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * All measurement state lives in instance fields shared by the receiver, the two main-thread
 * handlers and the countdown timers, so those touch it from one thread. `AsyncCallWS` and
 * `LooperThread` work on other threads: the first writes only `apiText`, and the second writes
 * sample buffers to disk.
 */
@SuppressLint("SimpleDateFormat")
public class BreathingAct extends AppCompatActivity {

    public static final String DATE_HEART_ACTION = "date_heart_action";
    public static final String END_HEART_ACTION = "end_heart_action";
    public static final String NOTIFYBLUETOOTCH_ENDHEART_ACTION = "notifybluetootch_endheart_action";
    public static final String NOTIFYBLUETOOTCH_STARTHEART_ACTION = "notifybluetootch_startheart_action";
    public static final int START_TRAIN_COUNT_DOWN = 5;
    public static final String STATE_HEART_ACTION = "state_heart_action";
    public static final int[] ALL_TRAIN_DURATIONS = {150, 150, 150, 60};

    private static final String TAG = "A10-Ecg";
    private static final int REQUEST_ENABLE_BT = 10086;
    private static final int TransferSize = 20;
    private static final int SHOW_LOADING = 3;
    private static final int HIDE_LOADING = 4;
    private static final int UPDATE_DATA_ERROR = 5;
    /**
     * Six-slot output of the native analysis in `savedata_base`. Slot 5 goes to "Todayhrv", slot 0
     * to "Todaystress", slot 1 to "Todayfatigue", slot 2 to "Todaymindload" and slot 3 to
     * "Todayphysicalquality". It stays null until a recording has been analysed.
     */
    public static int[] HRV_des = null; // 自律神經系統分析
    private Dialog mDialog;
    private BleDeviceManager mBleDeviceManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Sample rate in samples per second, equal to `datasPerSec`. It is passed to `EcgMapping_init`
     * and is the step by which `forwardData` scrolls the wave.
     */
    private final int fs = 250;

    private TextView mState;

    private Button btnConnectDisconnect;//开始暂停结束记录
    /**
     * Shared by every instance. `getEcgDirPath` creates it on demand, and after an analysis
     * `savedata_base` deletes every entry in it except the file just analysed.
     */
    public static File mFileDir = new File(Environment.getExternalStorageDirectory(), "ecg");
    public int mHeartRate;

    public static float ecg_yscale = 1.2f;
    public static float ecg_xscale = 1.2f;

    /**
     * Holds `displayLength + 1` values that `EcgNative.Mapping` fills and `updateGraphic` reads.
     * `initEcgView` and `onDestroy` set it to null, and each user reallocates it as zeros.
     */
    private double[] displayDataBuff;
    /**
     * Ring buffer of `bufferSize + 1` samples. `forwardData` reads it at `getOffset` and wraps
     * after index `bufferSize - 1`.
     */
    public short[] ecgBuffer;
    public short[] tempBuf;
    public short[] hearrate;

    private EcgGraphicView ecgGraphic;
    public static int[] analyze = null;
    public static float hrv;

    NetworkInfo activeNetworkInfo;
    private EditText editTextMinute;
    TextView placefinger;
    TextView tviv;

    private ImageView imageViewStartStop;
    private ImageView imageViewReset;
    public File imagePath;
    String apiText;
    String[] getTextFromApi;
    private OPSBreathingResultDBHelper opsBreathingResultDBHelper;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;

    View startimageview;

    /**
     * Background thread whose looper handles the buffer-saving messages. It is started in
     * `onCreate` and quit in `onDestroy`.
     */
    public LooperThread savedThread;
    public short[] savedBufA;
    public short[] savedBufB;
    /**
     * Assigned on `savedThread` itself once its looper is prepared, so it is null until that
     * thread has run.
     */
    public Handler mLoopHandler;

    private File file;
    //文件写入流
    private FileOutputStream fos1;

    public TextView tv;

    private int[] imageArray = {R.drawable.dyk1, R.drawable.dyk2};
    private int[] arr = {0, 1, 2, 3, 4, 5, 6};
    private int[] arr1 = {6, 5, 4, 3, 2, 1};
    private String[] textviewarray = {"Measuring...\n Try to keep still and quiet",
            "Finalizing...\n You are almost done"};

    private final float adcMax = 256;

    private final int DEAULT_ALGO_SIZE = 500;

    private final short datasPerSec = 250;

    /**
     * 500 * 2 = 1000 points on screen, which is four seconds at 250 samples per second.
     */
    private int displayLength = DEAULT_ALGO_SIZE * 2;
    /**
     * 3750 samples, fifteen seconds at 250 per second.
     */
    private final int bufferSize = 3750;    //一部分波形数据
    /**
     * One second of samples. This is how many entries `saveEcgData` writes from buffer A or B each
     * time.
     */
    private final int savedBufferLen = datasPerSec;
    public short winOffset;
    public int storedOffset;
    public int getOffset;                // get data from ecg_buffer[]
    public int dispOffset;
    public boolean firstLoad = true;

    /**
     * Checked on signal loss. When it is set, `savedata_base` analyses `mSavedFileName` and the
     * flag is cleared, so that analysis runs once.
     */
    public boolean savedData = false;    //为true时，可以保存数据
    public String mSavedFileName = "";//保存ECG文件名
    public String mSavedFilePath = "";

    // save ecg
    public int savedOffsetA;
    public int savedOffsetB;
    public boolean abFlag = false;
    public boolean firstSave = true;

    public byte[] dataBuffer = new byte[TransferSize];
    public short icount = 0;
    public Runnable saveDataTask;
    public Runnable startCapture;
    private String mUsername = "User";

    /**
     * Seconds left before collection starts. Packets are recorded and drawn, and a lost signal
     * aborts the run, only once this has reached 0. The start button resets it to 5.
     */
    private int mStartCollectCountdown = 5;//开始采集倒计时

    TextView mRemoteRssiVal;
    TextView tvfirstcount;
    TextView tvinex;
    TextView textView115;
    TextView textView59;
    TextView textView61;
    TextView textView93;
    ProgressBar progressbaropen;


    Typeface face;

    //for heart rate Count down

    private TextView textViewTime;
    private TextView textViewTimebig;
    String timesubbig;

    private Anticlockwise timer;
    /**
     * Set to 6000 by `setTimerValues`. The inhale and exhale timers use their own literal 6000.
     */
    private long timeCountInMilliSeconds = 60 * 1000;
    /**
     * Length of the whole measurement, which `startCountDownTimerbig` counts down.
     * `setTimerValuesbig` sets it to 60 seconds.
     */
    private long timeCountInMilliSecondsbig = 60 * 1000;


    private enum TimerStatusbig {
        STARTED,
        STOPPED
    }

    /**
     * Guards every call to the stop methods, because `countDownTimerbig` and `countDownTimer` are
     * null until `startStopbig` and `startStop` have created them.
     */
    private TimerStatusbig timerStatusbig = TimerStatusbig.STOPPED;


    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;


    /**
     * Incremented at the start of each inhale phase and set back to -1 when a phase ends.
     */
    long i = -1;
    private DecoView progressBarCircle;
    private CountDownTimer countDownTimer;
    private CountDownTimer countDownTimerup;
    private CountDownTimer countDownTimerbig;

    DecoView progressBarCirclebig;

    protected final int COLOR_EDGE = Color.parseColor("#22000000");
    protected final int COLOR_BACK = Color.parseColor("#22888888");
    protected final int COLOR_NEUTRAL = Color.parseColor("#FF999999");

    private final int[] mRotateAngle = {0, 180, 180, 0, 270};
    private final int[] mTotalAngle = {360, 360, 320, 260, 360};

    protected final int COLOR_STEP = Color.parseColor("#1f84eb");
    protected final int COLOR_DISTANCE = Color.parseColor("#1f84eb");
    protected final int COLOR_CALORIES = Color.parseColor("#1f84eb");

    private String mProgress;
    private String mProgress2;
    private int mSeries1Index;
    private int mSeries2Index;

    long timerup = 0;
    int delay = 5000;
    int period = 1000;
    int count = 0;

    /**
     * Main-thread handler for the two screen events. Message 1 steps the pre-collection countdown
     * once per second, and message 0, sent by the long timer's `onFinish`, ends the measurement
     * and analyses it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clears the wave and cancels the pacing timers before the analysis, because the
                // analysis finishes this activity.
                case 0:
                    Log.w(TAG, "handler case 0");
                    initEcgView();

                    if (timerStatusbig == TimerStatusbig.STARTED) {
                        progressBarCirclebig.executeReset();
                        progressBarCircle.executeReset();

                        stopCountDownTimerbig();
                        stopCountDownTimer();
                    }

                    // Only the bare file name is kept here, while `savedata_base` below gets the
                    // full path. `FileOutputStream` does not buffer, so every byte written so far
                    // is already in the file when the native analysis reads it, even though the
                    // stream is closed afterwards.
                    mSavedFileName = file.getName();

                    savedata_base(file.getPath());
                    try {
                        if (fos1 != null) {
                            fos1.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                // A click sets 5 and sends this message at once, so the label shows 4s, 3s, 2s and
                // 1s a second apart. At 0, about four seconds after the click, the run either
                // starts or is abandoned, depending on `mIsReady`.
                case 1:

                    mStartCollectCountdown--;
                    if (mStartCollectCountdown > 0) {
                        tvfirstcount.setText(mStartCollectCountdown + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // The device must have reported good skin contact (signal state 1) by now.
                        // Otherwise the stream request is withdrawn and nothing is recorded.
                        if (mIsReady) {
                            progressBarCirclebig.executeReset();
                            progressBarCircle.executeReset();
                            startStopbig();
                            startStop();

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.str_ecg_signal_interrupted, 500).show();

                            if (timerStatusbig == TimerStatusbig.STARTED) {
                                progressBarCirclebig.executeReset();
                                progressBarCircle.executeReset();
                                stopCountDownTimerbig();
                                stopCountDownTimer();
                            }
                            reqStopBreathe();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set by signal state 1 and cleared by state 0, whether the state comes as a broadcast extra
     * or as a 0x42 packet. `resetEcgTest` and `startHeartTest` also clear it.
     */
    private boolean mIsReady = false;

    private int start_train_count_down = 5;

    /**
     * One-element out-parameters of `EcgNative.ecg_hbs`, reused for every sample: `hr` receives a
     * new heart rate and `out` receives the second output.
     */
    private byte[] hr = new byte[1];
    private short[] out = new short[1];

    /**
     * Registered in `onCreate` for the three device actions. `onReceive` runs on the main thread,
     * so it can touch views and timers directly.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("A10-Data", "onReceive action:" + action);
            // Packets shorter than two bytes are dropped here and again in `parserData`, since
            // byte 0 is the type and at least one more byte is needed.
            if (action.equals("com.cb.ble.ACTION_ECG_DATA")) {
                byte[] data = intent.getByteArrayExtra("ecgData");
                if (data == null || data.length < 2) {
                    return;
                }
                Log.i("test", "BroadcastReceiver data:" + byte2HexString(data));
                Log.i("A10-Data", " type:" + data[0]);
                parserData(data);
            } else if (action.equals("com.cb.ble.ACTION_ECG_SIGNAL")) {
                int state = intent.getIntExtra("ecgSignal", 0);
                switch (state) {
                    case 0:
                        mIsReady = false;

                        if (mStartCollectCountdown == 0) {
                            Toast.makeText(getApplicationContext(), R.string.str_ecg_signal_interrupted, 1000).show();
                            if (timerStatusbig == TimerStatusbig.STARTED) {
                                progressBarCirclebig.executeReset();
                                progressBarCircle.executeReset();
                                stopCountDownTimerbig();
                                stopCountDownTimer();
                            }
                            reqStopBreathe();
                        }
                        try {
                            if (savedData) {
                                savedata_base(mSavedFileName);

                                savedData = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        mIsReady = true;
                        break;
                    default:
                        break;

                }
            } else if (action.equals("com.cb.ble.ACTION_CONNECT_STATE_CHANGE")) {
                int state = intent.getIntExtra("connectState", BleState.STATE_DISCONNECT_DEVICE);
                if (state == BleState.STATE_DISCONNECT_DEVICE) {

                } else if (state == BleState.STATE_SCAN_TIME_OUT) {
                    Toast.makeText(getApplicationContext(), R.string.str_not_found_device, 1000).show();
                    BleDeviceManager.getInstance(getApplicationContext()).connectDevice(mAddress);
                } else if (state == BleState.STATE_CONNECTED_DEVICE){
                    updateState();
                    btnConnectDisconnect.performClick();
                }

            }
        }
    };

    /**
     * Parser data
     */
    private void parserData(byte[] txValue) {

        // Byte 0 is the packet type. A 0x42 packet carries the signal state in byte 1. A 0x43
        // packet carries one sample per byte from index 1 up to the next-to-last byte. For
        // example, a 22-byte packet gives 20 samples, indices 1 to 20.
        if (txValue == null || txValue.length < 2) {
            return;
        }
        byte type = txValue[0];
        switch (type) {
            case 0x42://state
                Log.w(TAG, "42");
                byte state = txValue[1];
                switch (state) {
                    case 0:
                        mIsReady = false;

                        if (mStartCollectCountdown == 0) {
                            Toast.makeText(getApplicationContext(), R.string.str_ecg_signal_interrupted, 500).show();
                            if (timerStatusbig == TimerStatusbig.STARTED) {
                                progressBarCirclebig.executeReset();
                                progressBarCircle.executeReset();
                                stopCountDownTimerbig();
                                stopCountDownTimer();
                            }
                            reqStopBreathe();
                        }
                        try {
                            if (savedData) {
                                savedata_base(mSavedFileName);
                                savedData = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        mIsReady = true;
                        break;
                    default:
                        break;

                }
                break;
            case 0x43:
                Log.w(TAG, "43 BT_ACK_HEART_DATA");
                if (mIsReady) {
                    if (mStartCollectCountdown == 0) {//开始采集心率
                        if (fos1 != null) {
                            try {
                                // The raw sample bytes, one per sample and without the type and
                                // trailing bytes, are what the native analysis later reads from
                                // this file.
                                fos1.write(txValue, 1, txValue.length - 2);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // `refreshUI` touches views, so the per-sample loop is posted to the main
                        // thread. It captures `txValue` and runs after this method returns.
                        runOnUiThread(new Runnable() {
                            short ecgVal = 0;

                            @Override
                            public void run() {
                                for (int i = 1; i < txValue.length - 1; i++) {
                                    // Each byte is taken as unsigned, 0 to 255. The beat detector
                                    // gets it shifted left by 3, while the mapper gets the
                                    // unshifted value. For example, 0x80 gives 128, and the
                                    // detector sees 1024.
                                    ecgVal = (short) (txValue[i] & 0xff);
                                    // A return of 1 means `hr[0]` holds a new rate, read unsigned
                                    // as 0 to 255. Otherwise the previous rate is kept.
                                    if (EcgNative.ecg_hbs(hr, (short) (ecgVal << 3), out) == 1) {
                                        mHeartRate = hr[0] & 0xff;
                                    }

                                    Log.d("aaa", "mHeartRate =" + mHeartRate);
                                    // A return of 1 means `displayDataBuff` has been updated, so
                                    // the wave is redrawn once per such update rather than once
                                    // per sample.
                                    if (EcgNative.Mapping(mHeartRate, ecgVal, displayDataBuff) == 1) {
                                        Log.d("aaa", "now refreshUI");
                                        refreshUI();
                                    }

                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Second main-thread handler. `UPDATE_DATA_ERROR` shows the `String` in `msg.obj`, and message
     * 1 redraws the wave.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATA_ERROR:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, 500).show();
                    break;
                case 1:
                    // draw wave
                    refreshUI();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Nulling the display buffer makes `updateGraphic` reallocate it as zeros, which draws a flat
     * line at y = 192.
     */
    private void initEcgView() {
        storedOffset = 0;
        getOffset = 0;
        displayDataBuff = null;
        updateGraphic();
        ecgGraphic.postInvalidate();
    }


    /**
     * Builds two uppercase hex digits per byte and pads single digits with a leading zero. For
     * example, {0x0A, 0xFF} gives "0AFF".
     */
    @SuppressLint("DefaultLocale")
    public String byte2HexString(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1) {
                hs += ('0' + stmp);
            } else {
                hs += stmp;
            }
        }
        return hs.toUpperCase();
    }

    static {
        // Both native libraries are loaded once per process, before any `EcgNative` call. A
        // failure is only logged, so a missing library shows up later as an error at the first
        // native call.
        try {
            System.loadLibrary("ecgalgo");
        } catch (Exception e) {
            Log.e(TAG, "loadLibrary error E=" + e.getMessage());
        } catch (Throwable err) {
            Log.e(TAG, "loadLibrary err" + err.getMessage());
        }
        try {
            System.loadLibrary("_ecg_new");
        } catch (Exception e) {
            Log.e(TAG, "loadLibrary error E=" + e.getMessage());
        } catch (Throwable err) {
            Log.e(TAG, "loadLibrary err" + err.getMessage());
        }
    }

    /**
     * Read from default preferences in `onCreate`. `vcc` is the client code that `AsyncCallWS`
     * sends to the web service.
     */
    String address = "", named;
    String vcc;
    ImageView ivback;


    /**
     * Sets up fonts, preferences, the result table refresh, Bluetooth, the receiver, the recording
     * file, the saving thread, the start button and both progress rings. Bluetooth-dependent setup
     * runs only when the device has Bluetooth LE and an adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathing_new);
        try {
            prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefrences.edit();
            address = prefrences.getString("menblack", "");
            named = prefrences.getString("menwhite", "");
            vcc = prefrences.getString("clientcode", "").toString();
            face = Typeface.createFromAsset(getAssets(),
                    "fonts/Roboto-Regular.ttf");

            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");

            textView115 = (TextView) findViewById(R.id.textView115);
            textView115.setTypeface(face);
            textView59 = (TextView) findViewById(R.id.textView59);
            textView59.setTypeface(face);
            textView61 = (TextView) findViewById(R.id.textView61);
            textView61.setTypeface(face);
            textView93 = (TextView) findViewById(R.id.textView93);
            textView93.setTypeface(face);

            progressbaropen = (ProgressBar) findViewById(R.id.progressbaropen);

            opsBreathingResultDBHelper = new OPSBreathingResultDBHelper(this);


            // With a connected network, the breathing result ranges are fetched in the background
            // and replace the local table.
            if (isNetworkAvailable()) {


                AsyncCallWS task = new AsyncCallWS();
                //Call execute
                task.execute();
            }

            Handler handler12 = new Handler();
            handler12.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2000);


            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
                // 检查设备上是否支持蓝牙
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());


                    //注册广播
                    IntentFilter filter = new IntentFilter("com.cb.ble.ACTION_ECG_DATA");
                    filter.addAction("com.cb.ble.ACTION_ECG_SIGNAL");
                    filter.addAction("com.cb.ble.ACTION_CONNECT_STATE_CHANGE");
                    // Registered only in this branch, and `onDestroy` unregisters it only when
                    // `mBleDeviceManager` is set, which happens in this same branch, so the two
                    // stay paired.
                    registerReceiver(mBroadcastReceiver, filter);

                    final Intent intent = getIntent();
                    mAddress = intent.getStringExtra("address");

                    // One recording file per screen, named after the current time in milliseconds.
                    // It is opened for writing now and cut back to empty on each start.
                    try {
                        file = new File(getEcgDirPath(),
                                System.currentTimeMillis() + ".ecg");
                        fos1 = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ecgGraphic = (EcgGraphicView) findViewById(R.id.ecg_graphic_View1);
                    btnConnectDisconnect = (Button) findViewById(R.id.btn_pau);
                    tv = (TextView) findViewById(R.id.tv_rate_value);
                    tv.setTypeface(face);

                    tvfirstcount = (TextView) findViewById(R.id.tvfirstcount);
                    tvfirstcount.setTypeface(face);
                    tvinex = (TextView) findViewById(R.id.tvinex);
                    tvinex.setTypeface(face);

                    // Started here so that `mLoopHandler` exists before any saving message is
                    // sent.
                    savedThread = new LooperThread("SaveHandle");
                    savedThread.start();

                    // A click starts a run only when the device manager reports the device ready.
                    // It resets both native algorithms for the 1000-point display at 250 samples
                    // per second before any sample arrives, restarts the pre-count, empties the
                    // file and asks the device to stream.
                    btnConnectDisconnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//点击开始采集心率按钮
                            if (isBoundDeviceEmpty()) {
                                Toast.makeText(getApplicationContext(), R.string.binding_phone_null, 500).show();
                            } else if (BleDeviceManager.getInstance(getApplicationContext()).isDeviceReady()) {
                                int GrapVal = 50;
                                EcgNative.EcgIni(GrapVal);
                                EcgNative.EcgMapping_init(displayLength, fs);
                                Log.w(TAG, "btnConnectDisconnect OnClickListener");
                                mStartCollectCountdown = 5;
                                tvfirstcount.setText(mStartCollectCountdown + "s");
                                handler.sendEmptyMessageDelayed(1, 0);
                                // a new attempt records from the start of the file, without the samples of an aborted one
                                if (fos1 != null) {
                                    try {
                                        // Truncating through the channel also moves the stream
                                        // position back to zero, so the next write starts at the
                                        // beginning of the file instead of leaving a gap.
                                        fos1.getChannel().truncate(0);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                reqStartBreathe();
                            }
                        }
                    });

                    mState = (TextView) findViewById(R.id.tv_state);
                    mState.setTypeface(face);

                    progressBarCircle = (DecoView) findViewById(R.id.progressBarCircle);

                    progressBarCirclebig = (DecoView) findViewById(R.id.progressBarCirclebig);

                    // Each ring is cleared and then gets a full grey background track plus a
                    // hidden data series that starts at 0. The data series index is kept for the
                    // animations.
                    progressBarCirclebig.executeReset();
                    progressBarCirclebig.deleteAll();

                    progressBarCircle.executeReset();
                    progressBarCircle.deleteAll();

                    // Create background track
                    SeriesItem seriesBack1Item = new SeriesItem.Builder(COLOR_BACK)
                            .setRange(0, 100, 100)
                            .setLineWidth(10f)
                            .build();

                    progressBarCirclebig.addSeries(seriesBack1Item);

                    // Create data series track
                    SeriesItem series1Item = new SeriesItem.Builder(COLOR_NEUTRAL)
                            .setRange(0, 100, 0)
                            .setInitialVisibility(false)
                            .setLineWidth(10f)
                            .setCapRounded(true)
                            .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, COLOR_EDGE, 0.3f))
                            .setShowPointWhenEmpty(true)
                            .build();

                    // `mSeries1Index` animates the 60-second ring, and `mSeries2Index` animates
                    // the 6-second inhale and exhale ring.
                    mSeries1Index = progressBarCirclebig.addSeries(series1Item);

                    // Create background track
                    SeriesItem seriesBack2Item = new SeriesItem.Builder(COLOR_BACK)
                            .setRange(0, 100, 100)
                            .setLineWidth(10f)
                            .build();

                    progressBarCircle.addSeries(seriesBack2Item);

                    SeriesItem series2Item = new SeriesItem.Builder(COLOR_NEUTRAL)
                            .setRange(0, 100, 0)
                            .setInitialVisibility(false)
                            .setLineWidth(10f)
                            .setCapRounded(true)
                            .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, COLOR_EDGE, 0.3f))
                            .setShowPointWhenEmpty(true)
                            .build();

                    mSeries2Index = progressBarCircle.addSeries(series2Item);


                    // Progress bar small text view
                    textViewTime = (TextView) findViewById(R.id.textViewTime);
                    textViewTime.setTypeface(face);

                    textViewTimebig = (TextView) findViewById(R.id.textViewTimebig);
                    textViewTimebig.setTypeface(face);


                    // The back icon finishes this screen before starting the main activity, so
                    // this screen is not kept underneath it.
                    ivback = (ImageView) findViewById(R.id.ivshare);
                    ivback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            finish();
                            startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Reports no missing binding, so the device manager's ready state alone decides what
     * `updateState` and the start button do.
     */
    private boolean isBoundDeviceEmpty() {
        return false;
    }

    /**
     * In every branch the state label ends up hidden. `resetEcgTest` then clears `mIsReady` and
     * re-enables the start button.
     */
    private void updateState() {
        if (isBoundDeviceEmpty()) {
            btnConnectDisconnect.setEnabled(true);
            mState.setVisibility(View.GONE);
            mState.setText(R.string.str_havnot_bound_device);
        } else if (!BleDeviceManager.getInstance(getApplicationContext()).isDeviceReady()) {
            mState.setVisibility(View.GONE);
            mState.setText(R.string.str_device_disconnet);
        } else {
            btnConnectDisconnect.setEnabled(true);
            mState.setVisibility(View.GONE);
        }
        resetEcgTest();
    }

    /**
     * Creates only the last directory level when it is missing, then returns the path used for new
     * recordings.
     */
    public String getEcgDirPath() {
        if (!mFileDir.exists()) {
            mFileDir.mkdir();
        }
        return mFileDir.toString();
    }

    /**
     * Big-endian split, high byte first. For example, 0x1234 gives {0x12, 0x34}: with i = 0 the
     * shift is 8, and with i = 1 it is 0.
     */
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    /**
     * Low 16 bits first, then the upper half by arithmetic shift. For example, 0x00012345 gives
     * {0x2345, 0x0001}, and -1 gives {-1, -1}.
     */
    public static short[] IntToShort(int i) {
        short[] a = {(short) (i & 0xffff), (short) (i >> 16)};
        return a;
    }

    /**
     * 将2个字节byte数组转换为short
     *
     * @return short
     */
    public static short byte2Short(byte[] b, int offset) {
        // Big-endian: `b[offset]` is the high byte, so {0x12, 0x34} at offset 0 gives 0x1234.
        // `offset + 1` must be inside the array.
        return (short) (((b[offset] & 0xff) << 8) | b[offset + 1] & 0xff);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Quits the saving thread first and drops the large buffers. It unregisters the receiver only
     * when `onCreate` got far enough to register it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedThread != null) {
            savedThread.exit();
            savedThread = null;
        }

        // the measurement ends with the screen: its timers and pending messages would analyse and open the report
        if (countDownTimerbig != null) {
            countDownTimerbig.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Drops any pending countdown step (message 1) or finish (message 0), so neither runs
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        displayDataBuff = null;
        ecgBuffer = null;
        tempBuf = null;
        // views and receiver are set up only on a device with Bluetooth LE and an adapter
        if (ecgGraphic != null) {
            ecgGraphic.x = null;
            ecgGraphic.y = null;
        }

        savedBufB = null;
        savedBufA = null;
        if (mBleDeviceManager != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.w(TAG, "onDestroy() mHeartRate =" + mHeartRate);
    }


    /**
     * Lets the screen sleep again and asks the device to stop heart data. The next `onResume`
     * acquires a new wake lock.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        releaseWakeLock();
        reqStopHeartTest();
    }

    /**
     * Recreates any buffer that `onDestroy` or `initEcgView` released, resets the shown heart rate
     * and redraws a flat wave. When Bluetooth is off, it asks the user to turn it on through the
     * system request with `REQUEST_ENABLE_BT`.
     */
    @Override
    public void onResume() {
        super.onResume();
        acquireWakeLock();

        mHeartRate = 0;

        if (displayDataBuff == null) {
            displayDataBuff = new double[displayLength + 1];
        }
        savedBufA = null;
        savedBufB = null;
        if (ecgBuffer == null) {
            ecgBuffer = new short[bufferSize + 1];
        }
        if (tempBuf == null) {
            tempBuf = new short[DEAULT_ALGO_SIZE + 1];
        }
        if (hearrate == null) {
            hearrate = new short[2];
        }
        initEcgView();
        updateState();

        super.onResume();

        if (!mBluetoothAdapter.isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("An Bluetooth connection is required.");
            builder.setCancelable(false);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            Intent enableBtIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent,
                                    REQUEST_ENABLE_BT);
                        }
                    });
            builder.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private String mAddress = "";


    /**
     * Plots point i at x = i and y = 192 - 8 * value, so larger values are drawn higher. For
     * example, a value of 10 gives y = 112. `ecgGraphic.x` and `ecgGraphic.y` need at least
     * `displayLength` slots.
     */
    private void updateGraphic() {

        if (displayDataBuff == null) {
            displayDataBuff = new double[displayLength + 1];
        }

        for (int i = 0; i < displayLength; i++) {
            if (displayDataBuff == null) {
                displayDataBuff = new double[displayLength + 1];
            }

            double y = displayDataBuff[i] * 8;

            ecgGraphic.y[i] = (float) (192 - y);

            ecgGraphic.x[i] = i;
        }

    }

    /**
     * Scrolls the window left by one second and fills the freed tail from the ring buffer. With
     * 1000 points and fs = 250, entries 250 to 999 move to 0 to 749 and 750 to 999 are refilled.
     * `getOffset` wraps from 3749 to 0.
     */
    public void forwardData() {
        if (displayDataBuff == null) {
            displayDataBuff = new double[displayLength + 1];
        }
        int i;
        for (i = fs; i < displayLength; i++) {
            displayDataBuff[i - fs] = displayDataBuff[i];
        }

        for (i = displayLength - fs; i < displayLength; i++) {
            displayDataBuff[i] = ecgBuffer[getOffset];
            if (getOffset >= (bufferSize - 1)) {
                getOffset = 0;
            } else {
                getOffset++;
            }
        }
    }



    /**
     * A rate of 0xff means none is available, and the label then keeps its last value.
     * `postInvalidate` only schedules the redraw.
     */
    public void refreshUI() {
        updateGraphic();


        if (mHeartRate != 0xff) {//0xff不显示
            String hr = Integer.toString(mHeartRate);
            tv.setText(hr);
        }

        ecgGraphic.postInvalidate();
    }


    /**
     * Opens `mSavedFileName` in append mode on every call, writes the string in the platform
     * default charset and closes the file again.
     */
    private void writeData(String data) {

        try {
            File dPath = new File(mSavedFileName);

            OutputStream fos = new FileOutputStream(dPath, true);
            DataOutputStream out = new DataOutputStream(fos);

            out.write(data.getBytes());
            out.close();
            fos.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends one value as two big-endian bytes through `writeShort`, reopening the file each
     * time.
     */
    private void writeData(short data) {

        try {
            File dPath = new File(mSavedFileName);

            OutputStream fos = new FileOutputStream(dPath, true);
            DataOutputStream out = new DataOutputStream(fos);

            out.writeShort(data);
            out.close();
            fos.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * `ab` picks buffer B when true and A when false, and 250 values are appended from it. Text
     * mode writes decimal values each followed by a comma, so 12 and -3 become "12,-3,". Binary
     * mode writes two bytes per value. The method is `synchronized`, so two saves never
     * interleave.
     */
    private synchronized void saveEcgData(boolean ab, boolean textMode) {
        short ecgVal;
        String text;

        if (ab) {
            Log.i(TAG, "save B");
        } else {
            Log.i(TAG, "save A");
        }

        short[] dataBuf = ab ? savedBufB : savedBufA;

        for (int i = 0; i < savedBufferLen; i++) {

            ecgVal = dataBuf[i];
            if (textMode) {
                text = Integer.toString(ecgVal);
                text += ",";
                writeData(text);
            } else {
                writeData(ecgVal);
            }
        }
    }


    /**
     * Analysis runs only when the path names an existing file. The native call fills `HRV_des` and
     * `analyze` and returns a value that is stored rounded to one decimal.
     */
    @SuppressLint("InflateParams")
    private void savedata_base(String savefile_path) {
        Log.i("A10-Ecg", "savedata_base() savefile_path = " + savefile_path);

        mSavedFilePath = savefile_path;

        ContentValues values = new ContentValues();
        String time = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");

        values.put("title", mUsername);
        values.put("Content_Url", savefile_path);
        values.put("created", time);
        values.put("modified", time);

        File file = new File(savefile_path);
        //分析ECG
        if (file.isFile()) {
            analyze = new int[6];
            HRV_des = new int[6];
            hrv = com.pridalor.mobile.utils.EcgNative.HRV_des(savefile_path, HRV_des, analyze);
            int hrvtext = HRV_des[5];
            int testtext = HRV_des[0];
            int getfatigue = HRV_des[1];
            int getbodynmind = HRV_des[2];
            int getphysicalquality = HRV_des[3];
            int getSympathaticval = HRV_des[4];
            String hrvstring = String.valueOf(hrvtext);
            String teststring = String.valueOf(testtext);
            String getfatiguestring = String.valueOf(getfatigue);
            String getbodynmindstring = String.valueOf(getbodynmind);
            String getphysicalqualitystring = String.valueOf(getphysicalquality);
            String getSympathaticstring = String.valueOf(getSympathaticval);
            prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefrences.edit();

            editor.putString("Todayhrv", hrvstring);
            editor.putString("Todaystress", teststring);
            editor.putString("Todayfatigue", getfatiguestring);
            editor.putString("Todaymindload", getbodynmindstring);
            editor.putString("Todayphysicalquality", getphysicalqualitystring);

            // Pinning the US symbols makes the decimal separator a dot, which `Float.parseFloat`
            // accepts. For example, 3.14159 is formatted as "3.1" and stored as 3.1f.
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            float fsmp = Float.parseFloat(df.format(hrv));
            editor.putFloat("Todaysympathatic", fsmp);

            // `commit` writes synchronously, so the values are saved before the report activity is
            // started below.
            editor.commit();

            Log.i("test", "heart test result:" + hrvtext);

            // The report reads the recording path from this static field rather than from the
            // intent.
            ReportAll_Activity.EcgDataFile = mSavedFilePath;

            // After finishing, every other recording is deleted and the analysed file is kept for
            // the report.
            BreathingAct.this.finish();
            for (File old : mFileDir.listFiles())
                if (!old.equals(file)) deleteRecursive(old);

            Intent intent = new Intent(getApplicationContext(), BreathReportNew.class);
            startActivity(intent);

        }

    }

    /**
     * Children are deleted before their directory, because a directory only deletes once it is
     * empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private void startHeartTest() {


        mIsReady = false;

        initEcgView();

        btnConnectDisconnect.setEnabled(false);
        BleDeviceManager.getInstance(this).requestHeartData(true);
    }


    /**
     * Splits whole seconds into zero-padded minutes and seconds. For example, 125 gives "02:05".
     * Minutes are not capped, so 6000 gives "100:00".
     */
    @SuppressLint("DefaultLocale")
    public String ShowTime(int time) {
        int minute = time / 60;
        int second = time % 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Shows 5, 4, 3, 2 and 1 a second apart on `tv`. On the next run, with the counter at 0, it
     * hides the label and starts training only if the device reports contact.
     */
    private void countdown() {

        start_train_count_down = START_TRAIN_COUNT_DOWN;
        tv.setVisibility(View.VISIBLE);
        tv.post(new Runnable() {
            @Override
            public void run() {
                if (start_train_count_down > 0) {
                    tv.setText("" + start_train_count_down--);
                    tv.postDelayed(this, 1000);
                } else {
                    tv.setVisibility(View.GONE);
                    if (mIsReady) {
                        isStartTrain = true;
                    } else {
                        mIsReady = false;
                        isStartTrain = false;
                        Toast.makeText(getApplicationContext(), R.string.not_touch_device, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    protected boolean isStartTrain;

    /**
     * Resets the screen state before asking the device to stop heart data.
     */
    private void stoptHeartTest() {

        resetEcgTest();

        reqStopHeartTest();

    }


    private void reqStopHeartTest() {
        BleDeviceManager.getInstance(getApplicationContext()).requestHeartData(false);
    }


    private void reqStartBreathe() {

        BleDeviceManager.getInstance(getApplicationContext()).requestBreatheData(true);
    }

    private void reqStopBreathe() {
        BleDeviceManager.getInstance(getApplicationContext()).requestBreatheData(false);
    }

    /**
     * Clears `mIsReady` and re-enables the start button whether or not the device is ready. It
     * changes the state text only when the device is not ready.
     */
    private void resetEcgTest() {
        Log.i(TAG, "resetEcgTest");
        mIsReady = false;
        if (!BleDeviceManager.getInstance(getApplicationContext()).isDeviceReady()) {
            btnConnectDisconnect.setEnabled(true);
            mState.setVisibility(View.GONE);
            mState.setText(R.string.str_device_disconnet);
        } else {
            btnConnectDisconnect.setEnabled(true);
        }
    }

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * A full wake lock, tagged with this class's name, keeps the screen and CPU on for the
     * measurement. It is created at most once per `onResume` and has no timeout, so `onPause` must
     * release it.
     */
    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
                    .getCanonicalName());
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Checks `isHeld` because releasing a lock that is not held throws. The lock is nulled so that
     * the next `acquireWakeLock` creates a fresh one.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        mWakeLock = null;
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs at the end of each inhale phase: it animates the small ring back to 0 over 6 seconds
     * and starts the exhale timer. Inhale and exhale then alternate in 12-second cycles, five of
     * them in the 60-second run, until the long timer ends.
     */
    private void reset() {
        addAnimationIE(progressBarCircle, mSeries2Index, 0f, 0, "", "", "Run %.1f Km", COLOR_STEP, false);
        stopCountDownTimer();
        startCountDownTimer();

    }

    private void resetbig() {
        stopCountDownTimerbig();
        startCountDownTimerbig();

    }


    /**
     * Pacing starts with an inhale phase.
     */
    private void startStop() {

        setTimerValues();
        setProgressBarValues();
        timerStatus = TimerStatus.STARTED;
        startCountDownTimerup();

    }

    /**
     * Animates the long ring to 100 over 60000 ms, matching the 60-second timer that is started
     * right after.
     */
    private void startStopbig() {
        // Send event to trigger animation
        addAnimation(progressBarCirclebig, mSeries1Index, 100, 0, "", "", "Run %.1f Km", COLOR_STEP, false);
        setTimerValuesbig();
        setProgressBarValuesbig();
        timerStatusbig = TimerStatusbig.STARTED;
        startCountDownTimerbig();

    }


    private void setTimerValues() {

        timeCountInMilliSeconds = (6 * 1000);

    }


    private void setTimerValuesbig() {

        timeCountInMilliSecondsbig = (60 * 1000);

    }

    private void setProgressBarValues() {


    }

    private void setProgressBarValuesbig() {


    }


    /**
     * Ticks as often as the timer allows, and each tick shows the two-digit seconds field. For
     * example, 59400 ms formats as "00:00:59" and shows "59s".
     */
    private void startCountDownTimerbig() {
        countDownTimerbig = new CountDownTimer(timeCountInMilliSecondsbig, 1) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                String ms = hmsTimeFormatter(millisUntilFinished);
                timesubbig = (ms.substring(6, 8));
                textViewTimebig.setText(timesubbig + "s");
            }

            @Override
            public void onFinish() {
                // Ending the run removes both rings, cancels both timers, announces the end,
                // queues the analysis as message 0 and stops the breathe stream.
                progressBarCirclebig.deleteAll();
                progressBarCircle.deleteAll();

                stopCountDownTimerbig();
                stopCountDownTimer();

                Intent intent = new Intent(NOTIFYBLUETOOTCH_ENDHEART_ACTION);
                sendBroadcast(intent);

                handler.sendEmptyMessage(0);
                reqStopBreathe();

            }
        }.start();
    }
    /**
     * Exhale phase. It shows the last seconds digit of the remaining time, counting down, so 4300
     * ms formats as "00:00:04" and shows "4s". It reuses `countDownTimer`, so `stopCountDownTimer`
     * cancels whichever phase is running.
     */
    private void startCountDownTimer() {

        countDownTimer = new CountDownTimer(6000, 1) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                String time = (hmsTimeFormatter(millisUntilFinished));
                // Index 7 is the last digit of the seconds field, which is enough because a phase
                // never exceeds 6 seconds.
                String times = (time.substring(7, 8));
                textViewTime.setText(times + "s");
                tvinex.setText("EXHALE");
            }

            @Override
            public void onFinish() {
                i = -1;
                startCountDownTimerup();
            }
        }.start();
    }


    /**
     * Inhale phase. It animates the small ring to 100 over 6 seconds and counts up instead of
     * down.
     */
    private void startCountDownTimerup() {
        addAnimationIE(progressBarCircle, mSeries2Index, 100, 0, "", "", "Run %.1f Km", COLOR_STEP, false);

        i = i + 1;

        countDownTimer = new CountDownTimer(6000, 1) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                int tk = 0;
                String ms = (hmsTimeFormatter(millisUntilFinished));
                String time = (ms.substring(7, 8));
                // The remaining-seconds digit d is shown as elapsed seconds, 6 - d. For example,
                // 4700 ms gives d = 4 and shows "2s".
                int timesecond = Integer.parseInt(time);
                if (timesecond== 5) {
                    tk = 1;
                }
                if (timesecond== 4) {
                    tk = 2;
                }
                if (timesecond == 3) {
                    tk = 3;
                }
                if (timesecond == 2) {
                    tk = 4;
                }
                if (timesecond == 1) {
                    tk = 5;
                }
                if (timesecond == 0) {
                    tk = 6;
                }
                textViewTime.setText(tk + "s");

                tvinex.setText("INHALE");
            }

            @Override
            public void onFinish() {
                // When the inhale phase ends, `reset` starts the exhale, and when the exhale ends
                // it starts the next inhale.
                timerup = 0;
                i = -1;
                reset();

            }
        }.start();

    }

    /**
     * Cancels the timer currently held in `countDownTimer`, either inhale or exhale. Callers check
     * `timerStatusbig` first because the field is null before the first phase.
     */
    private void stopCountDownTimer() {
        countDownTimer.cancel();
    }

    private void stopCountDownTimerbig() {
        countDownTimerbig.cancel();

    }


    /**
     * Formats as zero-padded HH:MM:SS, with minutes and seconds taken as remainders. For example,
     * 3725000 ms gives "01:02:05". The seconds field sits at indexes 6 to 7 while hours fit in two
     * digits.
     */
    private String hmsTimeFormatter(long milliSeconds) {


        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));

        return hms;
    }

    /**
     * Queues an event that moves `series` to `moveTo` after `delay` over 60 seconds, in `color`.
     * Its listener stores `format` in `mProgress` when the animation starts.
     */
    private void addAnimation(final DecoView arcView, final int series, final float moveTo, final int delay, final String imageView, final String imageId, final String format, final int color, final boolean restart) {
        DecoEvent.ExecuteEventListener listener = new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent decoEvent) {
                mProgress = format;
            }

            @Override
            public void onEventEnd(DecoEvent decoEvent) {
                if (restart) {
                }
            }
        };

        arcView.addEvent(new DecoEvent.Builder(moveTo)
                .setIndex(series)
                .setDelay(delay)
                .setDuration(60000)
                .setListener(listener)
                .setColor(color)
                .build());

    }

    /**
     * Same as `addAnimation`, but over 6 seconds to match one inhale or exhale phase, and it
     * stores `format` in `mProgress2`.
     */
    private void addAnimationIE(final DecoView arcView, final int series, final float moveTo, final int delay, final String imageView, final String imageId, final String format, final int color, final boolean restart) {
        DecoEvent.ExecuteEventListener listener = new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent decoEvent) {
                mProgress2 = format;
            }

            @Override
            public void onEventEnd(DecoEvent decoEvent) {
                if (restart) {
                }
            }
        };

        arcView.addEvent(new DecoEvent.Builder(moveTo)
                .setIndex(series)
                .setDelay(delay)
                .setDuration(6000)
                .setListener(listener)
                .setColor(color)
                .build());

    }

    /**
     * Returns true only when there is an active network and it is connected. A missing active
     * network returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final CharSequence[] items = {"Internet connection is required."};
            builder.setCancelable(false);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                }

            });
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
        }

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Fetches the breathing result ranges on a background thread and rewrites the local table on
     * the main thread.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {
            // The client code from preferences and the "OPSBreathingResult" name select the data
            // returned.
            apiText = WebService.invokeCoachTipsWS(vcc, "OPSBreathingResult");
            return null;
        }


        /**
         * The response holds records separated by '|' with fields separated by ';'. Each record
         * needs at least four fields: arr[0], two numbers rounded to int, and arr[3]. For example,
         * "A;10.4;20.6;x" inserts ("A", 10, 21, "x"). Empty records are skipped, and the table is
         * cleared first, so it holds only this response.
         */
        @Override
        protected void onPostExecute(Void result) {

            String str = apiText.toString();
            getTextFromApi = str.split("\\|");

            opsBreathingResultDBHelper.DeleteBreathingResultData();

            for (int d = 0; d < getTextFromApi.length; d++) {
                if (!getTextFromApi[d].equals("")) {
                    String[] arr = getTextFromApi[d].split(";");
                    for (int i = 0; i < 1; i++) {
                        if (!arr[i].equals("")) {
                            double fromrangedouble = Double.parseDouble(arr[1]);
                            double torangedouble = Double.parseDouble(arr[2]);
                            long roundfromrange = Math.round(fromrangedouble);
                            long roundtorange = Math.round(torangedouble);
                            int fromrange = (int) roundfromrange;
                            int torange = (int) roundtorange;

                            opsBreathingResultDBHelper.insertData(arr[0], fromrange, torange, arr[3]);

                        }
                    }

                }

            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }
    }

    /**
     * `run` blocks in `Looper.loop` until `exit` quits the looper. Message 0 saves buffer A and
     * message 1 saves buffer B, both in binary mode.
     */
    @SuppressLint("HandlerLeak")
    class LooperThread extends Thread {

        private Looper mLooper;

        public LooperThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // The no-argument `Handler` constructor binds to the current thread's looper, so
            // `prepare` must come before it.
            Looper.prepare();
            mLooper = Looper.myLooper();

            mLoopHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            saveEcgData(false, false);
                            break;
                        case 1:
                            saveEcgData(true, false);
                            break;
                        default:
                            break;
                    }
                }
            };
            Looper.loop();
        }

        /**
         * Does nothing until `run` has prepared the looper. Quitting lets `Looper.loop` return, so
         * the thread ends.
         */
        public void exit() {
            if (mLooper != null) {
                mLooper.quit();
                mLooper = null;
            }
        }

    }


}
