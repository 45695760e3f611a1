/*
 * Drives one BLE device whose address comes from the launching intent's "address" extra. Buttons
 * and list dialogs turn user choices into requests on the shared BleDeviceManager instance. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reports the device's
 * replies and connection progress as toasts. The flags mIsConnecting and mIsConnected are set by
 * connect() and by the receiver, and read by onCreateOptionsMenu, which invalidateOptionsMenu
 * rebuilds after each change.
 */
package com.example.bledemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleActions;
import ixtatec.YOGo.VikBLELib.BleConfig;
import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.YOGo.VikBLELib.BleState;
import ixtatec.YOGo.VikBLELib.DeviceInfo;
import ixtatec.YOGo.VikBLELib.NoticeType;
import ixtatec.YOGo.VikBLELib.SleepTimeBean;
import ixtatec.YOGo.VikBLELib.StepBean;
import ixtatec.tech.yogo.R;

import com.lorsavel.mobile.EcgActivityWatch;

import java.util.Calendar;
import java.util.List;

public class DeviceControlActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
	 * prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 10086;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Obtained through getInstance on the application context, not the activity; connect and
	 * disconnect fetch it themselves if onCreate left it null.
	 */
	private BleDeviceManager mBleDeviceManager;

	private ListView mLvTransport;

	private Button mBtnBind;
	private Button mBtnDeviceinfo;
	private Button mBtnStep;
	private Button mBtnSleep;
	private Button mBtnHeart;
	private Button mBtnNotice;
	private Button mBtnClock;
	private Button mBtn_dashboard;

	/**
	 * Overwritten in onCreate by the "address" extra, which is null if the intent carries none; it
	 * is passed to connectDevice and forwarded to the heart test screen.
	 */
	private String mAddress = "";

	/**
	 * True from connect() until the receiver gets a state that ends the attempt; while true the
	 * menu shows Disconnect and a spinner whatever mIsConnected holds.
	 */
	private boolean mIsConnecting = false;
	/**
	 * Changed only by the receiver: true on the "Open channel" state, false on "Disconnect".
	 */
	private boolean mIsConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.device_control);

		// Without BLE the activity finishes before register runs, so onDestroy's unregister hits
		// an unregistered receiver, which unregister's catch absorbs.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "Not support BLE", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// With no adapter the screen stays open, but no button gets a listener, the receiver
			// is not registered and mBleDeviceManager stays null.
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT)
						.show();
			} else {

				mBleDeviceManager = BleDeviceManager
						.getInstance(getApplicationContext());

				mAddress = getIntent().getStringExtra("address");

				initView();

				register();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.control, menu);
		// Three menu states: connecting shows Disconnect plus a spinner; connected shows
		// Disconnect; otherwise Connect, with the spinner cleared in both latter cases.
		if (!mIsConnecting) {
			if (mIsConnected) {
				menu.findItem(R.id.menu_disconnect).setVisible(true);
				menu.findItem(R.id.menu_connect).setVisible(false);
			} else {
				menu.findItem(R.id.menu_disconnect).setVisible(false);
				menu.findItem(R.id.menu_connect).setVisible(true);
			}
			menu.findItem(R.id.menu_refresh).setActionView(null);
		} else {
			menu.findItem(R.id.menu_disconnect).setVisible(true);
			menu.findItem(R.id.menu_connect).setVisible(false);
			menu.findItem(R.id.menu_refresh).setActionView(
					R.layout.actionbar_indeterminate_progress);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_connect:
			connect();
			break;
		case R.id.menu_disconnect:
			disconnect();
			break;
		default:
			break;
		}
		// Returns true for every item, including ids that no case handles.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 请求打开蓝牙
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			// Runs on every resume, so the prompt comes back each time the user returns with
			// Bluetooth still off.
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
		// Disconnect is requested before the receiver goes away, but any state broadcast arriving
		// after unregister is not seen, so the flags are not updated here.
		disconnect();
		unregister();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a cancelled enable request closes the screen; RESULT_OK needs no action.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_device_bind: // 设备绑定
			mBleDeviceManager.setRemoteDeviceOwner();
			break;
		case R.id.btn_device_info: // 设备信息查询
			deviceInfoDialog();
			break;
		case R.id.btn_step: // 跑步数据
			mBleDeviceManager.requestRunData(175, 70000);
			break;
		case R.id.btn_sleep: // 睡眠数据
			mBleDeviceManager.requestSleepData();
			break;
		case R.id.btn_heart: // 心跳数据，呼吸训练
			heartDialog();
			break;
		case R.id.btn_notice: // 设置提醒
			noticeDialog();
			break;
		case R.id.btn_clock: // 设置闹钟
			// The alarm is built from the current local time; Calendar months start at zero, hence
			// the +1, so 14:05 on 3 March gives month 3, day 3, hour 14, minute 5.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// all seven day bits set
			int dayFlag = 0;
			// Setting bits 0 through 6 gives dayFlag 127 (binary 1111111).
			dayFlag |= (1 << 0);
			dayFlag |= (1 << 1);
			dayFlag |= (1 << 2);
			dayFlag |= (1 << 3);
			dayFlag |= (1 << 4);
			dayFlag |= (1 << 5);
			dayFlag |= (1 << 6);
			int clockId = 1;
			// The receiver labels an ACTION_WARM_SETTING reply with setType 6 as "Clock".
			mBleDeviceManager.sendClockWarnSetting(true, BleConfig.CLOCK_WARN_TYPE_CUSTOM, year, month, day,
					hour, minute, dayFlag, clockId);
			break;

		default:
			break;
		}

	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated device_control
	 * layout; every button, the dashboard one included, routes to onClick.
	 */
	private void initView() {
		mLvTransport = (ListView) findViewById(R.id.lv_transport);

		mBtnBind = (Button) findViewById(R.id.btn_device_bind);
		mBtnBind.setOnClickListener(this);
		mBtnDeviceinfo = (Button) findViewById(R.id.btn_device_info);
		mBtnDeviceinfo.setOnClickListener(this);
		mBtnStep = (Button) findViewById(R.id.btn_step);
		mBtnStep.setOnClickListener(this);
		mBtnSleep = (Button) findViewById(R.id.btn_sleep);
		mBtnSleep.setOnClickListener(this);
		mBtnHeart = (Button) findViewById(R.id.btn_heart);
		mBtnHeart.setOnClickListener(this);
		mBtnNotice = (Button) findViewById(R.id.btn_notice);
		mBtnNotice.setOnClickListener(this);
		mBtnClock = (Button) findViewById(R.id.btn_clock);
		mBtnClock.setOnClickListener(this);
		mBtn_dashboard = (Button) findViewById(R.id.btn_dashboard);
		mBtn_dashboard.setOnClickListener(this);

	}

	/**
	 * These action strings are compared again in the receiver's if-chain, so an added action must
	 * be handled in both places.
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BleActions.ACTION_CONNECT_DEVICE_ERROR);
		filter.addAction(BleActions.ACTION_CONNECT_STATE_CHANGE);
		filter.addAction(BleActions.ACTION_READ_DEVICE_INFO);
		filter.addAction(BleActions.ACTION_STEP_DATA);
		filter.addAction(BleActions.ACTION_RT_STEP_DATA);
		filter.addAction(BleActions.ACTION_SLEEP_DATA);
		filter.addAction(BleActions.ACTION_WARM_SETTING);

		registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
	 * which happens when onCreate returned early.
	 */
	private void unregister() {
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was never registered
		}
	}

	private void connect() {
		if (mBleDeviceManager == null) {
			mBleDeviceManager = BleDeviceManager
					.getInstance(getApplicationContext());
		}
		// The flag is set before the request so the rebuilt menu shows the spinner; only receiver
		// states 101, 102, 103 or 107 clear it.
		mIsConnecting = true;
		mBleDeviceManager.connectDevice(mAddress);
		invalidateOptionsMenu();
	}

	/**
	 * Leaves both flags untouched; they change only when the receiver reports the "Disconnect"
	 * state.
	 */
	private void disconnect() {
		if (mBleDeviceManager == null) {
			mBleDeviceManager = BleDeviceManager
					.getInstance(getApplicationContext());
		}
		mBleDeviceManager.disConnectDevice();
		invalidateOptionsMenu();
	}

	private void deviceInfoDialog() {
		// Item order matters: the chosen index is sent as the info type, and the receiver maps
		// infoType 0 to 3 back to these same labels.
		final String items[] = { "MANUFACTURER", "MODEL", "FIRMWARE REVISION",
				"HARDWARE REVISION" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Device info");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(DeviceControlActivity.this, items[which],
						Toast.LENGTH_SHORT).show();
				switch (which) {
				case 0:
					mBleDeviceManager
							.getDeviceInfo(DeviceInfo.DEVICE_MANUFACTURER_NAME);
					break;
				case 1:
					mBleDeviceManager
							.getDeviceInfo(DeviceInfo.DEVICE_MODEL_NUMBER);
					break;
				case 2:
					mBleDeviceManager
							.getDeviceInfo(DeviceInfo.DEVICE_FIRMWARE_REVISION);
					break;
				case 3:
					mBleDeviceManager
							.getDeviceInfo(DeviceInfo.DEVICE_HARDWARE_REVISION);
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	private void heartDialog() {
		// Index 0 opens the ECG screen; index 1 calls startBreathTrainActivity.
		final String items[] = { "Heart rate", "Breath train" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Heart rate & Breath train");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(DeviceControlActivity.this, items[which],
						Toast.LENGTH_SHORT).show();
				switch (which) {
				case 0:
					startHertTestActivity();
					break;
				case 1:
					startBreathTrainActivity();
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	private void startBreathTrainActivity() {

	}

	private void startHertTestActivity() {
        // Hands the device address on so the ECG screen talks to the same device, along with a
        // "rank" extra of 3.
        Intent intent =new Intent(DeviceControlActivity.this,EcgActivityWatch.class);
        intent.putExtra("rank", 3);
        intent.putExtra("address", mAddress);
        startActivity(intent);
	}

	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are told apart by string comparison against those registered in register();
			// any other action falls through every branch.
			if (action.equals(BleActions.ACTION_CONNECT_DEVICE_ERROR)) {

				// A missing errorCode extra shows as 0.
				int errorCode = intent.getIntExtra(
						BleActions.ERROR_CODE, 0);

				String msg = "";
				msg += "Connect device error code:" + errorCode;

				Toast.makeText(DeviceControlActivity.this, msg,
						Toast.LENGTH_LONG).show();

			} else if (action.equals(BleActions.ACTION_CONNECT_STATE_CHANGE)) {
				// A missing connectState defaults to 101, so it is read as "Scan finish" and
				// clears mIsConnecting; codes 104 to 106 change no flag, leaving the spinner until
				// 107 or an ending state.
				int conncetState = intent.getIntExtra(
						BleActions.CONNECT_STATE,
						BleState.STATE_SCAN_FINISHED);

				String msg = "";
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
				default:
					break;
				}
				// The menu is rebuilt for every state, including unknown codes, which leave msg
				// empty.
				invalidateOptionsMenu();

				Toast.makeText(DeviceControlActivity.this,
						"Connect state change :" + msg, Toast.LENGTH_LONG)
						.show();

			} else if (action.equals(BleActions.ACTION_READ_DEVICE_INFO)) {

				// A missing infoType reads as 0 and is labelled MANUFACTURER; values outside 0 to
				// 3 give an empty label before the colon.
				int infoType = intent.getIntExtra(
						BleActions.DEVICE_INFO_TYPE,
						0);

				String deviceInfo = intent
						.getStringExtra(BleActions.DEVICE_INFO);

				String infoTypeString = "";
				switch (infoType) {
				case DeviceInfo.DEVICE_MANUFACTURER_NAME:
					infoTypeString += "MANUFACTURER";
					break;
				case DeviceInfo.DEVICE_MODEL_NUMBER:
					infoTypeString += "MODEL";
					break;
				case DeviceInfo.DEVICE_FIRMWARE_REVISION:
					infoTypeString += "FIRMWARE REVISION";
					break;
				case DeviceInfo.DEVICE_HARDWARE_REVISION:
					infoTypeString += "HARDWARE REVISION";
					break;

				default:
					break;
				}

				Toast.makeText(DeviceControlActivity.this,
						infoTypeString + ":" + deviceInfo, Toast.LENGTH_LONG)
						.show();

			} else if (action.equals(BleActions.ACTION_STEP_DATA)) {

				// The list is only counted for the toast; its entries are not shown.
				List<StepBean> stepList = (List<StepBean>) intent
						.getSerializableExtra(BleActions.STEP_DATA);

				Toast.makeText(DeviceControlActivity.this,
						"Obtain " + stepList.size() + " step datas",
						Toast.LENGTH_LONG).show();

			} else if (action.equals(BleActions.ACTION_RT_STEP_DATA)) {

				int rtStep = intent.getIntExtra(
						BleActions.RT_STEP, 0);
				int rtDistance = intent.getIntExtra(
						BleActions.RT_DISTANCE, 0);
				int rtCaloric = intent.getIntExtra(
						BleActions.RT_CALORIC, 0);

				Toast.makeText(
						DeviceControlActivity.this,
						"steps:" + rtStep + " distance:" + rtDistance
								+ " caloric:" + rtCaloric, Toast.LENGTH_LONG)
						.show();
			} else if (action.equals(BleActions.ACTION_SLEEP_DATA)) {

				List<SleepTimeBean> sleepList = (List<SleepTimeBean>) intent
						.getSerializableExtra(BleActions.SLEEP_DATA);

				Toast.makeText(DeviceControlActivity.this,
						"Obtain " + sleepList.size() + " sleep datas",
						Toast.LENGTH_LONG).show();
			} else if (action.equals(BleActions.ACTION_WARM_SETTING)) {
				// setResult defaults to 1, so a reply without it reads FAIL; only 0 means SUCCESS,
				// and a setType other than 6 or 1 leaves the label empty.
				int setType = intent.getIntExtra(
						BleActions.SET_TYPE, 0);
				int setResult = intent.getIntExtra(
						BleActions.SET_RESULT,
						1);

				String type = "";
				String result = "";
				if (setType == 6) {
					type += "Clock";
				} else if (setType == 1) {
					type += "Sedentarily notice";
				}

				if (setResult == 0) {
					result += "SUCCESS";
				} else {
					result += "FAIL";
				}
				Toast.makeText(DeviceControlActivity.this, type + "-" + result,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private void noticeDialog() {
		// Indices map to notice types 0→1, 1→2, 2→4, 3→5, 4→6; type 3 is never sent, and type 1 is
		// the one the receiver labels "Sedentarily notice".
		final String items[] = { "Sedentarily", "Coming call", "SMS", "QQ",
				"Wechat" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Daily Notice");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(DeviceControlActivity.this, items[which],
						Toast.LENGTH_SHORT).show();
				int type = 0;
				switch (which) {
				case 0:
					type = NoticeType.NOTILE_TYPE_LONG_RESET;
					break;
				case 1:
					type = NoticeType.NOTILE_TYPE_COMING_CALL;
					break;
				case 2:
					type = NoticeType.NOTILE_TYPE_COMING_SMS;
					break;
				case 3:
					type = NoticeType.NOTILE_TYPE_QQ;
					break;
				case 4:
					type = NoticeType.NOTILE_TYPE_WECHAT;
					break;

				default:
					break;
				}
				// Every choice sends true, so this dialog only turns notices on.
				mBleDeviceManager.sendNotice(type, true);
			}
		});
		builder.create().show();
	}

}
