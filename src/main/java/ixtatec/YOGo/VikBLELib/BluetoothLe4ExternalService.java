/*
 * Runs an Android service that finds one BLE peripheral by address, connects to it, and turns its
 * GATT link into a queued command channel and a stream of notifications for two listeners.
 * Connecting goes through mHandler: a scan, or a direct CONNECT_DEVICE message, leads to
 * connectGatt. The GATT callback then discovers services, reads firmware and model info, and
 * writes one channel's client configuration descriptor at a time until the device is ready.
 * Packets given to writeDate are sent one at a time, and commands that expect a reply hold the
 * queue until a matching notification or a timeout arrives. A disconnect resets the flags and
 * drops both queues, and an optional 10-second timer retries the scan.
 */
package ixtatec.YOGo.VikBLELib;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothLe4ExternalService extends Service{
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.cb.ble.DEVICE_DOES_NOT_SUPPORT_UART";
	public final static String EXTRA_DATA = "com.cb.ble.EXTRA_DATA";
	private static final String TAG = "test";
	
	public static String mChanel4SerivcrUUID=BleConfig.HEART_SERVICE_UUID;
	public static String mChanel4TxCharUUID=BleConfig.HEART_TX_UUID;
	public static String mChanel4RxCharUUID=BleConfig.HEART_RX_UUID;
	
	/**
	 * Message codes handled by mHandler; they only need to be distinct from one another within
	 * this handler.
	 */
	private static final int DISCONNECT_DEVICE		= 0x2711;
	private static final int START_LE_SCAN			= 0x2712;
	private static final int STOP_LE_SCAN 			= 0x2713;
	private static final int CONNECT_DEVICE 		= 0x2714;
	private static final int SCAN_TIME_OUT          = 0x2715;
	private static final int DATE_WRITE_REQUEST     = 0x2716;
	private static final int DATE_WRITE_FINISHED     = 0x2717;
	private static final int DATE_RECEIVER_ACK     = 0x2718;
	private final static UUID Battery_Service_UUID = UUID.fromString(BleConfig.SETTING_SERVICE_UUID);
	private final static UUID Battery_Level_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	private final static UUID Client_Config_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Last instance created, set in onCreate and returned by the static getService; it is null
	 * until the service has been created once.
	 */
	private static BluetoothLe4ExternalService mService = null;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set only after every channel in mNeedEnableChannelList has had its descriptor write
	 * completed, and cleared again on disconnect; isDeviceReady reports it.
	 */
	private boolean isAllChanelReadEnabled = false;
	private boolean mServiceDiscovered = false;
	/**
	 * True when the firmware-revision read started at discovery was refused; the next
	 * onCharacteristicRead retries it.
	 */
	private boolean mFirmwareReadWaiting = false;
	/**
	 * Written only by onConnectionStateChange with the raw BluetoothProfile state, so the scan and
	 * reconnect checks see the link's latest reported state.
	 */
	public  int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
	private BluetoothGattCharacteristic mManufacturerNameCharacteristic;
	private BluetoothGattCharacteristic mModelNumberCharacteristic;
	private BluetoothGattCharacteristic mFirmwareRevisionCharacteristic;
	private BluetoothGattCharacteristic mHardwareRevisionCharacteristic;
	private BluetoothGattCharacteristic mBatteryNameCharacteristic;
	/**
	 * Characteristics pooled from every service except device info; enableOneChannelFromEnableList
	 * searches this list to find each channel to open.
	 */
	private List<BluetoothGattCharacteristic> mGattCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
	private boolean mScaning;
	private BleConnectLisener mBleConnectLinser = null;
	private BleTransportLisener mBleTransportLinser = null;
	/**
	 * Counts the 10-second ticks of mRunnable between reconnect attempts.
	 */
	private int mCheckRunCnt = 0;
	
	/**
	 * Reconnect timer. setAutoReconnect posts it first, and it then reposts itself every 10 s
	 * until removeCallbacks is called in setAutoReconnect or onDestroy.
	 */
	private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        	mCheckRunCnt++;
        	// The count reaches 19 on the 19th tick, about 190 s after the first post, and is then
        	// reset, so reconnect checks come once every 19 ticks.
        	if(mCheckRunCnt > 18)//180s
        	{
        		mCheckRunCnt = 0;
        		if(mIsAutoReconnect)
        		{
        			// Fetches the adapter again in case Bluetooth was unavailable when the service
        			// was created.
        			initialize();
        			
            		// A scan is queued only if auto reconnect is on, the link is down, no scan is
            		// running and a target address is still set. The disconnect callback empties
            		// the address of the current link, so this path is only taken while an address
            		// remains.
            		if(mConnectionState == BluetoothProfile.STATE_DISCONNECTED && !mScaning
            				&& mBluetoothDeviceAddress != null && !mBluetoothDeviceAddress.isEmpty())
            		{
            			mHandler.sendEmptyMessageDelayed(START_LE_SCAN, 200);
            		}
        		}
        	}
        	// The repost happens on every tick, whether or not a reconnect check fired.
        	mHandler.postDelayed(mRunnable, 10000);
        }
    };
    
    /**
     * Timeout for a command that waits for a device reply. If mCurrCmd is still awaited when it
     * runs, the entry is dropped and the queue moves on.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
        	{
        		// This loop only logs the awaited command codes and changes nothing.
        		Iterator<Integer> iter = mNeedRspDateList.iterator();
        		while(iter.hasNext()) {
        			int cmd = iter.next();
        			Log.i("A10-Check", "mCheckRunnable cmd:"+cmd);
        		}    
            }
        	
        	// A reply that arrived in time has already been removed by onCharacteristicChanged,
        	// and in that case this runnable does nothing.
        	if(mNeedRspDateList.contains(mCurrCmd))
        	{
        		// Clears the busy flag so that writeChannelFromReqList, reached through
        		// DATE_RECEIVER_ACK, can send the next queued packet.
        		isWriting = false;
        		mNeedRspDateList.remove(new Integer(mCurrCmd));
            	
            	if(mCurrCmd == BleConfig.BT_CMD_SLEEP_DATA_FINISH)
            	{
            		// For a step or sleep transfer that never signalled its end, the listener gets
            		// a two-byte packet made of the finish code followed by 0xff. It arrives in
            		// the same place as a real finish notification.
            		byte[] data={BleConfig.BT_CMD_SLEEP_DATA_FINISH,(byte) 0xff};
            		data[0] = (byte) mCurrCmd;
            		if(mBleTransportLinser != null)	
                		mBleTransportLinser.onReceiverData(data);
            	}
            	else if(mCurrCmd == BleConfig.BT_CMD_STEP_DATA_FINISH)
            	{
            		byte[] data={BleConfig.BT_CMD_STEP_DATA_FINISH,(byte) 0xff};
            		if(mBleTransportLinser != null)	
                		mBleTransportLinser.onReceiverData(data);
            	}
                // Resumes the write queue as if the device had answered.
                mHandler.sendEmptyMessage(DATE_RECEIVER_ACK);	
        	}
        	
        }
    };
    
	/**
	 * Every message is handled one at a time on the looper of the thread that constructed the
	 * service. This keeps scanning, connecting and the write queue in a single order.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() 
	{
		@Override
        public void handleMessage(Message msg) 
        {
			switch (msg.what) 
			{
				case DISCONNECT_DEVICE:
					disconnect();
					break;
				case START_LE_SCAN:					
					Log.i(TAG, "---START_LE_SCAN--- mScaning:"+mScaning);
					// The 30-second timeout is posted even when the scan is skipped below;
					// startScan removes any earlier one first, so only one is pending.
					mHandler.sendEmptyMessageDelayed(SCAN_TIME_OUT,30000);
					// A new scan starts only when none is running and the link is neither
					// connecting nor connected.
					if(mScaning)
					{
						Log.i(TAG, "START_LE_SCAN --> already scan ");	
					}
					else if(mConnectionState == BluetoothProfile.STATE_CONNECTING || mConnectionState == BluetoothProfile.STATE_CONNECTED)
					{
						Log.i(TAG, "START_LE_SCAN --> already found");
					}
					else
					{
						mScaning = true;
						// Each new scan starts with an empty device list, so getScanDeviceList
						// shows only the devices seen by the latest scan.
						mDeviceList.clear();
						mTime = System.currentTimeMillis();
						Log.i(TAG, "START_LE_SCAN --> already scan time:" + mTime);
						mBluetoothAdapter.startLeScan(mLeScanCallback);
						if(mBleConnectLinser != null)
							mBleConnectLinser.onConnectStateChange(BleState.STATE_SCANING_DEVICE);
					}
					break;
				case STOP_LE_SCAN:
					Log.i(TAG, "---STOP_LE_SCAN--- mScaning:"+mScaning);
					// The stop and the STATE_SCAN_FINISHED notice happen only if a scan is marked
					// running, so a duplicate stop does nothing.
					if(mScaning)
					{
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						if(mBleConnectLinser != null)
							mBleConnectLinser.onConnectStateChange(BleState.STATE_SCAN_FINISHED);
						mScaning = false;
					}
					break;
				case CONNECT_DEVICE:
					Log.i(TAG, "CONNECT_DEVICE ...");
					// The flag is cleared at once, so a STOP_LE_SCAN queued by stopScan after this
					// point finds nothing to stop.
					if(mScaning)
					{
						Log.i(TAG, "---CONNECT_DEVICE--mScaning ="+mScaning);
						stopScan();
						mScaning = false;
					}
					if(mBleConnectLinser != null)
						mBleConnectLinser.onConnectStateChange(BleState.STATE_CONNECTING_DEVICE);
					// Connects to whatever address is stored; connect returns false without acting
					// on a null or empty one.
					connect(mBluetoothDeviceAddress);
					break;
				case SCAN_TIME_OUT:
					Log.i(TAG, "---SCAN_TIME_OUT--- mScaning:"+mScaning);
					// Runs after 30 s of scanning without a match, through stopScan, which queues
					// STOP_LE_SCAN.
					stopScan();
					break;
				case DATE_WRITE_REQUEST:
					writeChannelFromReqList();
					break;
				case DATE_WRITE_FINISHED:
					onWriteChannelFinish();
					break;
				// A reply, or the timeout standing in for one, restarts the write queue in the
				// same way as a new request.
				case DATE_RECEIVER_ACK:
					writeChannelFromReqList();
					break;
			}
        }
	};
	
	/**
	 * Listeners are plain references replaced on each call; every use in this class checks for
	 * null first.
	 */
	public void registerBleConnectLinser(BleConnectLisener lisener)
	{
		mBleConnectLinser = lisener;
	}
	public void unregisterBleConnectLisener()
	{
		mBleConnectLinser = null;
	}
	
	public void registerBleTransportLinser(BleTransportLisener lisener)
	{
		mBleTransportLinser = lisener;
	}
	public void unregisterBleTransportLisener()
	{
		mBleTransportLinser = null;
	}
	
	public void registerBleLinser(BleConnectLisener connectLisener,BleTransportLisener transportLisener)
	{
		mBleConnectLinser = connectLisener;
		mBleTransportLinser = transportLisener;
	}
	public void unregisterBleLisener()
	{
		mBleConnectLinser = null;
		mBleTransportLinser = null;
	}
	
	/**
	 * Distinct devices reported by the current scan, in the order they were first seen.
	 */
	private List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>(); 
	/**
	 * Scan callback: it records each device and connects as soon as the target address is seen.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) 
		{
			final String address = device.getAddress();	
			// Duplicates are filtered by BluetoothDevice equality, so repeated advertisements from
			// one device add it once.
			if(!mDeviceList.contains(device))
				mDeviceList.add(device);
			Log.i(TAG, "mLeScanCallback--address="+address+",mBluetoothDeviceAddress ="+mBluetoothDeviceAddress);
			// The comparison ignores case. With no target address set, equalsIgnoreCase(null) is
			// false and scanning simply continues until the timeout.
			if(address.equalsIgnoreCase(mBluetoothDeviceAddress))
			{
				Log.i(TAG, "find bound Device:" + mBluetoothDeviceAddress);	
				long time = System.currentTimeMillis();
				Log.i(TAG, "++++++++ find bound Device, time:" + (time - mTime));
				mTime = time;					
				// STOP_LE_SCAN is queued before CONNECT_DEVICE, so the handler stops the scan and
				// reports STATE_SCAN_FINISHED before it starts connecting.
				stopScan();
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mHandler.sendEmptyMessage(CONNECT_DEVICE);							
			}					
		}
	};
	
	/**
	 * Returns the live list, which is cleared when the next scan starts and in onDestroy.
	 */
	public List<BluetoothDevice> getScanDeviceList()
	{
		return mDeviceList;
	}
	/**
	 * Any existing link is dropped first, and its handle let go so that its disconnect callback
	 * leaves the new address and handle alone. Without a non-empty address or with needScan false
	 * it connects right away, and connect rejects a null or empty address.
	 */
	public void connectWithScan(String deviceAddress ,boolean needScan)
	{
		Log.i(TAG, "connectWithScan address:"+ deviceAddress +",needScan ="+needScan);
		if(mConnectionState != BluetoothProfile.STATE_DISCONNECTED)
		{
			disconnect();
			mBluetoothGatt = null;
		}
		mBluetoothDeviceAddress = deviceAddress;
		// Example: connectWithScan("", true) skips the scan and queues CONNECT_DEVICE, which
		// connect then rejects because the address is empty.
		if(deviceAddress != null && !deviceAddress.isEmpty() && needScan)
		{
			startScan();
		}
		else
		{
			mHandler.sendEmptyMessage(CONNECT_DEVICE);	
		}	
	}
	/**
	 * Removing the pending timeout first gives the new scan its full 30 seconds, counted from the
	 * START_LE_SCAN handling.
	 */
	public void startScan()
	{
		mHandler.removeMessages(SCAN_TIME_OUT);
		mHandler.sendEmptyMessage(START_LE_SCAN);
	}
	/**
	 * Pending timeouts and queued stops are removed before one stop is queued, so several callers
	 * lead to a single stop.
	 */
	public void stopScan()
	{	
		Log.i(TAG, "Service stopScan");	
		mHandler.removeMessages(SCAN_TIME_OUT);
		mHandler.removeMessages(STOP_LE_SCAN);
		mHandler.sendEmptyMessage(STOP_LE_SCAN);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Published so that callers without a binding can reach the instance through the static
		// getService.
		mService = this;
		if (mBluetoothAdapter == null) 
		{
			initialize();
		}
		Log.i(TAG, "Service onCreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		boolean auto = false;
		// A null intent, or one without the extra, turns auto reconnect off.
		if(intent != null)
		{
			auto = intent.getBooleanExtra(BleConfig.DEVICE_AUTO_RECONNECT, false);
		}
		setAutoReconnect(auto);
	}

	/**
	 * Maps a device-info characteristic UUID, ignoring case, to its DeviceInfo type. Any other
	 * UUID, including battery level, gives -1, and onCharacteristicRead then neither forwards it
	 * nor uses it to advance the read chain.
	 */
	private int getBleInfoType(String uuid)
	{
		int type = -1;
		if(uuid.equalsIgnoreCase(BleConfig.DEVICE_MANUFACTURER_NAME_UUID))
			type = DeviceInfo.DEVICE_MANUFACTURER_NAME;
		else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_MODEL_NUMBER_UUID))
			type = DeviceInfo.DEVICE_MODEL_NUMBER;
		else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_FIRMWARE_REVISION_UUID))
			type = DeviceInfo.DEVICE_FIRMWARE_REVISION;
		else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_HARDWARE_REVISION_UUID))
			type = DeviceInfo.DEVICE_HARDWARE_REVISION;
		else
			Log.i("A10-Info", "getBleInfoType null");
		return type;
	}
	
	/**
	 * Looks up the battery level characteristic in the service whose UUID Battery_Service_UUID is
	 * built from, and asks for a read. The value comes back through onCharacteristicRead.
	 * disposeGattServices calls it once for each service other than device info.
	 */
	public void getbattery(final List<BluetoothGattService> gattServices) {
		final BluetoothGattService batteryService = mBluetoothGatt.getService(Battery_Service_UUID);
	    if (batteryService == null) {
	        Log.d("test", "Battery service not found!");
	    } else {
	        final BluetoothGattCharacteristic batteryLevel = batteryService
	            .getCharacteristic(Battery_Level_UUID);
	        if (batteryLevel == null) {
	            Log.d("test", "Battery level not found!");
	        } else {
	        	// The outcome of the read is reported by the return value, which is logged below;
	        	// the value itself arrives later in onCharacteristicRead.
	        	mBluetoothGatt.readCharacteristic(batteryLevel);
	        	boolean readStarted = mBluetoothGatt.readCharacteristic(batteryLevel);
	        	Log.v("test","batteryLevel = " + readStarted);
	        }
	    }
	}

	/**
	 * Blocks the calling thread for sleep milliseconds. Thread.sleep is static, so the caller
	 * sleeps and not t1.
	 */
	private void threadSleep(long sleep)
	{
		Thread t1 = new Thread();
		t1.start();
		try
		{
			t1.sleep(sleep);
		}
		catch (InterruptedException e)
		{	
			e.printStackTrace();
		}		
		synchronized (t1) 
		{
			t1.interrupt();
		}
	}
	
	/**
	 * Sorts discovered characteristics. Those of the device-info service are cached in fields by
	 * UUID for the read* methods, and those of every other service are pooled for channel
	 * enabling.
	 */
	private void disposeGattServices(final List<BluetoothGattService> gattServices)
	{
		if(gattServices == null)
		{
			Log.w(TAG, "disposeGattServices == null");
			return;
		}
		
		// Cleared first so that a repeated discovery does not add the same characteristics twice.
		mGattCharacteristics.clear();		
		// Stores the service count in BleConfig, where other code can read it.
		BleConfig.SEVICENUM = gattServices.size();
			
		for (BluetoothGattService gattService : gattServices) {
			
			String serviceUUID = gattService.getUuid().toString();
			// The UUID comparison ignores case, because UUID.toString produces lowercase text and
			// the configured constants may differ in case.
			if(serviceUUID.equalsIgnoreCase(BleConfig.DEVICE_INFO_UUID))
			{
				final List<BluetoothGattCharacteristic> gattCharacteristics = 
										gattService.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
				{
					String uuid = gattCharacteristic.getUuid().toString();	
					if(uuid.equalsIgnoreCase(BleConfig.DEVICE_MANUFACTURER_NAME_UUID))
						mManufacturerNameCharacteristic = gattCharacteristic;
					else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_MODEL_NUMBER_UUID))
						mModelNumberCharacteristic = gattCharacteristic;
					else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_FIRMWARE_REVISION_UUID))
						mFirmwareRevisionCharacteristic = gattCharacteristic;
					else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_HARDWARE_REVISION_UUID))
						mHardwareRevisionCharacteristic = gattCharacteristic;
					else if(uuid.equalsIgnoreCase("00002a19-0000-1000-8000-00805f9b34fb"))
						mBatteryNameCharacteristic = gattCharacteristic;
				}
				
			}
			else
			{				
				final List<BluetoothGattCharacteristic> gattCharacteristics = 
												gattService.getCharacteristics();
				mGattCharacteristics.addAll(gattCharacteristics);
				// Runs once per non-info service; each call issues battery reads again.
				getbattery(gattServices);
			}
		}
	}
	/**
	 * Dispatches on a DeviceInfo type; the value 4 selects the battery level characteristic cached
	 * during discovery.
	 */
	public void readDeviceInfo(int infoTpye)
	{
		switch(infoTpye)
		{
			case DeviceInfo.DEVICE_MANUFACTURER_NAME:
				readManufacturerName();
				break;
			case DeviceInfo.DEVICE_MODEL_NUMBER:
				readModelNumber();
				break;
			case DeviceInfo.DEVICE_FIRMWARE_REVISION:
				readFirmwareRevision();
				break;
			case DeviceInfo.DEVICE_HARDWARE_REVISION:
				readHardwareRevision();
			case 4:
				readBatteryName();
			default:
				break;
		}
	}
	
	/**
	 * Each read method returns false until discovery has cached its characteristic or when there
	 * is no link. Otherwise it returns whether the read was started, and the value arrives in
	 * onCharacteristicRead.
	 */
	public boolean readManufacturerName()
	{
		boolean result = false;
		if(mBluetoothAdapter != null && mBluetoothGatt != null && mManufacturerNameCharacteristic != null)
		{
			result = mBluetoothGatt.readCharacteristic(mManufacturerNameCharacteristic);
		}
		return result;
	}
	
	public boolean readBatteryName()
	{
		boolean result = false;
		if(mBluetoothAdapter != null && mBluetoothGatt != null && mBatteryNameCharacteristic != null)
		{
			result = mBluetoothGatt.readCharacteristic(mBatteryNameCharacteristic);
		}
		return result;
	}

	public boolean readModelNumber()
	{
		boolean result = false;
		if(mBluetoothAdapter != null && mBluetoothGatt != null && mModelNumberCharacteristic != null)
		{
			result = mBluetoothGatt.readCharacteristic(mModelNumberCharacteristic);
		}
		return result;
	}	
	
	/**
	 * The first step of the post-discovery chain, started from onServicesDiscovered and retried
	 * from onCharacteristicRead when it was refused.
	 */
	public boolean readFirmwareRevision()
	{
		boolean result = false;
		Log.i("A10-Info","readFirmwareRevision");
		if(mBluetoothAdapter != null && mBluetoothGatt != null && mFirmwareRevisionCharacteristic != null)
		{
			
			result = mBluetoothGatt.readCharacteristic(mFirmwareRevisionCharacteristic);
			Log.i("A10-Info","readFirmwareRevision "+result);
		}
		else
		{
			Log.i("A10-Info","readFirmwareRevision null");
		}
		return result;
	}
	
	public boolean readHardwareRevision()
	{
		boolean result = false;
		if(mBluetoothAdapter != null && mBluetoothGatt != null && mHardwareRevisionCharacteristic != null)
		{
			result = mBluetoothGatt.readCharacteristic(mHardwareRevisionCharacteristic);
		}
		return result;
	}
	
	/**
	 * Timestamp of the last connection stage, used only to log how long each stage took.
	 */
	private long mTime;
	/**
	 * GATT callback shared by every connection made through connect. It drives discovery, the info
	 * reads, channel enabling and the write queue.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) 
		{
			Log.i(TAG, "onConnectionStateChange status:"+status +" newState:"+newState);
			// Stored before anything else so that the handler and the reconnect timer see the new
			// state at once.
			mConnectionState = newState;
			Log.i(TAG, "onConnectionStateChange newState:"+newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) 
			{		
				if(mBleConnectLinser != null)
					mBleConnectLinser.onConnectStateChange(BleState.STATE_CONNECTED_DEVICE);
				
				Log.i(TAG, "Attempting to start service discovery");
				long time = System.currentTimeMillis();
				Log.i(TAG, "++++++++ onConnectionStateChange time:" + (time - mTime));
				mTime = time;
				// Holds the callback thread for 800 ms between the connected event and
				// discoverServices.
				threadSleep(800);
				Log.i(TAG, "++++++++ onConnectionStateChange sleep time:" + (System.currentTimeMillis() - time));
				// Uses the stored handle and not the gatt argument; connect set the two to the
				// same object.
				mBluetoothGatt.discoverServices();
				if(mBleConnectLinser != null)
					mBleConnectLinser.onConnectStateChange(BleState.STATE_DISCOVER_SERVICE);
				Log.i(TAG, "onConnectionStateChange : STATE_CONNECTED=" + BluetoothProfile.STATE_CONNECTED);
			} 
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) 
			{
				if(mBleConnectLinser != null)
					mBleConnectLinser.onConnectStateChange(BleState.STATE_DISCONNECT_DEVICE);
				Log.i(TAG, "Disconnected from GATT server.");
				
				if(status != BluetoothGatt.GATT_SUCCESS)
				{			
					Log.i(TAG, "++++++++ onConnectionStateChange auto disconnect time:" + (System.currentTimeMillis() - mTime));
				}
				
				// The flags and both queues are reset, so packets still pending or awaited from
				// the old link are dropped and not sent to a later connection.
				mServiceDiscovered = false;
				isAllChanelReadEnabled = false;
				isWriting = false;
				mNeedWriteDateList.clear();
				mNeedRspDateList.clear();
				Log.i(TAG, "onConnectionStateChange -> gatt.close because newState = STATE_DISCONNECTED:"+newState);
				// The handle is closed on every disconnect, so a new connection always needs a
				// fresh connectGatt through connect.
				gatt.close();
				// A link that connectWithScan has already replaced leaves the new handle and address
				// alone.
				if(gatt == mBluetoothGatt)
				{
					mBluetoothDeviceAddress = "";
					mBluetoothGatt = null;
				}
				
			}	

		}		
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i(TAG, "onServicesDiscovered : status =" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) 
			{
				long time = System.currentTimeMillis();
				Log.i(TAG, "++++++++ onServicesDiscovered time:" + (time - mTime));
				mTime = time;
				disposeGattServices(getSupportedGattServices());
				mServiceDiscovered = true;
				
				// Starts the read chain that ends in channel enabling. While the battery read started
				// above is pending the link refuses this read, and the next read answer starts it.
				mFirmwareReadWaiting = !readFirmwareRevision();
			} 
			else 
			{
				// On a failed discovery the link is dropped; the later disconnect callback does
				// the cleanup.
				Log.e(TAG, "onServicesDiscovered received: " + status);
				mServiceDiscovered = false;
				gatt.disconnect();
				if(mBleConnectLinser != null)
					mBleConnectLinser.onConnectError(ErrorCode.ERROR_CODE_DESCOVER_SERVICE_ERR);
			}
		}
		
		// Drives the post-discovery sequence: a firmware-revision read leads to a model-number
		// read, and a model-number read starts channel enabling. Reads of other characteristics
		// end the chain, but the first answer after a firmware read refused at discovery starts
		// that read.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic, int status) {
			
			Log.i("A10-Info", "onCharacteristicRead"+ new String(characteristic.getValue()));
			if (status == BluetoothGatt.GATT_SUCCESS) 
			{
				int type = getBleInfoType(characteristic.getUuid().toString());
				if(mBleTransportLinser != null)
				{
					Log.i("A10-Info", "onCharacteristicRead type:"+type);
					// Only the four device-info types reach the transport listener; battery and
					// other reads give -1 and are not forwarded.
					if(type >= 0)
					{
						final byte[] data = characteristic.getValue();
						mBleTransportLinser.onReceiverInfoData(type,data);	
					}
				}
				else
					Log.i("A10-Info", "onCharacteristicRead mBleInfoLisener == null");
				
				// Comparing against the mapped types makes the chain run firmware, then model
				// number, then channel enabling.
				if(type == getBleInfoType(BleConfig.DEVICE_FIRMWARE_REVISION_UUID))
				{
					readModelNumber();
				}
				else if(type == getBleInfoType(BleConfig.DEVICE_MODEL_NUMBER_UUID))
				{
					initNeedEnableChanelList();
					enableOneChannelFromEnableList();
				}
			}
			if(mFirmwareReadWaiting)
			{
				mFirmwareReadWaiting = false;
				readFirmwareRevision();
			}
			
		}
		// Forwards every notification or indication to the transport listener, then uses it as the
		// reply that releases an awaited command.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) 
		{
			Log.i(TAG, "onCharacteristicChanged:"+BleDeviceManager.byte2HexString(characteristic.getValue()));		
			final byte[] data = characteristic.getValue();		
			if (mBleTransportLinser != null) {
				mBleTransportLinser.onReceiverData(characteristic.getValue());
			}
			// The command code is the first byte, or the second when the first is BT_ACK_FLAG.
			// Example: a packet starting with BT_ACK_FLAG then BT_CMD_SET_TIME releases an awaited
			// BT_CMD_SET_TIME.
			byte cmd = data[0];
			if(cmd == BleConfig.BT_ACK_FLAG)
			{
				cmd = data[1];
			}
			// The byte is widened to int, so it matches an entry only when the awaited value
			// equals the byte's signed value.
			if(mNeedRspDateList.contains((int)cmd))
			{
				mNeedRspDateList.remove(new Integer(cmd));
				mHandler.sendEmptyMessage(DATE_RECEIVER_ACK);
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Every completed write, whatever its status, frees the queue for its next packet
			// through DATE_WRITE_FINISHED.
			mHandler.sendEmptyMessage(DATE_WRITE_FINISHED);
			Log.i(TAG, "onCharacteristicWrite:"+BleDeviceManager.byte2HexString(characteristic.getValue()));		
		}
				
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			super.onDescriptorWrite(gatt, descriptor, status);
			Log.i(TAG, "onDescriptorWrite uuid:"+descriptor.getUuid().toString());
			// Each finished descriptor write opens the next channel, so the six channels are
			// enabled strictly one after another. Once the list is empty the device is marked
			// ready.
			if(!isAllChannelOpened())
			{
				enableOneChannelFromEnableList();
			}
			else
			{
				isAllChanelReadEnabled = true;
				long time = System.currentTimeMillis();
				Log.i(TAG, "++++++++ open all Channel time:" + (time - mTime));	
				if(mBleConnectLinser != null)
				mBleConnectLinser.onConnectStateChange(BleState.STATE_CHANNEL_OPENED);
			}
		
		}
	};
	
	/**
	 * Binder for clients in the same process; getService hands them this running instance.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLe4ExternalService getService() {
			Log.i(TAG, "Service LocalBinder getService");
			return BluetoothLe4ExternalService.this;
		}
	}

	/**
	 * Returns the instance published in onCreate, or null if the service has never been created.
	 */
	public static BluetoothLe4ExternalService getService() {
		return mService;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service onBind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		mDeviceList.clear();
		// Stops the reconnect timer so that it cannot post work after the service is gone, then
		// closes the GATT handle.
		mHandler.removeCallbacks(mRunnable);
		Log.i(TAG, "onDestroy -> gatt.close");
		close();
		super.onDestroy();
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Gets the Bluetooth manager once and fetches the adapter again on each call. It returns false
	 * when the device has neither, and the scan, connect and read methods then do nothing or
	 * return false.
	 */
	@SuppressLint("NewApi") public boolean initialize() {
		
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		return true;
	}

	
	public boolean connect(final String address) 
	{
		Log.i(TAG, "connect address = "+address);
		// Rejects the call when there is no adapter, or the address is null or empty, without
		// touching the stored state.
		if (mBluetoothAdapter == null || address == null || address.isEmpty()) 
		{
			return false;
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		
		if (device == null) 
		{
			return false;
		}
		mBluetoothDeviceAddress = address;
		
		if(mBleConnectLinser != null)
			mBleConnectLinser.onConnectStateChange(BleState.STATE_CONNECTING_DEVICE);
		// Starts a direct connection (autoConnect false); the result arrives through
		// mGattCallback.onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	
	/**
	 * Only asks the link to drop; the state reset and gatt.close happen in the disconnect
	 * callback.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) 
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		Log.i(TAG, "service disconnect");
		mBluetoothGatt.disconnect();
	}

	
	/**
	 * Calls connect only when there is no adapter or no GATT handle, and returns false on every
	 * path.
	 */
	public boolean bound(String address) 
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null) 
		{
			connect(address);		
		}
		return false;
	}

	/**
	 * Returns null when no address is set, or it is empty after a disconnect.
	 */
	public BluetoothDevice getConnectedDevice() {
		return mBluetoothDeviceAddress == null || mBluetoothDeviceAddress.isEmpty() ? null : mBluetoothAdapter
				.getRemoteDevice(mBluetoothDeviceAddress);
	}

	/**
	 * Closes the handle at once without waiting for a disconnect callback, and sets the address to
	 * null rather than empty.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mBluetoothDeviceAddress = null;
		}
	}

	
	/**
	 * Does nothing without an adapter and a handle; the value arrives in onCharacteristicRead.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) 
	{

		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			return;
		}
		Log.w(TAG, "readCharacteristic "+characteristic.getUuid().toString());
		mBluetoothGatt.readCharacteristic(characteristic);
	}
	
	/**
	 * Only turns local delivery of updates on or off; the peripheral sends them only after its
	 * client configuration descriptor is written, as enableOneChannelFromEnableList does.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) 
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null) 
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	/**
	 * Null when there is no link; disposeGattServices returns early in that case.
	 */
	public List<BluetoothGattService> getSupportedGattServices() 
	{	
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}
	
    //write user info
  	public boolean writeUserInfo(byte[] cmd)
  	{
  		// Writes straight to the settings RX characteristic as a write without response. It
  		// bypasses the queue and registers no awaited reply, and returns whether the write was
  		// started.
  		boolean isOK = false;
  		if(mBluetoothGatt == null)
  		{
  			return isOK;
  		}
  		BluetoothGattService linkLossService = mBluetoothGatt.getService(UUID.fromString(BleConfig.SETTING_SERVICE_UUID));
  		if (linkLossService == null) {
			showMessage("link loss Alert service not found!");
		}
		else
		{
			BluetoothGattCharacteristic linkLossCharacteristic = linkLossService
					.getCharacteristic(UUID.fromString(BleConfig.SETTING_RX_CHAR_UUID));
			if (linkLossCharacteristic == null) {
				showMessage("link loss Alert Level charateristic not found!");
			} 
			else 
			{
				linkLossCharacteristic.setValue(cmd);
				linkLossCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				isOK =  mBluetoothGatt.writeCharacteristic(linkLossCharacteristic);
			}
		}
  		return isOK;
  	
  	}
  	
  	/**
  	 * Channels still to be opened, kept in order; the head is the next one whose descriptor gets
  	 * written.
  	 */
  	private List<String> mNeedEnableChannelList = new ArrayList<String>();
  	private void initNeedEnableChanelList()
  	{
  		// Filled afresh after each model-number read, so each connection opens all six channels
  		// again.
  		mNeedEnableChannelList.clear();
  		
  		mNeedEnableChannelList.add(BleConfig.DATA_STEP_TX_UUID);
  		mNeedEnableChannelList.add(BleConfig.DATA_SLEEP_TX_UUID);
  		mNeedEnableChannelList.add(BleConfig.SETTING_NOTICE_TX_CHAR_UUID);
  		mNeedEnableChannelList.add(BleConfig.SETTING_TX_CHAR_UUID);
  		mNeedEnableChannelList.add(BleConfig.RT_DATA_TX_CHAR_UUID);
  		mNeedEnableChannelList.add(BleConfig.HEART_TX_UUID);
  	}
  	
  	/**
  	 * Also true before the list has ever been filled, because it starts empty.
  	 */
  	public boolean isAllChannelOpened()
  	{
  		return mNeedEnableChannelList.size() == 0;
  	}
  	
  	/**
  	 * True only between all channels being opened and the next disconnect.
  	 */
  	public boolean isDeviceReady()
  	{
  		return isAllChanelReadEnabled;
  	}
  	
  	/**
  	 * Returns the live list, which shrinks as channels open.
  	 */
  	public List<String> getNeedOpenChannelList()
  	{
  		return mNeedEnableChannelList;
  	}

  	/**
  	 * Opens the channel at the head of mNeedEnableChannelList. It enables local delivery and
  	 * writes the client configuration descriptor, whose completion in onDescriptorWrite triggers
  	 * the next call.
  	 */
  	private void enableOneChannelFromEnableList()
  	{
  		boolean res = false;
  		Log.i(TAG, "enableOneChannelFromEnableList channelNo ="+mGattCharacteristics.size());
  		// An empty list means every channel is open, and nothing is written.
  		if(mNeedEnableChannelList.size() == 0)
  			return;
  		Log.i(TAG, "enableOneChannelFromEnableList remain "+mNeedEnableChannelList.size());
		Iterator<BluetoothGattCharacteristic> iter = mGattCharacteristics.iterator();  
  		while (iter.hasNext()) {  
  			BluetoothGattCharacteristic gattCharacteristic = iter.next();
  			String uuid = gattCharacteristic.getUuid().toString();
  			String needOpenUUID = mNeedEnableChannelList.get(0);
  			// Case-sensitive match against UUID.toString, which is lowercase, so the channel
  			// constants in BleConfig must be lowercase to be found.
  			if(needOpenUUID.equals(uuid))
  			{
  				res = mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
  				Log.i("A10-Channel", "enableNotification  gattCharacteristic uuid = "+uuid+",res ="+res);
  				List<BluetoothGattDescriptor> destriptors = gattCharacteristic.getDescriptors();
  				Iterator<BluetoothGattDescriptor> iterDescript = destriptors.iterator();  
  				// Only the client configuration descriptor of the characteristic is written, so res
  				// keeps that write's result.
  				while (iterDescript.hasNext())
  				{  
  					BluetoothGattDescriptor findDescritor = iterDescript.next();
  					Log.i("A10-Channel", "findDescritor :"+findDescritor.getUuid().toString()); 
  					if(!findDescritor.getUuid().equals(Client_Config_UUID))
  						continue;
  					//channels 01 and 31 use notification, the others indication
  					if(needOpenUUID.equals(BleConfig.RT_DATA_TX_CHAR_UUID) || needOpenUUID.equals(BleConfig.HEART_TX_UUID))
  					{
  						findDescritor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
  	  					res = mBluetoothGatt.writeDescriptor(findDescritor);
  	  					Log.i("A10-Channel", "enable INDICATION  res = "+res); 
  					}
  					else
  					{
  						findDescritor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
  	  					res = mBluetoothGatt.writeDescriptor(findDescritor);
  	  					Log.i("A10-Channel", "enable INDICATION  res = "+res);
  					}
  				
  				}  
  				// The head is removed only when the descriptor write started. Otherwise the listener
  				// gets error 4 and the link is dropped.
  				if(res)
  				{
  					mNeedEnableChannelList.remove(0);
  				}
  				else
  				{
  					if(mBleConnectLinser != null)
  						mBleConnectLinser.onConnectError(ErrorCode.ERROR_CODE_OPEN_CHANNEL_ERR);
  					disconnect();
  				}
  				return;
  			}
  		}
  		// Reached when none of the pooled characteristics has the head UUID; the peripheral is
  		// treated as not matching and is disconnected.
  		if(mBleConnectLinser != null)
			mBleConnectLinser.onConnectError(ErrorCode.ERROR_CODE_CHANNEL_NUMBER_ERR);
		disconnect();
  	}

  	
  	private void showMessage(String msg) {
  		Log.e(TAG, msg);
  	}
  	
  	/**
  	 * Packets waiting to be sent, in the order writeDate received them.
  	 */
  	private LinkedBlockingQueue<byte[]> mNeedWriteDateList = new LinkedBlockingQueue<byte[]>();
  	/**
  	 * Command codes sent and still waiting for a device reply; while any remain, no further packet
  	 * is sent.
  	 */
  	private LinkedBlockingQueue<Integer> mNeedRspDateList = new LinkedBlockingQueue<Integer>();
  	
  	
  	/**
  	 * Appends the packet and lets the handler send it when the queue allows, so the caller never
  	 * blocks on the link.
  	 */
  	public void writeDate(byte[] data)
  	{
  		Log.i(TAG, "writeDate data:" + BleDeviceManager.byte2HexString(data));
  		mNeedWriteDateList.add(data);
  		mHandler.sendEmptyMessage(DATE_WRITE_REQUEST);
  	}
  	protected void onWriteChannelFinish()
  	{
  		Log.i(TAG, "onWriteChannelFinish");
  		isWriting = false;
  		// The next packet is sent only if one is waiting; writeChannelFromReqList still holds it
  		// back while a reply is awaited.
  		if(mNeedWriteDateList.peek() != null)
  		{
  			writeChannelFromReqList();
  		}
  	}
  	
  	/**
  	 * True from the moment a packet is handed to its sender until its write completes or fails to
  	 * start.
  	 */
  	private boolean isWriting = false;
  	/**
  	 * Code of the latest command that registered an awaited reply; mCheckRunnable times out this
  	 * code only.
  	 */
  	private int mCurrCmd = 0;
  	protected synchronized void writeChannelFromReqList()
  	{
  		Log.i(TAG, "writeChannelFromReqList + mNeedRspDateList.size = " + mNeedRspDateList.size() + ",isWriting ="+isWriting);
  		// Holds back while a write is in flight and more packets wait, because the link has one
  		// outstanding write at a time.
  		if(mNeedWriteDateList.size() > 0 && isWriting)
  		{
  			Log.i(TAG, "writeChannelFromReqList return because is Writing now");
  			return;
  		}
  		// While a reply is outstanding, a 1-second timeout is armed. Step and sleep transfers are
  		// left out because their request methods already armed 20 s and 10 s.
  		if(!mNeedRspDateList.isEmpty())
  		{
  			if(mCurrCmd != BleConfig.BT_CMD_SLEEP_DATA_FINISH && mCurrCmd != BleConfig.BT_CMD_STEP_DATA_FINISH)
  			{
  				Log.i("A10-Check", "writeChannelFromReqList -> mCheckRunnable");
  				mHandler.postDelayed(mCheckRunnable, 1000);
  			}
  			Log.i(TAG, "writeChannelFromReqList return because some cmd has not rsb");
  			return;
  		}
  		
  		// A new packet may go, so any pending reply timeout is cancelled first.
  		mHandler.removeCallbacks(mCheckRunnable);
  		isWriting = true;
  		// Example: writeDate with a time packet leads to setTime, which registers BT_CMD_SET_TIME
  		// and writes. The write callback frees the flag, and the matching notification or the
  		// 1-second timeout then lets the next packet out.
  		byte[] data = mNeedWriteDateList.poll();
  		if(data == null)
  		{
  			isWriting = false;
  			Log.i(TAG, "writeChannelFromReqList return data is null");
  			return;
  		}
  		byte cmd = data[0];
  		boolean handled = true;
  		// The first byte selects the characteristic and whether a reply is awaited; the whole
  		// packet is sent unchanged except for the step and sleep requests.
  		switch(cmd)
  		{	
  			case BleConfig.BT_CMD_SET_TIME:
  				handled = setTime(data);
  				break;
  			case BleConfig.BT_CMD_SET_USER_INFO:
  				handled = setUserInfo(data);
  				break;
  			case BleConfig.BT_CMD_SET_OWNER_INFO:
  				handled = boundDevice(data);
  				break;
  			case BleConfig.CLOCK_WARN_SETTING:
  			case BleConfig.LONG_REST_START:
  				handled = writeNoticeSetting(data,true);
  				break;
  			case BleConfig.BT_CMD_SMS_NOTICE:
  			case BleConfig.BT_CMD_CALL_NOTICE:
  			case BleConfig.BT_CMD_CALL_ANSWER:
  			case BleConfig.BT_CMD_NOTIFI_QQ:
  			case BleConfig.BT_CMD_NOTIFI_WX:
  				handled = writeNoticeSetting(data,false);
  				break;
  			case BleConfig.BT_SYNC_DATA_HEART:
  			case BleConfig.BT_SYNC_DATA_HEART_END:
  			case BleConfig.BT_HEART_BREATHE_START:
  			case BleConfig.BT_HEART_BREATHE_END:	
  				handled = reqHeartData(data);
  				break;
  			case BleConfig.BT_CMD_REQ_STEP_DATA:
  				handled = reqStepData();
  				break;
  			case BleConfig.BT_CMD_REQ_SLEEP_DATA:			
				handled = reqSleepData();
				break;
  			default:
  				handled = false;
  				break;
  		}

  		// Unknown commands, and commands that fail to go out (no service or characteristic, or the
  		// write refused), are dropped, and the writing flag is released so the next entry can go.
  		if(!handled)
		{
			isWriting = false;
		}
  	}
  	
  	/**
  	 * Sends the owner packet to the settings RX characteristic and registers BT_CMD_SET_OWNER_INFO
  	 * as awaited before writing. The local adapter address is read only for the log.
  	 */
  	private boolean boundDevice(byte[] cmd)
  	{
  		boolean res = false;
  		String address =mBluetoothAdapter.getAddress();
  		Log.i(TAG, "boundDevice address = "+address);
  		if(mBluetoothGatt != null)
  		{
  			BluetoothGattService dataService = mBluetoothGatt.getService(UUID.fromString(BleConfig.SETTING_SERVICE_UUID));  			
  			if (dataService == null) 
  			{
  				showMessage("service not found!");
  			}
  			else
  			{
  				BluetoothGattCharacteristic txCharacteristic = dataService.getCharacteristic(UUID.fromString(BleConfig.SETTING_RX_CHAR_UUID));
  				if (txCharacteristic == null) 
  				{
  					showMessage("charateristic not found!");
  				} 
  				else
  				{
  					txCharacteristic.setValue(cmd);
  					mNeedRspDateList.add(BleConfig.BT_CMD_SET_OWNER_INFO);
  					mCurrCmd = BleConfig.BT_CMD_SET_OWNER_INFO;
  					res =  mBluetoothGatt.writeCharacteristic(txCharacteristic);
  				}
  			}

  		}
  		return res;
  	}
  	//write user info
  	private boolean setUserInfo(byte[] cmd)
  	{
  		// Same path as boundDevice, but it awaits BT_CMD_SET_USER_INFO.
  		boolean res = false;
  		Log.i(TAG, "setUserInfo");
  		if(mBluetoothGatt != null)
  		{
  			BluetoothGattService dataService = mBluetoothGatt.getService(UUID.fromString(BleConfig.SETTING_SERVICE_UUID));  			
  			if (dataService == null) 
  			{
  				showMessage("service not found!");
  			}
  			else
  			{
  				BluetoothGattCharacteristic txCharacteristic = dataService.getCharacteristic(UUID.fromString(BleConfig.SETTING_RX_CHAR_UUID));
  				if (txCharacteristic == null) 
  				{
  					showMessage("charateristic not found!");
  				} 
  				else
  				{
  					txCharacteristic.setValue(cmd);
  					mNeedRspDateList.add(BleConfig.BT_CMD_SET_USER_INFO);
  					mCurrCmd = BleConfig.BT_CMD_SET_USER_INFO;
  					res =  mBluetoothGatt.writeCharacteristic(txCharacteristic);
  				}
  			}

  		}
  		return res;
  	}
  	
  	//write notice setting to the device
  	private boolean writeNoticeSetting(byte[] cmd, boolean needRsb)
  	{
		// Writes to the notice RX characteristic. Only the clock and long-rest settings pass
		// needRsb true and so hold the queue for a reply; the other notices advance on the write
		// callback alone.
		boolean isOK = false;
		Log.i(TAG, "writeSetting");
		if(mBluetoothGatt == null)
		{
			return isOK;
		}
		
		BluetoothGattService noticeService = mBluetoothGatt.getService(UUID.fromString(BleConfig.SETTING_SERVICE_UUID));
		if (noticeService == null) {
			showMessage("service not found!");
		}
		else
		{
			BluetoothGattCharacteristic linkLossCharacteristic = noticeService
					.getCharacteristic(UUID.fromString(BleConfig.SETTING_NOTICE_RX_CHAR_UUID));
			if (linkLossCharacteristic == null) {
				showMessage("charateristic not found!");
			} 
			else 
			{
				linkLossCharacteristic.setValue(cmd);
				// The command code is taken as unsigned, 0 to 255; for example a first byte of
				// 0x90 is registered as 144.
				int cmdInt = cmd[0]&0xff;
				if(needRsb)
				{
					mNeedRspDateList.add(cmdInt);
					mCurrCmd = cmdInt;
				}
				isOK =  mBluetoothGatt.writeCharacteristic(linkLossCharacteristic);
			}
		}
  		return isOK;
  	}
  	
  	/**
  	 * Same path as setUserInfo, awaiting BT_CMD_SET_TIME.
  	 */
  	private boolean setTime(byte[] cmd)
  	{
  		boolean res = false;
  		Log.i(TAG, "setTime");
  		if(mBluetoothGatt != null)
  		{
  			BluetoothGattService dataService = mBluetoothGatt.getService(UUID.fromString(BleConfig.SETTING_SERVICE_UUID));  			
  			if (dataService == null) 
  			{
  				showMessage("service not found!");
  			}
  			else
  			{
  				BluetoothGattCharacteristic txCharacteristic = dataService.getCharacteristic(UUID.fromString(BleConfig.SETTING_RX_CHAR_UUID));
  				if (txCharacteristic == null) 
  				{
  					showMessage("charateristic not found!");
  				} 
  				else
  				{
  					txCharacteristic.setValue(cmd);
  					mNeedRspDateList.add(BleConfig.BT_CMD_SET_TIME);
  					mCurrCmd = BleConfig.BT_CMD_SET_TIME;
  					res =  mBluetoothGatt.writeCharacteristic(txCharacteristic);
  				}
  			}

  		}
  		return res;
  	}
  	
  	/**
  	 * Sends a one-byte step request to the data service. It awaits BT_CMD_STEP_DATA_FINISH rather
  	 * than the request code, so the queue stays held until the device ends the transfer or 20 s
  	 * pass.
  	 */
  	private boolean reqStepData()
  	{
  		boolean res = false;
  		Log.i(TAG, "reqStepData");
  		if(mBluetoothGatt != null)
  		{
  			byte[] cmd = {BleConfig.BT_CMD_REQ_STEP_DATA};
  			BluetoothGattService dataService = mBluetoothGatt.getService(UUID.fromString(BleConfig.DATA_SERVICE_UUID));  			
  			if (dataService == null) 
  			{
  				showMessage("service not found!");
  			}
  			else
  			{
  				BluetoothGattCharacteristic txCharacteristic = dataService.getCharacteristic(UUID.fromString(BleConfig.DATA_STEP_RX_UUID));
  				if (txCharacteristic == null) 
  				{
  					showMessage("charateristic not found!");
  				} 
  				else
  				{
  					txCharacteristic.setValue(cmd);
  					mNeedRspDateList.add(BleConfig.BT_CMD_STEP_DATA_FINISH);
  					mCurrCmd = BleConfig.BT_CMD_STEP_DATA_FINISH;
  					Log.i("A10-Check", "reqStepData -> mCheckRunnable");
  					// Armed before the write. If no finish notification comes, mCheckRunnable
  					// hands the listener a made-up finish packet and resumes the queue.
  					mHandler.postDelayed(mCheckRunnable, 20*1000);
  					res =  mBluetoothGatt.writeCharacteristic(txCharacteristic);
  				}
  			}

  		}
  		return res;
  	}
  	
  	/**
  	 * Same as reqStepData on the sleep characteristic, awaiting BT_CMD_SLEEP_DATA_FINISH with a
  	 * 10-second timeout.
  	 */
  	private boolean reqSleepData()
  	{
  		boolean res = false;
  		Log.i(TAG, "reqSleepData");
  		if(mBluetoothGatt != null)
  		{
  			byte[] cmd = {BleConfig.BT_CMD_REQ_SLEEP_DATA};
  			BluetoothGattService dataService = mBluetoothGatt.getService(UUID.fromString(BleConfig.DATA_SERVICE_UUID));  			
  			if (dataService == null) 
  			{
  				showMessage("service not found!");
  			}
  			else
  			{
  				BluetoothGattCharacteristic txCharacteristic = dataService.getCharacteristic(UUID.fromString(BleConfig.DATA_SLEEP_RX_UUID));
  				if (txCharacteristic == null) 
  				{
  					showMessage("charateristic not found!");
  				} 
  				else
  				{
  					txCharacteristic.setValue(cmd);
  					mNeedRspDateList.add(BleConfig.BT_CMD_SLEEP_DATA_FINISH);
  					mCurrCmd = BleConfig.BT_CMD_SLEEP_DATA_FINISH;
  					Log.i("A10-Check", "reqSleepData -> mCheckRunnable");
  					mHandler.postDelayed(mCheckRunnable, 10*1000);
  					res =  mBluetoothGatt.writeCharacteristic(txCharacteristic);
  				}
  			}

  		}
  		return res;
  	}
  	
  	/**
  	 * Heart commands go to the heart RX characteristic with no awaited reply; the write callback
  	 * alone frees the queue.
  	 */
  	private boolean reqHeartData(byte[] cmd)
  	{
  		boolean res = false;
  		Log.i(TAG, "reqHeartData");
  		if(mBluetoothGatt != null)
  		{
  			BluetoothGattService dataService = mBluetoothGatt.getService(UUID.fromString(BleConfig.HEART_SERVICE_UUID));  			
  			if (dataService == null) 
  			{
  				showMessage("service not found!");
  			}
  			else
  			{
  				BluetoothGattCharacteristic txCharacteristic = dataService.getCharacteristic(UUID.fromString(BleConfig.HEART_RX_UUID));
  				if (txCharacteristic == null) 
  				{
  					showMessage("charateristic not found!");
  				} 
  				else
  				{
  					txCharacteristic.setValue(cmd);
  					res =  mBluetoothGatt.writeCharacteristic(txCharacteristic);
  				}
  			}

  		}
  		return res;
  	}
  	private boolean mIsAutoReconnect = false;
  	/**
  	 * Removes any running timer before posting a new one, so repeated calls never leave two
  	 * reconnect chains; mCheckRunCnt keeps its current count.
  	 */
  	public void setAutoReconnect(boolean isAutoReconnect)
  	{
  		mIsAutoReconnect = isAutoReconnect;
  		mHandler.removeCallbacks(mRunnable);
  		if(isAutoReconnect)
  		{
  			mHandler.postDelayed(mRunnable, 10000);
  		}
  	}
}
