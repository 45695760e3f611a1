/*
 * Lists nearby Bluetooth devices found by the BleDeviceManager scan. When one is tapped, it saves
 * the device's name and address through DeviceDBHelper and opens Showband with them. A scan starts
 * in onCreate and from the button. While it runs, the mRefresh runnable on mHandler copies the
 * manager's scan list into mDevices and the adapter every REFRESH_PERIOD, then ends the scan after
 * SCAN_PERIOD. mDevices and the adapter rows share positions, so a tapped row index picks the
 * matching device.
 */
package com.example.bledemo;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import ixtatec.YOGo.DeviceDBHelper;
import ixtatec.YOGo.Showband;
import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.tech.yogo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for bands and hands the picked one to Showband for its first binding.
 */
public class DeviceScanActivity extends AppCompatActivity {

    /**
     * Total scan window in ms, measured from mScanStart; the scan stops at the first refresh tick
     * at or after 10 s.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Delay between list refreshes, so a scan gets about ten refreshes.
     */
    private static final long REFRESH_PERIOD = 1000;

    private BleDeviceManager mBleDeviceManager;
    private ListView lvdevices;
    private Button btnscan;
    private ArrayAdapter<String> mAdapter;
    /**
     * Row i of mAdapter always shows element i of this list, because both are rebuilt together in
     * mRefresh.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private Handler mHandler = new Handler();
    private long mScanStart;
    /**
     * Guards stopScan so the manager is only told to stop a scan that was started here.
     */
    private boolean mScanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
        lvdevices = (ListView) findViewById(R.id.lvdevices);
        btnscan = (Button) findViewById(R.id.btnscan);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvdevices.setAdapter(mAdapter);

        btnscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDevice();
            }
        });

        lvdevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mDevices.get(position);
                // Stopping first cancels the pending refresh, so it cannot rescan after finish.
                stopScanDevice();
                // A device without a name is saved and passed on as an empty string, while the
                // list shows it as "Unknown device".
                String name = device.getName() == null ? "" : device.getName();
                new DeviceDBHelper(DeviceScanActivity.this).insertDeviceData(name, device.getAddress());
                // No "2nd" extra: Showband takes its first-binding branch
                Intent intent = new Intent(DeviceScanActivity.this, Showband.class);
                intent.putExtra("address", device.getAddress());
                intent.putExtra("name", name);
                startActivity(intent);
                finish();
            }
        });

        scanDevice();
    }

    private void scanDevice() {
        // Cancelling any pending refresh keeps a single refresh loop running when a scan is
        // restarted, and the new mScanStart gives it a fresh 10 s window.
        mHandler.removeCallbacks(mRefresh);
        mScanStart = System.currentTimeMillis();
        mScanning = true;
        // The button stays disabled until stopScanDevice re-enables it.
        btnscan.setEnabled(false);
        mBleDeviceManager.startScan();
        mHandler.postDelayed(mRefresh, REFRESH_PERIOD);
    }

    private void stopScanDevice() {
        mHandler.removeCallbacks(mRefresh);
        if (mScanning) {
            mScanning = false;
            mBleDeviceManager.stopScan();
        }
        btnscan.setEnabled(true);
    }

    // Refreshes the list every second while scanning, then stops the scan
    private Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            List<BluetoothDevice> found = mBleDeviceManager.getScanDeviceList();
            if (found == null || found.isEmpty()) {
                // The service was not up yet when the scan was asked for, or has found nothing yet
                mBleDeviceManager.startScan();
            }
            if (found != null) {
                // The copy decouples the shown rows from later changes to the manager's list,
                // keeping row positions valid for onItemClick.
                mDevices = new ArrayList<BluetoothDevice>(found);
                mAdapter.clear();
                for (BluetoothDevice device : mDevices) {
                    String name = device.getName() == null ? "Unknown device" : device.getName();
                    mAdapter.add(name + "\n" + device.getAddress());
                }
                mAdapter.notifyDataSetChanged();
            }
            // With 1 s ticks the elapsed time reaches 10000 ms on about the tenth tick, which
            // stops the scan instead of posting again.
            if (System.currentTimeMillis() - mScanStart < SCAN_PERIOD) {
                mHandler.postDelayed(this, REFRESH_PERIOD);
            } else {
                stopScanDevice();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here ends both the scan and the refresh loop while the screen is hidden; only
        // the button starts them again.
        stopScanDevice();
    }
}
