/*
 * On each broadcast, reads three on/off toggles from the default shared preferences and, only
 * while the BLE device manager reports a state other than disconnected, sends notices to the
 * device. Type 4 goes out for the SMS-received action when MessageStatus is "on", and type 2 goes
 * out when the phone-state extra is ringing and CallStatus is "on". The nested Alert activity
 * checks for BLE support, gets the adapter and the manager singleton, and on resume asks the user
 * to enable Bluetooth if it is off.
 */
package ixtatec.YOGo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.tech.yogo.R;

public class PhoneStateReceiver extends BroadcastReceiver {
    public PhoneStateReceiver() {
    }
    /**
     * Copies of the toggles, reloaded on every onReceive. A toggle is enabled only when its stored
     * value is exactly "on"; a missing key reads as "" and so counts as off.
     */
    String callstatus,messagestatus,sedentarystatus;
    SharedPreferences prefrences;
	SharedPreferences.Editor editor;
    private BleDeviceManager mBleDeviceManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The incoming intent's action is compared with this string to pick the SMS branch.
	 */
	static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Request code passed with the enable-Bluetooth prompt in Alert.onResume.
     */
    private static final int REQUEST_ENABLE_BT = 10086;
    @Override
    public void onReceive(Context context, Intent intent) {
         prefrences = PreferenceManager.getDefaultSharedPreferences(context);
		 editor = prefrences.edit();
	    callstatus = prefrences.getString("CallStatus", "").toString();
		messagestatus = prefrences.getString("MessageStatus", "").toString();
		sedentarystatus = prefrences.getString("SedentaryStatus", "").toString();
		mBleDeviceManager = BleDeviceManager.getInstance(context);
		// Any state other than disconnected passes this check, so a connecting device is notified
		// too.
		if (mBleDeviceManager.getDeviceConnectState() != BluetoothProfile.STATE_DISCONNECTED) {
			try {
				if (intent.getAction().equals(ACTION)) {
					int type = 4;
					if(messagestatus.equals("on"))
					{
						mBleDeviceManager.sendNotice(type, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		// This branch runs for every broadcast, the SMS one included, and has its own try, so a
		// failure in the SMS branch does not skip it.
		try{
			System.out.println("Receiver start");
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				int type = 2;
				if(callstatus.equals("on")) {
					mBleDeviceManager.sendNotice(type, true);
				}
			}

			// Off-hook and idle are recognised but send nothing.
			if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			}

			if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			}}catch(Exception e){
			e.printStackTrace();
		}
		}
    }

	/**
	 * Static nested activity, so the system can create it; it keeps its own adapter and manager.
	 */
	public static class Alert extends AppCompatActivity  {
		private BleDeviceManager mBleDeviceManager;
		private BluetoothAdapter mBluetoothAdapter;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.device_control);

			// Without the BLE feature, the activity shows a toast, finishes, and leaves both
			// fields null.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(this, "Not support BLE", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
				// A null adapter also leaves mBleDeviceManager unset; onResume checks the adapter
				// before using it.
				if (mBluetoothAdapter == null) {
					Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();
				} else {
					mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
				}
			}
		}
		@Override
		protected void onResume() {
			super.onResume();

			// If the adapter was null or BLE unsupported in onCreate, mBluetoothAdapter is never
			// set and there is nothing to enable.
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}
}
