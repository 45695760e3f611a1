/*
 * Runs a one-minute ECG measurement from a Bluetooth band and turns the recording into stored
 * health scores. Band data arrives as broadcasts: the receiver passes touch-state changes and
 * sample packets to parserData. parserData appends raw samples to a timestamped .ecg file and
 * feeds them through native heart-rate and mapping routines into the buffer drawn by the graph
 * view. A click on the start image runs a five-second readiness countdown on the main handler,
 * then a 60-second timer with a matching arc animation. When the timer finishes, the native HRV
 * analysis runs on the file, its scores go to default shared preferences, older recordings are
 * deleted and the result screen opens.
 */
package com.lorsavel.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.FontsOverride;
import ixtatec.YOGo.OPSFinal;
import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.YOGo.VikBLELib.BleState;
import ixtatec.YOGo.WaterGlass;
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
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class EcgActivityWatch extends AppCompatActivity {

	private static final String TAG = "A10-Ecg";
	/**
	 * Request code passed to startActivityForResult when onResume asks the user to switch
	 * Bluetooth on.
	 */
	private static final int REQUEST_ENABLE_BT = 10086;
	private BluetoothAdapter mBluetoothAdapter;
	protected boolean isStartTrain;
	private BleDeviceManager mBleDeviceManager;
	
	/**
	 * Seconds per training stage. The array is public and is not read within this class.
	 */
	public static final int[] ALL_TRAIN_DURATIONS = {150,150,150,60};
	private TextView mState;

	private String mAddress = "";
	public TextView tv;
	private ProgressDialog mProgressDialog;
	/**
	 * Working counter for countdown(), reset there from START_TRAIN_COUNT_DOWN each time it runs.
	 */
	private int start_train_count_down = 5;
	private static final int UPDATE_DATA_ERROR = 5;
	public static final int START_TRAIN_COUNT_DOWN = 5;
	public static float hrv;
	public static float ecg_yscale = 1.2f;
	public static float ecg_xscale = 1.2f;
	
	public  static final String STATE_HEART_ACTION = "state_heart_action";
	public  static final String DATE_HEART_ACTION = "date_heart_action";
	public  static final String END_HEART_ACTION = "end_heart_action";
	
	public  static final String NOTIFYBLUETOOTCH_STARTHEART_ACTION = "notifybluetootch_startheart_action";
	public  static final String NOTIFYBLUETOOTCH_ENDHEART_ACTION = "notifybluetootch_endheart_action";
	
	/**
	 * Length of dataBuffer in bytes.
	 */
	private static final int TransferSize = 20; 
	private static final int SHOW_LOADING = 3;
	private static final int HIDE_LOADING = 4;
	
	static {
		// Throwable is caught as well because a missing native library raises
		// UnsatisfiedLinkError, which is not an Exception. Such a failure is only logged, so the
		// activity still loads and the error shows up later, at the first native call.
		try {
			System.loadLibrary("ecgalgo");
		} catch (Exception e) {
			Log.e(TAG, "loadLibrary error E=" + e.getMessage());
		} catch (Throwable e) {
			Log.e(TAG, "loadLibrary err" + e.getMessage());
		}
		try {
			System.loadLibrary("_ecg_new");
		} catch (Exception e) {
			Log.e(TAG, "loadLibrary error E=" + e.getMessage());
		} catch (Throwable e) {
			Log.e(TAG, "loadLibrary err" + e.getMessage());
		}
	}
	
	private EcgGraphicView ecgGraphic;	
	
	/**
	 * Arc colours in ARGB hex. COLOR_STEP has no alpha, so it is opaque.
	 */
	protected final int COLOR_EDGE = Color.parseColor("#22000000");
	protected final int COLOR_BACK = Color.parseColor("#22888888");
	protected final int COLOR_NEUTRAL = Color.parseColor("#FF999999");
	protected final int COLOR_STEP = Color.parseColor("#1f84eb");
	private int mSeries1Index;
	private String mProgress;
	Typeface face;
	/**
	 * Recording folder "ecg" under the external storage root, resolved once when the class loads.
	 * getEcgDirPath creates it on demand.
	 */
	public static File mFileDir = new File(Environment.getExternalStorageDirectory(), "ecg");
	
	private long timeCountInMilliSeconds = 60000;
	private long timeCountInMilliSecondsbig = 60000;
	/**
	 * STARTED only between startStopbig and the timer's onFinish. Callers check it before
	 * stopCountDownTimerbig, which needs a created timer.
	 */
	private TimerStatusbig timerStatusbig = TimerStatusbig.STOPPED;
	private enum TimerStatusbig {
		STARTED,
		STOPPED
	}
	
	int i = -1;
	private ImageView ivback;
	/**
	 * Formats a second count as minutes and seconds, e.g. 125 gives 125/60 = 2 and 125%60 = 5, so
	 * "02:05".
	 */
	@SuppressLint("DefaultLocale")
	public String ShowTime(int time) {
		int minute = time/60;
		int second = time%60; 
		return String.format("%02d:%02d", minute,second);
	}
	private Dialog mDialog;
	 TextView placefinger;
	 TextView mRemoteRssiVal;
	 View startimageview;
		public Handler mLoopHandler;
		private double[] displayDataBuff;
		public short[] ecgBuffer;
		
		/**
		 * Sample rate in samples per second. It is given to the native mapper together with
		 * displayLength.
		 */
		private final int fs = 250;
		public static int[] analyze = null;
		public static int[] HRV_des=null;
		
		public short[] hearrate;
		public short[] tempBuf;
		private final float adcMax = 256.0f;
		private final int DEAULT_ALGO_SIZE = 500;
		private final short datasPerSec = 250;//default DATAS_PER_SECOND
		/**
		 * Points drawn on the graph: 1000 samples at 250 per second is four seconds of trace.
		 */
		private int displayLength = 1000;
		/**
		 * Ring buffer length in samples: 3750 / 250 = 15 seconds. forwardData wraps getOffset at
		 * this size.
		 */
		private final int bufferSize = 3750;
		/**
		 * Samples written per saveEcgData call, one second at 250 samples per second.
		 */
		private final int savedBufferLen = 250;
		
		public short winOffset = 0;
		public int storedOffset = 0;
		/**
		 * Read position in ecgBuffer for forwardData. initEcgView sets it and storedOffset back to
		 * zero.
		 */
		public int getOffset = 0;
		public int dispOffset = 0;

		public LooperThread savedThread;
		public Runnable saveDataTask;
		public Runnable startCapture;
		/**
		 * Two alternating one-second buffers for the saver thread: message 0 writes A, message 1
		 * writes B. onResume clears both.
		 */
		public short[] savedBufA;
		public short[] savedBufB;
		public boolean firstLoad = true;
		public boolean savedData = false;
		public String mSavedFileName =""; 
		public String mSavedFilePath =""; 
		public int savedOffsetA = 0;
		public int savedOffsetB = 0;		
		public boolean abFlag = false;
		public boolean firstSave = true;
		public byte[] dataBuffer = new byte[TransferSize];
		public short icount = 0;
		private String mUsername = "User";
		TextView textView120;
		TextView textView91;
		TextView textView104;
		TextView textView130;
	
		/**
		 * Main-thread handler for the measurement flow. Message 1 is the once-a-second readiness
		 * countdown; message 0 is sent by the timer's onFinish to analyse the finished recording.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {			
			@Override  
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch(msg.what) {
				// Clears the graph, stops the arc timer if it still runs, then analyses the
				// recording. The stream is closed after savedata_base has read the file.
				case 0:
					Log.w(TAG, "handler case 0");
					initEcgView();					
					
					if(timerStatusbig == TimerStatusbig.STARTED) {
					progressBarCirclebig.executeReset();
					stopCountDownTimerbig();
					}	
			    
					mSavedFileName = file.getName();				
					savedata_base(file.getPath());
					 try {
						if (fos1 != null)
							fos1.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// Starting from 5, the countdown shows 4, 3, 2, 1 a second apart. On the fifth
					// message the counter reaches 0, which marks the collection phase in
					// parserData and the receiver.
					if (--mStartCollectCountdown > 0) {
						tv.setText(mStartCollectCountdown + "s");
						handler.sendEmptyMessageDelayed(1, 1000);
					} else {
						// A finger on the electrode at that moment starts the 60-second timer and
						// arc; without one the test is aborted with a toast.
						if (mIsReady) {
						progressBarCirclebig.executeReset();
						startStopbig();
						} else {
							Toast.makeText(EcgActivityWatch.this, R.string.str_ecg_signal_interrupted, 500).show();
							if(timerStatusbig == TimerStatusbig.STARTED) {
							progressBarCirclebig.executeReset();
							stopCountDownTimerbig();
							}	
							stoptHeartTest();
						}	
					}
					break;
				}
			}
		};

	public EcgActivityWatch() {
	}
	/**
	 * 5 during the readiness countdown and 0 afterwards. Samples are recorded only at 0, and a
	 * lost touch aborts the test only at 0.
	 */
	private int mStartCollectCountdown = 5;
	/**
	 * True while the band reports finger contact. Set by packet 0x42 or the ECG_SIGNAL broadcast,
	 * and cleared when a test starts or resets.
	 */
	private boolean mIsReady = false;
	public int mHeartRate;	
	/**
	 * One-element output arrays for EcgNative.ecg_hbs: hr receives a new heart rate when the call
	 * returns 1.
	 */
	private byte[] hr = new byte[1];
	private short[] out = new short[1];
	/**
	 * Dispatches one packet by its first byte: 0x42 carries the touch state, 0x43 carries samples.
	 * Any other type is ignored.
	 */
	private void parserData(byte[] txValue){
		
		switch (txValue[0]) {
		
		case 0x42:
			Log.w(TAG, "42");
			// second byte: 0 = no touch, 1 = touch
			switch (txValue[1]) {

			case 0:
				mIsReady = false;
				// Losing contact during the countdown only clears mIsReady; the handler decides at
				// countdown end. Once collecting, it aborts at once.
				if (mStartCollectCountdown == 0) {
					Toast.makeText(EcgActivityWatch.this, R.string.str_ecg_signal_interrupted, 500).show();
					if (timerStatusbig == TimerStatusbig.STARTED) {
						progressBarCirclebig.executeReset();
						stopCountDownTimerbig();
					}
					stoptHeartTest();
				}
				
				try {
					if(savedData){
						savedata_base(mSavedFileName);
						savedData=false;
					}
			           
			        } catch (Exception e) {
			            e.printStackTrace();
			       }
				break;
			case 1:
				mIsReady = true;
				break;
			}
			break;
		case 0x43:			
			Log.w(TAG, "43 BT_ACK_HEART_DATA");	
			// Samples count only with a finger on the electrode and after the countdown. Earlier
			// packets are neither saved nor drawn.
			if (mIsReady) {
				if (mStartCollectCountdown == 0) {
					
					{
						if (fos1!=null) {
							try {
								// Stores every byte except the first (packet type) and the last. A
								// 20-byte packet adds 18 bytes to the recording, the same range
								// the drawing loop below reads.
								fos1.write(txValue, 1, txValue.length-2);
							} catch (IOException e) {
								e.printStackTrace();
							} 
						} else {
							Toast.makeText(getApplicationContext(), "Can not write a file", Toast.LENGTH_LONG).show();
						}
						// Runs on the UI thread because refreshUI updates views. Each sample goes
						// first to the heart-rate detector, then to the display mapper.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								for (int j = 1; j < txValue.length-1; j++) {
									// Masking treats the byte as unsigned, so 0x80 becomes 128
									// rather than -128. The shift then gives 1024 for the
									// detector, while Mapping receives the unshifted 128.
									int posi = 0x00FF & txValue[j];
									short posi1 = (short)posi;
									posi1=(short)(posi1<<3);
									if(EcgNative.ecg_hbs(hr, posi1, out)==1)
									{
										mHeartRate = 0x00FF & hr[0];
									}		
									Log.d("aaa", "mHeartRate =" + mHeartRate);
									// Mapping writes into displayDataBuff and returns 1 when a
									// redraw is due. The graph is refreshed only on those samples.
									if (EcgNative.Mapping(mHeartRate, (short) posi, displayDataBuff)==1) {
										Log.d("aaa", "now refreshUI");
										refreshUI();
									}
								}
							}
						});
						
					}
					
				}
			}
			break;
		default:
			break;
		}
		
		
	}
	/**
	 * Registered in onCreate for three band actions. Sample data goes to parserData, and touch
	 * signals follow the same rules as packet 0x42.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();
			Log.i("A10-Data", "onReceive action:" + action);
			if (action.equals("com.cb.ble.ACTION_ECG_DATA")) {
				byte[] data = intent.getByteArrayExtra("ecgData");
				Log.i("test", "BroadcastReceiver data:" + byte2HexString(data));
				// Reads the type byte before parserData, so a broadcast without the "ecgData"
				// extra fails here.
				Log.i("A10-Data", " type:" + data[0]);	
				parserData(data);	
			}else if (action.equals("com.cb.ble.ACTION_ECG_SIGNAL")) {	
				// Touch state sent as an int instead of a packet. 0 and 1 are handled exactly like
				// the second byte of packet 0x42.
				int type = intent.getIntExtra("ecgSignal", 0);
				switch(type) {
				case 0:
					mIsReady = false;
					if (mStartCollectCountdown == 0) {
						Toast.makeText(EcgActivityWatch.this, R.string.str_ecg_signal_interrupted, 1000).show();
						if (timerStatusbig == TimerStatusbig.STARTED) {
							progressBarCirclebig.executeReset();
							stopCountDownTimerbig();
						}
						stoptHeartTest();
					}
					
					try {
						if(savedData){
							savedata_base(mSavedFileName);
							savedData=false;
						}
				           
				        } catch (Exception e) {
				            e.printStackTrace();
				       }
					break;
				case 1:
					mIsReady = true;
					break;
				}
				

			}else if (action.equals("com.cb.ble.ACTION_CONNECT_STATE_CHANGE")) {
				int type = intent.getIntExtra("connectState", BleState.STATE_DISCONNECT_DEVICE);
		
					// a scan timeout reconnects to the given address, a connection refreshes the state and restarts the test
					switch (type) {
					case BleState.STATE_CONNECTED_DEVICE:
						updateState();
						// The click goes through the start listener, so a fresh connection
						// restarts the countdown and the test when the device reports ready.
						btnConnectDisconnect.performClick();
						break;
					case BleState.STATE_SCAN_TIME_OUT:
						// Retries the connection to the address passed in the launching intent,
						// then warns if the manager still reports a disconnected profile.
						BleDeviceManager manager = BleDeviceManager.getInstance(getApplicationContext());
						manager.connectDevice(mAddress);
						if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
							Toast.makeText(getApplicationContext(), "Band not connected", Toast.LENGTH_SHORT).show();
						}
						break;
					}
			}
		}
	};
	private CountDownTimer countDownTimer;
	private CountDownTimer countDownTimerbig;
	private TextView textViewTime;
	private TextView textViewTimebig;
	private ImageView imageViewStartStop;
	private ImageView btnConnectDisconnect;
	private ImageView imageViewReset;
	private Anticlockwise timer;
	private EditText editTextMinute;
	/**
	 * Image and text pairs for a measuring and a finalizing stage. They are not read within this
	 * class.
	 */
	private int[] imageArray = {R.drawable.dyk1,R.drawable.dyk2};
	private String[] textviewarray = {"Measuring...\n Try to keep still and quiet", "Finalizing...\n You are almost done"};
	private DecoView progressBarCirclebig;
	private FileOutputStream fos1;
	private File file;
	/**
	 * Zeroes the read offsets and drops the display buffer, so updateGraphic allocates a
	 * zero-filled one and the graph shows a flat trace.
	 */
	private void initEcgView() {
		storedOffset = 0;
		getOffset = 0;
		displayDataBuff = null;
		updateGraphic();
		ecgGraphic.postInvalidate();
	}
	SharedPreferences prefrences;
	SharedPreferences.Editor editor;
	/**
	 * Hex dump for logging, two upper-case digits per byte, e.g. {0x0A, 0xFF} gives "0AFF". A null
	 * array throws IllegalArgumentException.
	 */
	@SuppressLint("DefaultLocale") 
	public String byte2HexString(byte[] b)   
	{  
	     if(b == null){  
	    	  throw new IllegalArgumentException("Argument b ( byte array ) is null! ");  
	     }  
	     String hs = "";  
	     String stmp = "";  
	     for (int n = 0; n < b.length; n++)   
	     {  
	      stmp = Integer.toHexString(b[n] & 0xff);  
	      hs = hs + ((stmp.length() == 1) ? "0" + stmp : stmp);  
	     }  
	     return hs.toUpperCase();  
	    
	}
	/**
	 * Builds the screen only when Bluetooth LE and an adapter exist; otherwise it finishes right
	 * away, leaving views, receiver and file unset.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.btmain_ego); 
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
textView120=(TextView)findViewById(R.id.textView120);
		textView120.setTypeface(face);	
		
		textView91=(TextView)findViewById(R.id.textView91);
		textView91.setTypeface(face);	
		
		textView130=(TextView)findViewById(R.id.textView130);
		textView130.setTypeface(face);
		ivback=(ImageView)findViewById(R.id.ivshare);
		ivback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),WaterGlass.class);
				finish();
				startActivity(intent);
						
			}
		});
		// Use this check to determine whether BLE is supported on the device.  Then you can selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		} else {

		// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager =
				(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();
			finish();
		}else{
		
		mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
		btnConnectDisconnect=(ImageView)findViewById(R.id.btn_pau);		
        
        // Runs before the click listener is attached further down, so nothing is started by this
        // call.
        btnConnectDisconnect.performClick();
    	IntentFilter filter = new IntentFilter("com.cb.ble.ACTION_ECG_DATA");
		filter.addAction("com.cb.ble.ACTION_ECG_SIGNAL");
		filter.addAction("com.cb.ble.ACTION_CONNECT_STATE_CHANGE");
		registerReceiver(mBroadcastReceiver, filter);
		
		// The band address used for reconnection after a scan timeout. It is null if the intent
		// has no "address" extra.
		mAddress = getIntent().getStringExtra("address");

		try {
        	// One recording file per activity instance, named by the current millisecond time. If
        	// it cannot be opened, fos1 stays null and parserData shows a toast for each packet.
        	file = new File( getEcgDirPath(), System.currentTimeMillis() + ".ecg" );      	
            fos1 = new FileOutputStream(file);  
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }  
          
        ecgGraphic = (EcgGraphicView) findViewById(R.id.ecg_graphic_View1);

        mState = (TextView) findViewById(R.id.tv_state);
        mState.setTypeface(face);
        textViewTimebig=(TextView)findViewById(R.id.textViewTimebig);
        textViewTimebig.setTypeface(face);
       
        tv = (TextView) findViewById(R.id.tv_rate_value);
        tv.setTypeface(face);
        
		// Starts the saver thread whose looper handles writes of the A/B sample buffers. onDestroy
		// quits it.
		savedThread = new LooperThread("SaveHandle");
		savedThread.start();		
		
		// Starts a test only when the manager reports the device ready. It resets the native
		// detector and the display mapper before each attempt.
		btnConnectDisconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {								
				if (isBoundDeviceEmpty()) {
					Toast.makeText(getApplicationContext(), "Band not connected", Toast.LENGTH_SHORT).show();
					
					return;
				}
				if(BleDeviceManager.getInstance(getApplicationContext()).isDeviceReady()){
				EcgNative.EcgIni(50);
				EcgNative.EcgMapping_init(displayLength, fs);
				Log.w(TAG, "btnConnectDisconnect OnClickListener");

				// Restarts the five-second countdown. The first message arrives one second later,
				// so the screen goes 5s, 4s, 3s, 2s, 1s.
				mStartCollectCountdown = 5;
				tv.setText(mStartCollectCountdown + "s");
				handler.sendEmptyMessageDelayed(1, 1000);
				startHeartTest();			
			}
			}
		});
		
		progressBarCirclebig    = (DecoView)findViewById(R.id.progressBarCirclebig);
		progressBarCirclebig.executeReset();
		progressBarCirclebig.deleteAll();
		
		// Grey full-range background track of the arc, drawn at 100 of 100.
		SeriesItem seriesBack1Item = new SeriesItem.Builder(COLOR_BACK)
        .setRange(0, 100, 100)
        .setLineWidth(10f)
        .build();
		 
		progressBarCirclebig.addSeries(seriesBack1Item);
		
// Progress series, hidden at 0 until startStopbig animates it to 100. Its index is kept for
// addAnimation.
SeriesItem series1Item = new SeriesItem.Builder(COLOR_NEUTRAL)
        .setRange(0, 100, 0)
        .setInitialVisibility(false)
        .setLineWidth(10f)
        .setCapRounded(true)
        .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, COLOR_EDGE, 0.3f))
        .setShowPointWhenEmpty(true)
        .build();


mSeries1Index = progressBarCirclebig.addSeries(series1Item);
		}
		}
    }
   /**
    * Sets the start button and status text for the current band state, then resets the test flags.
    */
   @SuppressWarnings({ "unused", "deprecation" })
private void updateState() {
        if (isBoundDeviceEmpty()) {
        	btnConnectDisconnect.setEnabled(true);        	
        	
        	mState.setVisibility(View.GONE);
            mState.setText(R.string.str_havnot_bound_device);
        } else {
        	if (!BleDeviceManager.getInstance(getApplicationContext()).isDeviceReady()) {
        	   mState.setVisibility(View.GONE);
               mState.setText(R.string.str_device_disconnet);
        	}else {
        		btnConnectDisconnect.setEnabled(true);
        		mState.setVisibility(View.GONE);
			}   
        }
        resetEcgTest();
    }
    
   
    /**
     * Always reports a bound device, so the "Band not connected" branches that test it are never
     * taken.
     */
    private boolean isBoundDeviceEmpty() {
		return false;
	}
    
    /**
     * Creates the ecg folder on first use with mkdir. The parent must already exist.
     */
    public String getEcgDirPath(){
		if(!mFileDir.exists()){
			mFileDir.mkdir();
		}
		return mFileDir.toString();
	}
    /**
     * Big-endian split, e.g. 0x1234 gives {0x12, 0x34}.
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
     * Splits an int low half first, e.g. 0x12345678 gives {0x5678, 0x1234}.
     */
    public static short[] IntToShort(int i)
	{
		short[] a = new short[2];
		a[0]=(short)(0xffff&i);
		a[1]=(short)(i>>16);
		return a;
	}
    /**
     * Reads two bytes big-endian from offset, the reverse of shortToByteArray. Needs offset+1
     * inside the array.
     */
    public static short byte2Short(byte[] b, int offset) {
		return (short)  ((b[offset] & 0xff)<<8 | (b[offset+1] & 0xff));  
	} 

	public void onStart() {
		super.onStart();	
	}
	
	/**
	 * Deletes children depth-first, because File.delete removes only empty directories.
	 */
	public void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}

	/**
	 * Stops the saver thread and drops the buffers. The receiver is unregistered only when
	 * onCreate reached registration, which is the case whenever mBleDeviceManager was set.
	 */
	public void onDestroy() {
        super.onDestroy();
        if(savedThread!=null)
        {
        	savedThread.exit();
        	savedThread = null;		
        }
		// the measurement ends with the screen: its timer and pending messages would draw into the arrays nulled below
		if (countDownTimerbig != null)
			countDownTimerbig.cancel();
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
		if (mBleDeviceManager != null)
			unregisterReceiver(mBroadcastReceiver);
		
		Log.w(TAG, "onDestroy() mHeartRate =" + mHeartRate);
	}
	
	/**
	 * Lets the screen sleep again and asks the band to stop sending heart data.
	 */
	public void onPause() {
		Log.d(TAG,"onPause");
		super.onPause();
		releaseWakeLock();
		reqStopHeartTest();
	}
	
	/**
	 * Reallocates any buffer that onDestroy or initEcgView left null, and resets the heart rate.
	 * If Bluetooth is off, it asks the user to enable it.
	 */
	public void onResume() {		
		super.onResume();
	
		acquireWakeLock();	
		
		mHeartRate = 0;
		
		// Sized displayLength+1 to leave room past the last drawn point.
		if(displayDataBuff==null)displayDataBuff = new double[displayLength+1];
		
		savedBufA = null;
        savedBufB = null;  
        
        if(ecgBuffer==null)ecgBuffer = new short[bufferSize+1];
        
        if(tempBuf==null)tempBuf = new short[DEAULT_ALGO_SIZE+1];
        
        if(hearrate==null)hearrate = new short[2];
        
		initEcgView();
		
		updateState();
		super.onResume();
		 
	    if (!mBluetoothAdapter.isEnabled()) {
	           final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage("An Bluetooth connection is required.");
	            builder.setCancelable(false);
	            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dialog, final int id) {
	                	dialog.cancel();
	                	final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	    		    }
	            });
	        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog, final int id) {
	            	dialog.cancel();
	            }
	        });
	        final AlertDialog alert11 = builder.create();
	        alert11.show();
	}
	}
	
	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);	
		
		return true;
	}
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Converts the display buffer to screen points. A sample of 10 is scaled by 8 and drawn at y =
	 * 192 - 80 = 112, and x is the sample index. ecgGraphic.x and y must hold at least
	 * displayLength entries.
	 */
	private void updateGraphic() {
		
		if(displayDataBuff==null)displayDataBuff = new double[displayLength+1];
			
	   for (int i = 0; i < displayLength; i++) {
		   
		   if(displayDataBuff==null)displayDataBuff = new double[displayLength+1];
		    double dd = displayDataBuff[i] * 8;
			
			ecgGraphic.y[i] = (float) (192 - dd);
			ecgGraphic.x[i] = i;
		}
}
	
	/**
	 * Scrolls the display by one second: the last 750 points move to the front, and 250 new ones
	 * are taken from the ecgBuffer ring.
	 */
	public void forwardData() {
		
		if(displayDataBuff==null)displayDataBuff = new double[displayLength+1];
		
		for (int i = datasPerSec; i < displayLength; i++) {
			
			displayDataBuff[i-datasPerSec] = displayDataBuff[i];
		}
		for (int j = (displayLength-(datasPerSec)); j < displayLength; j++) {
			
			displayDataBuff[j] = ecgBuffer[getOffset];
			// Wraps the read position, so after index 3749 reading continues at 0.
			if(getOffset>=bufferSize-1){
				getOffset = 0;
			}else{
				getOffset++;
			}
			
		}
		
	}

	/**
	 * Redraws the trace. A heart rate of 255 (0xFF) leaves the previous number on screen.
	 */
	public void refreshUI() {
		
		updateGraphic();
	
		// mHeartRate is masked to 0 to 255 in parserData, so this is the only value the display
		// skips.
		if (mHeartRate != 0xFF) {
			String hr = Integer.toString(mHeartRate);
			tv.setText(hr);
		}

		ecgGraphic.postInvalidate();
	}

///////////////////////saved ecg data/////////////////
	private void writeData(String data)
	{
		// Appends the text to mSavedFileName, opening and closing the file on each call. IO errors
		// are only printed.
		File dPath = new File(mSavedFileName);
		
		try {
            OutputStream fos = new FileOutputStream(dPath, true);
            DataOutputStream out = new DataOutputStream(fos);
            out.write(data.getBytes());
            out.close();
            fos.close();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Appends one sample as two big-endian bytes via DataOutputStream.writeShort.
	 */
	private void writeData(short data)
	{
		File dPath = new File(mSavedFileName);
		
		try {
            OutputStream fos = new FileOutputStream(dPath, true);
            DataOutputStream out = new DataOutputStream(fos);
            out.writeShort(data);
            out.close();
            fos.close();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Synchronized so that two saves on the saver thread never interleave writes. It writes all
	 * 250 samples of buffer B when ab is true, otherwise of A. Text mode writes "value," per
	 * sample instead.
	 */
	synchronized private void saveEcgData(boolean ab, boolean textMode) 
	{
		if (ab){Log.i(TAG,"save B");}
		else {Log.i(TAG,"save A");}
			
		short[] dataBuf;
		if (ab){ dataBuf = savedBufB; }
		else { dataBuf = savedBufA; }
					
		for(int i=0;i<savedBufferLen;i++)
		{			
			short ecgVal = dataBuf[i];
			
			if (textMode) {
				String text = Integer.toString(ecgVal);
				text += ",";
				writeData(text);
			} else {
				writeData(ecgVal);
			}
		}
				
	}

	 /**
	  * Records the path, then runs the analysis only if the path names an existing file. Otherwise
	  * the activity stays open with nothing saved.
	  */
	 @SuppressLint("InflateParams")
	private void savedata_base(String savefile_path)
		{
	    	Log.i(TAG, "savedata_base() savefile_path = " + savefile_path);
	    	
	    	mSavedFilePath = savefile_path;

			ContentValues values1 = new ContentValues();

			// These values are built but not passed on within this method.
			String time = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
	        values1.put("title", mUsername);
	        values1.put("Content_Url", savefile_path);
	        values1.put("created", time);
	        values1.put("modified", time);	        
	         File file=new File(savefile_path);
				if(file.isFile())
				{
					  analyze=new int[12];
					  HRV_des=new int[6];
					 // Fills HRV_des with six scores and analyze with twelve values, and returns
					 // the HRV value kept in the static field hrv.
					 hrv =  com.pridalor.mobile.utils.EcgNative.HRV_des(savefile_path,  HRV_des, analyze);
				  // HRV_des layout as read here: 5 heart rate, 0 stress, 1 fatigue, 2 mind load, 3
				  // physical quality, 4 heart age.
				  int hr=HRV_des[5];
			 int stress=HRV_des[0];
			  int fatigue=HRV_des[1];
			 int bodynmind=HRV_des[2];
			  int physicalquality=HRV_des[3];
			  int HeartAge=HRV_des[4];
		
		String hrvstring=String.valueOf(hr);
		String stressstring=String.valueOf(stress);
		String fatiguestring = String.valueOf(fatigue);
		String bodynmindstring = String.valueOf(bodynmind);
		String physicalqualitystring = String.valueOf(physicalquality);
		String HeartAgestring = String.valueOf(HeartAge);
		// Scores are stored as strings under the "Today…" keys. commit writes them synchronously,
		// so they are saved before the next screen opens.
		prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefrences.edit();
		editor.putString("Todayhrv",hrvstring);
		editor.putString("Todaystress",stressstring);
		editor.putString("Todayfatigue",fatiguestring);
		editor.putString("Todaymindload",bodynmindstring);
		editor.putString("Todayphysicalquality",physicalqualitystring);
		editor.putString("TodayHeartAge",HeartAgestring);
		
		editor.commit();
		Log.i("test", "heart test result:" + hr);
					ReportAll_Activity.EcgDataFile = mSavedFilePath;
					

					// finish only schedules the close, so the cleanup and navigation below still
					// run.
					finish();
					// Keeps only the file just analysed: every other entry in the ecg folder,
					// subfolders included, is deleted.
					for (File old : mFileDir.listFiles())
						if (!old.equals(file)) deleteRecursive(old);

					Intent intent = new Intent(EcgActivityWatch.this, OPSFinal.class);
					startActivity(intent);
				}
	     		 
	}
	
////////////////////////////////////		
	
	@SuppressWarnings("unused")
	private void startHeartTest(){
		// Clears the touch flag so that a fresh 0x42 or signal broadcast is needed, blanks the
		// graph and disables the button until resetEcgTest.
		mIsReady = false;
		initEcgView();
		btnConnectDisconnect.setEnabled(false);	
		// a new attempt records from the start of the file, without the samples of an aborted one
		if (fos1 != null) {
			try {
				fos1.getChannel().truncate(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Asks the band to start streaming; samples count only after the countdown.
		BleDeviceManager.getInstance(this).requestHeartData(true);
	}

	/**
	 * Shows 5 down to 1 a second apart on tv, then hides it and sets isStartTrain from the touch
	 * state, with a toast if no finger is present.
	 */
	@SuppressWarnings("unused")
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
	
	/**
	 * Resets the UI and flags first, then tells the band to stop.
	 */
	private void stoptHeartTest(){
		resetEcgTest();
		reqStopHeartTest();
	}
	
	private void reqStopHeartTest(){
		BleDeviceManager.getInstance(getApplicationContext()).requestHeartData(false);
		
	}
	
	/**
	 * Clears the touch flag and re-enables the start button whatever the band state. The text is
	 * set only when the band is not ready, and it stays hidden.
	 */
	private void resetEcgTest(){
		Log.i("A10-Ecg","resetEcgTest");
		mIsReady = false;
		if(!BleDeviceManager.getInstance(getApplicationContext()).isDeviceReady()){		
			btnConnectDisconnect.setEnabled(true);
			
			mState.setVisibility(View.GONE);
		    mState.setText(R.string.str_device_disconnet);
		}else{
			btnConnectDisconnect.setEnabled(true);
			
		}
	}
	
	
	private PowerManager.WakeLock mWakeLock = null;  	    
	
    /**
     * FULL_WAKE_LOCK keeps the screen on during a test. The null check stops a second lock being
     * taken while one is held.
     */
    private void acquireWakeLock()             
    {  	    
        if (mWakeLock == null)  
        {  	        
        	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);             
        	mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName()); 
    	    if (mWakeLock != null) 
    	    { 
    	    	mWakeLock.acquire(); 
    	    	
    	    } 
        }  
    }  
  
    /**
     * Releases only a held lock, then clears the field so the next onResume takes a new one.
     */
    private void releaseWakeLock()  
    {  
        if (mWakeLock != null && mWakeLock.isHeld()) 
        { 
        	mWakeLock.release(); 
        }  
        mWakeLock = null;  
    }
    public void onBackPressed() {
		super.onBackPressed();
	}
    
    /**
     * Second main-thread handler: message 5 shows its String obj as a toast, and message 1 redraws
     * the graph.
     */
    @SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATA_ERROR:
				Toast.makeText(EcgActivityWatch.this, (String)msg.obj, 500).show();
				break;
			
			case 1:
				refreshUI();
	        	break;
	        }
		}
	};
	
   
    /**
     * Restarts the 60-second timer from its full length. The old timer must exist, because it is
     * cancelled without a null check.
     */
    private void resetbig() {
		    stopCountDownTimerbig();
		    startCountDownTimerbig();
		   
		}     
   
    
    /**
     * Animates the arc to 100 over 60 seconds alongside a 60-second timer, so both end together.
     */
    private void startStopbig() {
    	
    	   addAnimation(progressBarCirclebig, mSeries1Index, 100f, 0, "", "", "Run %.1f Km", COLOR_STEP, false);
    	    setTimerValuesbig();
    	    setProgressBarValuesbig();
    	   
    	    timerStatusbig = TimerStatusbig.STARTED;        	   
            startCountDownTimerbig();
    	    	
    }
    
   
    
    private void setTimerValuesbig()
    {
    	
    	timeCountInMilliSecondsbig = 60 * 1000;
    	
    }
   
    /**
     * Ticks are requested every 1 ms, but CountDownTimer may deliver them less often. Each tick
     * shows the seconds left.
     */
    private void startCountDownTimerbig() {      
    	
		countDownTimerbig = new CountDownTimer(timeCountInMilliSecondsbig, 1) {

            @Override
            public void onTick(long millisUntilFinished) {
            	String times = hmsTimeFormatter(millisUntilFinished);
            	// Takes the seconds field of "HH:MM:SS", e.g. 59500 ms gives "00:00:59", then
            	// "59". A full minute reads "00" here, because it is "00:01:00".
            	String s=times.substring(6,8);
            	textViewTimebig.setText(s + "s");
            	
            }

            // Broadcasts the end action, queues the analysis on the main handler and stops the
            // band. Status is already STOPPED when message 0 runs, so that handler skips its timer
            // stop.
            @Override
            public void onFinish() {
            	timerStatusbig = TimerStatusbig.STOPPED;
            	
            	Intent intent = new Intent(NOTIFYBLUETOOTCH_ENDHEART_ACTION);
                sendBroadcast(intent);
                
                handler.sendEmptyMessage(0);
            	
            	stoptHeartTest();
            }
        }.start();
	}

	
	/**
	 * Needs countDownTimerbig to exist. Callers check timerStatusbig or follow
	 * startCountDownTimerbig.
	 */
	private void stopCountDownTimerbig() {
		countDownTimerbig.cancel();
	}

	
	private void setProgressBarValuesbig() {
    }
	
	/**
	 * Splits milliseconds into hours, minutes within the hour and seconds within the minute, e.g.
	 * 3725000 gives "01:02:05".
	 */
	private String hmsTimeFormatter(long milliSeconds) {

	    String hms = String.format("%02d:%02d:%02d",
	            TimeUnit.MILLISECONDS.toHours(milliSeconds),
	          
	            TimeUnit.MILLISECONDS.toMinutes(milliSeconds) -
	                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
	           
	            TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
	                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
	   return hms;
	}
	
	 

    /**
     * Queues a 60-second move of one arc series to moveTo. The listener only stores the format
     * string in mProgress when the event starts.
     */
    private void addAnimation(DecoView arcView, int series, float moveTo, int delay, String imageView, String imageId,String format, int color, boolean restart) {

      
    	DecoEvent.ExecuteEventListener listener = new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent event) {
            	
                mProgress = format;
                
            }

            @Override
            public void onEventEnd(DecoEvent event) {
                if (restart) {
                }
            }
        };
    	
        arcView.addEvent(new DecoEvent.Builder(moveTo)
                .setIndex(series)
                .setDelay(delay)
                .setDuration(1000 * 60)
                .setListener(listener)
                .setColor(color)
                .build());
    }
    
  
    
    
    /**
     * Background thread with its own looper that runs the sample-buffer saves away from the UI
     * thread.
     */
    class LooperThread extends Thread {
    	
    	private Looper mLooper;
    	
        public LooperThread(String name) {
        	super(name);
        }
    	
        public void run() {
        	
            Looper.prepare();
            
            mLooper = Looper.myLooper();
            // mLoopHandler is published only once run starts, so it stays null until the thread is
            // running. Message 0 saves buffer A and message 1 saves buffer B, both in binary.
            mLoopHandler = new Handler() {
            	
        		public void handleMessage(Message msg) {
        			
        			switch (msg.what) {
        			case 0:
        				saveEcgData(false, false);
        				break;
        			case 1:
        				saveEcgData(true, false);
        				break;
        			}
        		}
        	};
            
            Looper.loop();
        }

        /**
         * Quits the looper so run returns and the thread ends. Messages still pending are dropped.
         */
        public void exit() {
        	
        	if(mLooper != null) {
        		mLooper.quit();
                mLooper = null;
        	}
        } 
    }
    
    
}
