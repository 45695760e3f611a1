/*
 * Shows the band's call, message and sedentary reminder settings and keeps them in default shared
 * preferences as "on"/"off" strings. It also sends the sedentary setting to the band through
 * BleDeviceManager. onCreate checks for BLE support and an adapter before it loads the stored
 * values into the switches and wires the listeners. Every save path first refuses to act while the
 * band reports it is disconnected. Each switch saves only its own setting, while the tick image
 * saves all three, sends the sedentary reminder and closes the screen.
 */
package ixtatec.YOGo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.tech.yogo.R;

public class Notification extends AppCompatActivity {

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code sent along with the enable-Bluetooth prompt in onResume.
     */
    private static final int REQUEST_ENABLE_BT = 10086;
    Switch switchcall, switchmessage, switchsedentary;
    TextView textView120, textView30, textView48, textView55, textView58;
    ImageView ivtick, ivback;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    private BleDeviceManager mBleDeviceManager;
    String callstatus, messagestatus, sedentarystatus, sedentarySetTime;
    EditText etSedentary;
    Typeface face;
    /**
     * Last minute count parsed from etSedentary. Each successful parse overwrites it, and it keeps
     * its old value when a parse fails.
     */
    int sedentarytime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // The typeface is set on each text view and on the edit field one by one below.
        face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");

        textView120 = (TextView) findViewById(R.id.textView120);
        textView120.setTypeface(face);

        textView30 = (TextView) findViewById(R.id.textView30);
        textView30.setTypeface(face);

        textView48 = (TextView) findViewById(R.id.textView48);
        textView48.setTypeface(face);

        textView55 = (TextView) findViewById(R.id.textView55);
        textView55.setTypeface(face);

        textView58 = (TextView) findViewById(R.id.textView58);
        textView58.setTypeface(face);

        etSedentary = (EditText) findViewById(R.id.etSedentary);
        etSedentary.setTypeface(face);

        switchcall = (Switch) findViewById(R.id.switchcall);
        switchmessage = (Switch) findViewById(R.id.switchmessage);
        switchsedentary = (Switch) findViewById(R.id.switchsedentary);

        ivtick = (ImageView) findViewById(R.id.ivtick);
        ivback = (ImageView) findViewById(R.id.ivback);

        // Without BLE support the activity finishes before the preferences are read or any view
        // gets a listener.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Not support BLE", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // With no adapter the screen stays open, but nothing in the else branch runs. The
            // preferences are not loaded and no listener is attached, not even to the back image.
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();
            } else {
                mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
                prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefrences.edit();

                // A missing key reads as the empty string, and the checks below treat that the
                // same as "off".
                callstatus = prefrences.getString("CallStatus", "").toString();
                messagestatus = prefrences.getString("MessageStatus", "").toString();
                sedentarystatus = prefrences.getString("SedentaryStatus", "").toString();
                sedentarySetTime = prefrences.getString("SedentaryTime", "").toString();

                // An empty stored time leaves whatever text the layout gives the field.
                if (sedentarySetTime.equals("")) {
                } else {
                    etSedentary.setText(sedentarySetTime);
                }

                // Only the exact string "on" turns a switch on. "off", an empty string or any
                // other value leaves it off.
                if (callstatus.equals("on")) {
                    switchcall.setChecked(true);
                } else {
                    switchcall.setChecked(false);
                }

                if (messagestatus.equals("on")) {
                    switchmessage.setChecked(true);
                } else {
                    switchmessage.setChecked(false);
                }

                if (sedentarystatus.equals("on")) {
                    switchsedentary.setChecked(true);
                } else {
                    switchsedentary.setChecked(false);
                }

                switchcall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only STATE_DISCONNECTED blocks saving, so any other state, such as
                        // connecting, counts as connected. A Switch toggles itself before its
                        // click listener runs, so isChecked already gives the new position.
                        if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                            Toast.makeText(Notification.this, "Band is not connected. Re-establish the connection.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (switchcall.isChecked()) {
                                // commit writes synchronously, so the value is stored before the
                                // listener returns.
                                editor.putString("CallStatus", "on");
                                editor.commit();
                            } else if (!switchcall.isChecked()) {
                                editor.putString("CallStatus", "off");
                                editor.commit();
                            }
                        }

                    }
                });

                switchmessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same gate and toggle rule as the call switch, but it stores
                        // MessageStatus.
                        if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                            Toast.makeText(Notification.this, "Band is not connected. Re-establish the connection.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (switchmessage.isChecked()) {
                                editor.putString("MessageStatus", "on");
                                editor.commit();
                            } else if (!switchmessage.isChecked()) {
                                editor.putString("MessageStatus", "off");
                                editor.commit();
                            }
                        }
                    }
                });

                // Unlike the other two switches, this one also sends to the band, so it needs a
                // valid minute count first.
                switchsedentary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Parsed before the connection check. Empty or non-numeric text is
                        // refused with a message, whether or not the band is connected.
                        try {
                            // For example, "45" gives 45. An empty field, or "9999999999" (beyond
                            // int range), throws and is refused. "-5" parses and is passed on as
                            // -5.
                            sedentarytime = Integer.parseInt(etSedentary.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(Notification.this, "Please enter the sedentary time in minutes.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                            Toast.makeText(Notification.this, "Band is not connected. Re-establish the connection.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Both branches send the same type value, and only the on/off flag
                            // differs.
                            int type = 1;

                            if (switchsedentary.isChecked()) {
                                editor.putString("SedentaryStatus", "on");
                                editor.commit();
                                // The raw field text is stored, not the parsed number, so "045" is
                                // saved as "045" while 45 goes to the band.
                                editor.putString("SedentaryTime", etSedentary.getText().toString());
                                editor.commit();
                                mBleDeviceManager.sendNoticeSedentary(type, true, sedentarytime);
                            } else if (!switchsedentary.isChecked()) {
                                editor.putString("SedentaryStatus", "off");
                                editor.commit();
                                mBleDeviceManager.sendNoticeSedentary(type, false, sedentarytime);
                            }
                        }
                    }
                });

                // Saves all three settings in one pass, then shows a confirmation and closes the
                // screen.
                ivtick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
                            Toast.makeText(Notification.this, "Band is not connected. Re-establish the connection.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (switchcall.isChecked()) {
                                editor.putString("CallStatus", "on");
                                editor.commit();
                            } else if (!switchcall.isChecked()) {
                                editor.putString("CallStatus", "off");
                                editor.commit();
                            }

                            if (switchmessage.isChecked()) {
                                editor.putString("MessageStatus", "on");
                                editor.commit();
                            } else if (!switchmessage.isChecked()) {
                                editor.putString("MessageStatus", "off");
                                editor.commit();
                            }

                            // The same parse rule applies here: non-numeric text is refused
                            // before anything reaches the band.
                            try {
                                // Call and message states are committed before this parse. Invalid
                                // minutes therefore leave those two saved, show the prompt and
                                // keep the screen open, with no Done message.
                                sedentarytime = Integer.parseInt(etSedentary.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(Notification.this, "Please enter the sedentary time in minutes.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int type = 1;

                            // From here on it matches the sedentary switch listener: SedentaryTime
                            // is saved only while the reminder is on.
                            if (switchsedentary.isChecked()) {
                                editor.putString("SedentaryStatus", "on");
                                editor.commit();
                                editor.putString("SedentaryTime", etSedentary.getText().toString());
                                editor.commit();
                                mBleDeviceManager.sendNoticeSedentary(type, true, sedentarytime);
                            } else if (!switchsedentary.isChecked()) {
                                editor.putString("SedentaryStatus", "off");
                                editor.commit();
                                mBleDeviceManager.sendNoticeSedentary(type, false, sedentarytime);
                            }

                            Toast.makeText(Notification.this, "Done", Toast.LENGTH_SHORT).show();

                            // Back to Services, which opened this screen
                            finish();
                        }
                    }
                });

                ivback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without saving anything more. Changes the switch listeners
                        // already committed stay saved.
                        finish();
                    }
                });

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mBluetoothAdapter is null when BLE is missing or no adapter exists. This runs after
        // onCreate even when finish() was called.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // Asks the system to show its enable-Bluetooth prompt, and the result is tagged with
            // REQUEST_ENABLE_BT.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }
}
