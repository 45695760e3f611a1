/*
 * Connects an app to a step- and sleep-tracking BLE device. It looks up a background
 * BluetoothLe4ExternalService and registers itself for that service's connection callbacks and
 * data callbacks. It encodes commands as small byte frames and turns incoming frames into
 * broadcast Intents. startService posts a delayed initService, and initService keeps retrying
 * every 200 ms until the service is found; it then connects to any address saved while waiting.
 * Outgoing frames either go straight to the service or, through writeDataToBle, wait in a queue
 * that is flushed when the channel opens. Step and sleep syncs keep state: a request clears a
 * list, detail frames add to it, and a finish frame broadcasts it.
 */
package ixtatec.YOGo.VikBLELib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Both listener roles are implemented here, so the service delivers connection events and raw
 * frames to this object. Most results leave as broadcasts on mContext rather than as return
 * values.
 */
public class BleDeviceManager implements BleConnectLisener, BleTransportLisener {
    protected static final String TAG = "A10-Ble";

    public final static int TYPE_STEP_SUMMARY = 201;
    public static final int TYPE_STEP_DETAIL = 202;
    public static final int TYPE_STEP_REALTIME = 203;
    public static final int TYPE_STEP_FINISH = 204;
    public static final int TYPE_SLEEP_SUMMARY = 205;
    public static final int TYPE_SLEEP_DETAIL = 206;
    public static final int TYPE_SLEEP_FINISH = 207;
    public static final int TYPE_SETTING_TIME = 208;
    public static final int TYPE_SETING_NOTICE = 209;
    public static final int TYPE_HEART_DATA = 210;
    public static final int TYPE_BOUND_RESULT = 211;

    /**
     * Built by the first getInstance call and kept in a static field, together with the context it
     * was first given.
     */
    private static BleDeviceManager instance = null;
    private Context mContext;
    private BluetoothLe4ExternalService mBleService;
    /**
     * Totals from the most recent summary frame; each one is overwritten, not accumulated.
     */
    private int mTotalStep;
    private int mTotalCaloric;
    private int mTotalDistance;
    private int mTotalMinute;

    /**
     * Date fields of the first detail record in a step sync; -1 for the year and 0 for the others
     * mean not yet seen.
     */
    private int mStartYear = -1;
    private int mStartMonth = 0;
    private int mStartDate = 0;
    private int mStartHour = 0;
    private int mStartMinute = 0;

    /**
     * Step records gathered between syncRunData and the step finish frame.
     */
    private List<StepBean> mStepList = new ArrayList<StepBean>();
    // A connect asked for before the service is up, and frames written before the device is ready
    private String mConnectAddress;
    private List<byte[]> mWaitReady = new ArrayList<byte[]>();
    /**
     * Sleep segments gathered after a sleep request or summary frame, up to the sleep finish
     * frame.
     */
    private List<SleepTimeBean> sleepEachList = new ArrayList<>();
    /**
     * Bounds of the last decoded segment as unpadded text, such as 2016-3-5 22:30, which df parses
     * back.
     */
    private String startTime;
    private String endTime;
    /**
     * Parses the strings built in onReceiverSleepDataDetail; the separators end each number, so
     * single-digit months, days, hours and minutes still parse.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Message code that makes the handler run initService.
     */
    private static final int SET_BLE_AUTO_RECONNECT = 1;
    /**
     * Base year: devices send years as an offset from it, and syncTime subtracts it before
     * sending.
     */
    public static final int DEFAULT_YEAR = 2015;

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that creates the
     * manager. That thread must have a Looper, and the delayed initService calls run on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SET_BLE_AUTO_RECONNECT:
                initService();
                break;

            default:
                break;
            }
        }
    };

    /**
     * if the context is an Activity, please use the getAppliccationContext(),
     * not Activity... Otherwise will make a memory lease
     * 
     * @param context
     */
    public BleDeviceManager(Context context) {
        mContext = context;
        // Tries to bind at once; if the service is not up yet, initService calls startService and
        // the 200 ms retry loop begins.
        initService();
    }

    /**
     * Every call, not only the first, starts the service again and schedules another initService,
     * which registers the listeners again. Once the instance exists, later contexts are ignored.
     */
    public static BleDeviceManager getInstance(Context context) {
        if (instance == null)
            instance = new BleDeviceManager(context);
        instance.startService();
        return instance;
    }

    /**
     * Asks Android to start the service, then posts SET_BLE_AUTO_RECONNECT 200 ms later. The
     * running instance is found through a static getter, so the lookup is retried after a pause
     * rather than waited on.
     */
    public void startService() {
        Intent gattServiceIntent = new Intent(mContext,
                BluetoothLe4ExternalService.class);
        mContext.startService(gattServiceIntent);
        mHandler.sendEmptyMessageDelayed(SET_BLE_AUTO_RECONNECT, 200);
    }

    /**
     * On success this registers the object for both kinds of callback, turns auto reconnect off
     * and connects to any address saved by connectDevice. On failure it calls startService, which
     * schedules this method again, so it repeats every 200 ms until getService returns a service.
     */
    public void initService() {
        mBleService = BluetoothLe4ExternalService.getService();
        if (mBleService != null) {
            mBleService.registerBleLinser(this, this);
            mBleService.setAutoReconnect(false);
            if (mConnectAddress != null) {
                connectDevice(mConnectAddress);
                // Cleared after use so a later initService does not connect a second time.
                mConnectAddress = null;
            }
        } else {
            startService();
        }
    }

    public void setAutoReconnect(boolean auto) {
        if (mBleService != null) {
            mBleService.setAutoReconnect(false);
        }
    }

    /**
     * Only disconnects the device; the service keeps running.
     */
    public void destartService() {
        disConnectDevice();
    }

    @Override
    public void onConnectError(int errorCode) {
        // Passes the error code on unchanged as a broadcast extra.
        Intent intent = new Intent(BleActions.ACTION_CONNECT_DEVICE_ERROR);
        intent.putExtra(BleActions.ERROR_CODE, errorCode);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onConnectStateChange(int state) {
        // When the channel opens, frames queued by writeDataToBle are written in queue order and
        // the queue is cleared. This happens before listeners are told of the new state.
        if (state == BleState.STATE_CHANNEL_OPENED) {
            for (byte[] data : mWaitReady) {
                mBleService.writeDate(data);
            }
            mWaitReady.clear();
        }
        Intent intent = new Intent(BleActions.ACTION_CONNECT_STATE_CHANGE);
        intent.putExtra(BleActions.CONNECT_STATE, state);
        mContext.sendBroadcast(intent);
    }

    @Override
    public boolean onReceiverInfoData(int type, byte[] data) {
        Intent intent = new Intent(BleActions.ACTION_READ_DEVICE_INFO);
        intent.putExtra(BleActions.DEVICE_INFO_TYPE, type);
        // The bytes are decoded with the platform default charset, and the info type is passed
        // through so receivers can tell which field was read.
        intent.putExtra(BleActions.DEVICE_INFO, new String(data));
        mContext.sendBroadcast(intent);
        return false;
    }

    @Override
    public boolean onReceiverData(byte[] data) {
        boolean res = false;
        // Null and empty frames are dropped before any byte is indexed.
        if (data == null || data.length < 1)
            return res;
        byte cmd = data[0];
        // 127 marks an ack frame; the command follows in the next byte
        if (cmd == BleConfig.BT_ACK_FLAG) {
            // An ack frame needs at least the flag byte and a command byte.
            if (data.length < 2)
                return res;
            cmd = data[1];
        }
        switch (cmd) {
           case BleConfig.BT_RT_STEP_INFO:
               res = onReceiverRealTimeData     (data);
               break;
           case BleConfig.BT_CMD_SET_OWNER_INFO:
               onReceiverBoundResult     (data);
               break;
           // Both setting acks share one handler, which receives the whole frame and unwraps the
           // ack flag itself.
           case BleConfig.CLOCK_WARN_SETTING:
           case BleConfig.LONG_REST_START:
                onReceiverWarmSettingResult(data);
               break;
           case BleConfig.BT_SYNC_DATA_HEART_END:
           case BleConfig.BT_ACK_HEART_DATA:
           case BleConfig.BT_HEART_BREATHE_END:
                onReceivedEcgData(data);
               break;
           case BleConfig.BT_ACK_HEART_DATA_STATE:
                if (data.length > 1)
                    onReceivedEcgSignal(data[1]);
               break;
           case BleConfig.BT_ACK_TOTAL_STEP_DATA:
               res = onReceiverRunDataSummary     (data);
               break;
           case BleConfig.BT_ACK_STEP_RECODER_DETAIL:
               res = onReceiverRunDataDetail     (data);
               break;
           case BleConfig.BT_CMD_STEP_DATA_FINISH:
               onReciverStepDataEnd     (data);
               break;
           case BleConfig.BT_ACK_SLEEP_SUMMAY_DATA:
               onReceiverSleepDataSummary     (data);
               break;
           case BleConfig.BT_ACK_SLEEP_RECODER_DETAIL:
               onReceiverSleepDataDetail     (data);
               break;
           case BleConfig.BT_CMD_SLEEP_DATA_FINISH:
               onReciverSleepDataEnd(data);
               break;
           default:
               break;
           }
        	
        return res;
    }

    private void parseAck(byte[] data) {
        byte ack = data[0];
    }

    /**
     * Maps a command byte to its NoticeType code for the ACTION_WARM_SETTING broadcast. Unknown
     * commands give 0, which no NoticeType constant uses.
     */
    private int getWarmSettingType(int type) {
        int res = 0;

        switch (type) {
        case BleConfig.CLOCK_WARN_SETTING:
            res = NoticeType.NOTILE_TYPE_WECHAT;
            break;
        case BleConfig.LONG_REST_START:
            res = NoticeType.NOTILE_TYPE_LONG_RESET;
            break;
        case BleConfig.BT_CMD_CALL_NOTICE:
            res = NoticeType.NOTILE_TYPE_COMING_CALL;
            break;
        case BleConfig.BT_CMD_CALL_ANSWER:
            res = NoticeType.NOTILE_TYPE_CALL_ANSWER;
            break;
        case BleConfig.BT_CMD_SMS_NOTICE:
            res = NoticeType.NOTILE_TYPE_COMING_SMS;
            break;
        case BleConfig.BT_CMD_NOTIFI_QQ:
            res = NoticeType.NOTILE_TYPE_QQ;
            break;
        case BleConfig.BT_CMD_NOTIFI_WX:
            res = NoticeType.NOTILE_TYPE_WECHAT;
            break;
        default:
            break;
        }
        return res;
    }

    /**
     * @return
     * @category service related
     */
    public List<BluetoothDevice> getScanDeviceList() {
        // Returns null until the service has been found.
        return mBleService == null ? null : mBleService.getScanDeviceList();

    }

    /**
     * Uses the service's scan-then-connect call. Without a service the address is saved for
     * initService to connect later, and only the latest address is kept.
     */
    public void connectDevice(String address) {
        Log.i("test", "connectDevice address:"+ address);
        if (mBleService != null) {
            mBleService.connectWithScan(address, false);
        } else {
            mConnectAddress = address;
        }
    }

    public void disConnectDevice() {
        if (mBleService != null) {
            mBleService.disconnect();
        }
    }

    /**
     * While the service is missing, this reports BluetoothProfile.STATE_DISCONNECTED and starts
     * the service, so a later call can return the real state.
     */
    public int getDeviceConnectState() {
        if (mBleService == null) {
            startService();
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return mBleService.getConnectionState();
    }
 public boolean isDeviceReady() {
       
      // False whenever the service is missing, so writeDataToBle queues frames in that case.
      return mBleService != null && mBleService.isDeviceReady();
    }
    /**
     * @category scan devices
     */
    public void startScan() {
        // Without a service nothing is scanned; the service is started and the caller has to call
        // again.
        if (mBleService == null) {
            startService();
        } else if (mBleService != null) {
            mBleService.startScan();
        }
    }

    public void stopScan() {
        if (mBleService != null) {
            mBleService.stopScan();
        }
    }

    public void getDeviceInfo(int infoType) {
        if (mBleService != null) {
            mBleService.readDeviceInfo(infoType);
        }
    }

    public void setRemoteDeviceOwner() {
        // Sends the command byte followed by the six octets of this phone's Bluetooth address,
        // each parsed from hex. For 01:23:45:67:89:AB the frame is the command, then 0x01, 0x23,
        // 0x45, 0x67, 0x89, 0xAB. The frame has room for exactly six colon-separated octets.
        String remoteAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
        String[] strAddrs = remoteAddress.split(":");
        byte[] data = new byte[7];
        data[0] = (byte) BleConfig.BT_CMD_SET_OWNER_INFO;
        for (int i = 0; i < strAddrs.length; i++) {
            data[i + 1] = (byte) Integer.parseInt(strAddrs[i], 16);
        }
        writeDataToBle(data);
    }

    /**
     * A queued frame is held by reference and is only sent when onConnectStateChange reports
     * STATE_CHANNEL_OPENED.
     */
    public void writeDataToBle(byte[] data) {
       // Writes wait until the device reports ready.
       if(isDeviceReady()) {
           mBleService.writeDate(data);
       } else {
            mWaitReady.add(data);
       }
    }

    // 配置手表的接口
    public void requestHeartData(boolean open) {
        // A single command byte starts or stops heart data. Incoming frames whose command is the
        // stop code are routed to onReceivedEcgData.
        byte[] writeData;
        if (open) {
            writeData = new byte[] { (byte) BleConfig.BT_SYNC_DATA_HEART };
        } else {
            writeData = new byte[] { (byte) BleConfig.BT_SYNC_DATA_HEART_END };
        }
        writeDataToBle(writeData);
    }

    public void requestBreatheData(boolean open) {
        // Same one-byte start or stop pattern; incoming frames whose command is the stop code also
        // go to onReceivedEcgData.
        byte[] writeData;
        if (open) {
            writeData = new byte[] { (byte) BleConfig.BT_HEART_BREATHE_START };
        } else {
            writeData = new byte[] { (byte) BleConfig.BT_HEART_BREATHE_END };
        }
        writeDataToBle(writeData);

    }

    public void requestRunData(int height, int weight) {
        // The clock and the user profile are set before the step request. Those two are written
        // only if the service exists; otherwise they start it and send nothing. The step request
        // goes through writeDataToBle and is queued until the channel opens.
        syncTime();
        syncUserInfo(height, weight);
        syncRunData();
    }

    // 同步手表时间
    private void syncTime() {
        if (mBleService == null) {
            startService();
        }else {
            // The time string is split on colons and the seconds are dropped. For
            // 2016:03:05:10:30:12 the frame is the command, then 1, 3, 5, 10, 30, where the year
            // is sent as its offset from DEFAULT_YEAR.
            String currTime = DateAndTimeUtil.getCurrTime("yyyy:MM:dd:HH:mm:ss");
            String timeArray[] = currTime.split(":");
            int year = Integer.parseInt(timeArray[0]) - DEFAULT_YEAR;
            int month = Integer.parseInt(timeArray[1]);
            int date = Integer.parseInt(timeArray[2]);
            int hour = Integer.parseInt(timeArray[3]);
            int minute = Integer.parseInt(timeArray[4]);
            byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_SET_TIME,
                    (byte) year, (byte) month, (byte) date, (byte) hour,
                    (byte) minute };
            // Written directly, without going through the ready queue.
            mBleService.writeDate(writeData);
        }
    }

    // 发送用户数据
    private void syncUserInfo(int height, int weight) {
        if (mBleService == null) {
            startService();
        }else {
            // Only the low byte of height is sent. Weight goes as four big-endian bytes, so 70
            // becomes 00 00 00 46, and a height of 170 becomes 0xAA.
            byte strideStep = (byte) (height & 0xFF);
            byte weightyte1 = (byte) (weight >> 24 & 0xFF);
            byte weightyte2 = (byte) (weight >> 16 & 0xFF);
            byte weightyte3 = (byte) (weight >> 8 & 0xFF);
            byte weightyte4 = (byte) (weight & 0xFF);

            byte writeData[] = new byte[] { (byte) BleConfig.BT_CMD_SET_USER_INFO,
                    strideStep, weightyte1, weightyte2, weightyte3, weightyte4 };
            mBleService.writeDate(writeData);
        }
    }

    public void syncRunData() {
        // Clearing first means the finish broadcast carries only the records from this sync.
        mStepList.clear();
        byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_REQ_STEP_DATA };
        writeDataToBle(writeData);
    }

    /**
     * Decodes one step record, appends it to mStepList and always returns false. Frames shorter
     * than 17 bytes are skipped. Bytes 5 to 10 hold the step, distance and calorie counts as
     * 16-bit big-endian values, and bytes 14 to 16 hold three single-byte values.
     */
    private boolean onReceiverRunDataDetail(byte[] data) {
        boolean res = false;
        if (data.length < 17) {
            return res;
        }
        // Bytes 1 to 4 form a big-endian word. Year offset is in bits 27 to 31, month in 23 to 26,
        // day in 18 to 22, hour in 13 to 17 and minute in 7 to 12; bits 0 to 6 are not read. Bytes
        // 09 95 4F 00 give 2016, month 3, day 5, 10:30. When byte 1 has its top bit set the int
        // goes negative, but each mask still picks out the right bits.
        long time = ((data[1] & 0xFF) << 24) | ((data[2] & 0xFF) << 16)
                | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
        int year = (int) ((time >> 27) & 0x1F) + DEFAULT_YEAR;
        int month = (int) ((time >> 23) & 0x0F);
        int date = (int) ((time >> 18) & 0x1F);
        int hour = (int) ((time >> 13) & 0x1F);
        int minute = (int) ((time >> 7) & 0x3F);

        // A start field still at its initial value takes this record's value. So if the first
        // record falls on minute 0, a later record's minute fills mStartMinute.
        if (mStartYear < 0) {
            mStartYear = year;
        }

        if (mStartMonth == 0) {
            mStartMonth = month;
        }

        if (mStartDate == 0) {
            mStartDate = date;
        }

        if (mStartHour == 0) {
            mStartHour = hour;
        }

        if (mStartMinute == 0) {
            mStartMinute = minute;
        }

        int step = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        int distance = ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
        int caloric = ((data[9] & 0xFF) << 8) | (data[10] & 0xFF);

        int runType = data[13] & 0xFF;
        int runStepPen = data[14] & 0xFF;
        int runDisantancePen = data[15] & 0xFF;
        int runCaloricPen = data[16] & 0xFF;

        // The deprecated Date constructor takes years since 1900 and zero-based months, in the
        // default time zone: 2016-03-05 10:30 becomes Date(116, 2, 5, 10, 30).
        Date curGetDate = new Date(year - 1900, month - 1, date, hour, minute);
        long time_long = curGetDate.getTime();
        @SuppressWarnings("deprecation")
        int weekOfYear = DateAndTimeUtil.getWeekOfYear(curGetDate);
        mStepList.add(new StepBean(time_long, weekOfYear, step, distance,
                caloric, runStepPen, runDisantancePen, runCaloricPen));
        return res;
    }

    /**
     * Needs 14 bytes, and bytes 1 and 2 are skipped. Steps, distance and calories are 24-bit
     * big-endian values in bytes 3 to 5, 6 to 8 and 9 to 11, so 00 27 10 gives 10000 steps. Active
     * minutes are 16-bit in bytes 12 and 13. The result goes out on the real-time action with
     * RT_ACTIVETIME added.
     */
    private boolean onReceiverRunDataSummary(byte[] data) {
        if (data.length < 14) {
            return false;
        }
        mTotalStep = 0;
        mTotalCaloric = 0;
        mTotalDistance = 0;

        mTotalStep = ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8)
                | (data[5] & 0xFF);
        mTotalDistance = ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 8)
                | (data[8] & 0xFF);
        mTotalCaloric = ((data[9] & 0xFF) << 16) | ((data[10] & 0xFF) << 8)
                | (data[11] & 0xFF);
        mTotalMinute = ((data[12] & 0xFF) << 8) | (data[13] & 0xFF);

        Intent intent = new Intent(BleActions.ACTION_RT_STEP_DATA);
        intent.putExtra(BleActions.RT_STEP, mTotalStep);
        intent.putExtra(BleActions.RT_DISTANCE, mTotalDistance);
        intent.putExtra(BleActions.RT_CALORIC, mTotalCaloric);
        intent.putExtra(BleActions.RT_ACTIVETIME, mTotalMinute);
        mContext.sendBroadcast(intent);

        return true;
    }

    private void onReciverStepDataEnd(byte[] data) {
        // Broadcasts the records collected since syncRunData; the list is not cleared here, so it
        // stays until the next sync.
        Intent intent = new Intent(BleActions.ACTION_STEP_DATA);
        intent.putExtra(BleActions.STEP_DATA,
                (Serializable) mStepList);
        mContext.sendBroadcast(intent);
    }

    // 读取手表实时的计步接口
    private boolean onReceiverRealTimeData(byte[] data) {
        // Needs 7 bytes: three 16-bit big-endian counts in bytes 1 to 6, each capped at 65535.
        // Unlike the summary, this broadcast has no active-time extra.
        if (data.length < 7) {
            return false;
        }
        int totalStep = 0;
        int totalDistance = 0;
        int totalCaloric = 0;

        totalStep = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        totalDistance = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
        totalCaloric = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);

        Intent intent = new Intent(BleActions.ACTION_RT_STEP_DATA);
        intent.putExtra(BleActions.RT_STEP, totalStep);
        intent.putExtra(BleActions.RT_DISTANCE, totalDistance);
        intent.putExtra(BleActions.RT_CALORIC, totalCaloric);
        mContext.sendBroadcast(intent);
        return true;
    }

    // 获取手表的每阵睡眠数据接口
    private void onReceiverSleepDataDetail(byte[] data) {
        // Needs 10 bytes: a state byte, then start and end times packed the same way as step
        // record times.
        if (data.length < 10) {
            return;
        }
        SleepTimeBean eachSleepTimeBean = new SleepTimeBean();

        // Read as a signed byte. Only states 0 to 3 set the segment type; any other state leaves
        // setType uncalled.
        int sleepState = data[1];
        // start Time
        long time_start = ((data[2] & 0xFF) << 24)
                | ((data[3] & 0xFF) << 16)
                | ((data[4] & 0xFF) << 8)
                | (data[5] & 0xFF);
        int year_start = (int) ((time_start >> 27) & 0x1F) + DEFAULT_YEAR;
        int month_start = (int) ((time_start >> 23) & 0x0F);
        int date_start = (int) ((time_start >> 18) & 0x1F);
        int hour_start = (int) ((time_start >> 13) & 0x1F);
        int minute_start = (int) ((time_start >> 7) & 0x3F);

        // The fields are joined without zero padding, for example 2016-3-5 22:5, and df reads that
        // back as 22:05.
        startTime = year_start + "-" + month_start + "-" + date_start + " "
                + hour_start + ":" + minute_start;

        // end Time
        long time_end = ((data[6] & 0xFF) << 24)
                | ((data[7] & 0xFF) << 16)
                | ((data[8] & 0xFF) << 8)
                | (data[9] & 0xFF);
        int year_end = (int) ((time_end >> 27) & 0x1F) + DEFAULT_YEAR;
        int month_end = (int) ((time_end >> 23) & 0x0F);
        int date_end = (int) ((time_end >> 18) & 0x1F);
        int hour_end = (int) ((time_end >> 13) & 0x1F);
        int minute_end = (int) ((time_end >> 7) & 0x3F);

        endTime = year_end + "-" + month_end + "-" + date_end + " " + hour_end
                + ":" + minute_end;

        Date start_time = null;
        Date end_time = null;
        try {
            start_time = df.parse(startTime);
            end_time = df.parse(endTime);
            long startTimeInLong = start_time.getTime();
            long endTimeInLong = end_time.getTime();
            // Duration in whole minutes, truncated: a segment from 22:30 to 23:15 gives 45. An end
            // before the start gives a negative value.
            long sleepDurationInLong = (endTimeInLong - startTimeInLong) / (1000 * 60);
            switch (sleepState) {
            case 0:
                eachSleepTimeBean.setType(0);
                break;
            case 1:
                eachSleepTimeBean.setType(1);
                break;
            case 3:
                eachSleepTimeBean.setType(3);
                break;
            case 2:
                eachSleepTimeBean.setType(2);
                break;
            default:
                break;
            }
            eachSleepTimeBean.setStartTime(start_time.getTime());
            eachSleepTimeBean.setSleepTime((int) sleepDurationInLong);
            sleepEachList.add(eachSleepTimeBean);
        } catch (ParseException e) {
            // If df cannot parse a string, this segment is dropped and nothing is added to the
            // list.
            e.printStackTrace();
        }
    }

    // 接收手表睡眠数据汇总
    private void onReceiverSleepDataSummary(byte[] data) {
        // Clears the segment list even when the frame is too short, so the detail frames that
        // follow build a fresh list.
        sleepEachList.clear();
        if (data.length < 10) {
            return;
        }
        int sleepTotalCount = data[1] & 0xFF;
        // start Time
        long time_start = ((data[2] & 0xFF) << 24)
                | ((data[3] & 0xFF) << 16)
                | ((data[4] & 0xFF) << 8)
                | (data[5] & 0xFF);
        int yearStart = (int) ((time_start >> 27) & 0x1F) + DEFAULT_YEAR;
        int monthStart = (int) ((time_start >> 23) & 0x0F);
        int dateStart = (int) ((time_start >> 18) & 0x1F);
        int hourStart = (int) ((time_start >> 13) & 0x1F);
        int minuteStart = (int) ((time_start >> 7) & 0x3F);
        // end Time
        long time_end = ((data[6] & 0xFF) << 24) | ((data[7] & 0xFF) << 16)
                | ((data[8] & 0xFF) << 8) | (data[9] & 0xFF);
        int yearEnd = (int) ((time_end >> 27) & 0x1F) + DEFAULT_YEAR;
        int monthEnd = (int) ((time_end >> 23) & 0x0F);
        int dateEnd = (int) ((time_end >> 18) & 0x1F);
        int hourEnd = (int) ((time_end >> 13) & 0x1F);
        int minuteEnd = (int) ((time_end >> 7) & 0x3F);
    }

    public void requestSleepData() {
        // Unlike writeDataToBle, this request is never queued. If the device is not ready nothing
        // is sent, although the list is still cleared.
        if (mBleService == null) {
            startService();
        } else {
            sleepEachList.clear();
            byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_REQ_SLEEP_DATA };
            if(isDeviceReady()){
                mBleService.writeDate(writeData);
            }
            
        }
    }

    private void onReciverSleepDataEnd(byte[] data) {
        // Sends the segments gathered since the last clear, using the list field itself as the
        // Serializable extra.
        Intent intent = new Intent(BleActions.ACTION_SLEEP_DATA);
        intent.putExtra(BleActions.SLEEP_DATA,
                (Serializable) sleepEachList);
        mContext.sendBroadcast(intent);
    }

    private void onReceivedEcgSignal(int ecgSignal) {
        Intent intent = new Intent(BleActions.ACTION_ECG_SIGNAL);
        intent.putExtra(BleActions.ECG_SIGNAL, ecgSignal);
        mContext.sendBroadcast(intent);
    }

    private void onReceivedEcgData(byte[] data) {
        // The whole frame, command byte included, goes into the extra.
        Intent intent = new Intent(BleActions.ACTION_ECG_DATA);
        intent.putExtra(BleActions.ECG_DATA, data);
        mContext.sendBroadcast(intent);
    }

    /**
     * Unwraps the ack flag (127) itself because it receives the whole frame. The result byte is
     * widened to int with its sign, so values above 0x7F arrive as negative numbers.
     */
    private void onReceiverWarmSettingResult(byte[] data) {
        if (data.length < 2) {
            return;
        }
        byte cmdType = data[0];
        byte cmdResult = data[1];
        if (cmdType == 127) {
            if (data.length < 3) {
                return;
            }
            cmdType = data[1];
            cmdResult = data[2];
        }
        Intent intent = new Intent(BleActions.ACTION_WARM_SETTING);
        intent.putExtra(BleActions.SET_TYPE,
                getWarmSettingType(cmdType));
        intent.putExtra(BleActions.SET_RESULT, (int) cmdResult);
        mContext.sendBroadcast(intent);
    }

    public void onReceiverBoundResult(byte[] data) {
        byte2HexString(data);
    }

    // /////////////////////////////////////////Notice////////////////////////
    @SuppressLint("ShowToast")
    public void sendClockWarnSetting(boolean open, int reminderType,
            int year, int month, int date, int hour, int minute, int dayFlag,
            int warmId) {
        // Needs the service; without it the service is started and the setting is not sent.
        if (mBleService == null) {
            startService();
        } else {
            // Frame layout: command, open flag, repeat code, year, month, day, hour, minute, day
            // flags, alarm id. A one-time alarm sends repeat code 1 with its date and day flags
            // 0xFF. Every-day sends repeat code 1 with 0xFF for the date and the day flags. Custom
            // sends 7, a 0xFF date and the caller's dayFlag. Any other reminderType leaves bytes 2
            // to 5 at zero. The year is cast to a byte as given, with no DEFAULT_YEAR offset.
            byte[] datas = new byte[10];
            datas[0] = (byte) BleConfig.CLOCK_WARN_SETTING;
            datas[1] = (byte) (open ? BleConfig.CLOCK_WARN_SETTING_OPEN : BleConfig.CLOCK_WARN_SETTING_CLOSE);
            switch (reminderType) {
            case BleConfig.CLOCK_WARN_TYPE_ONCE:
                datas[2] = (byte) 0x01;
                datas[3] = (byte) year;
                datas[4] = (byte) month;
                datas[5] = (byte) date;
                dayFlag = 0xFF;
                break;
            case BleConfig.CLOCK_WARN_TYPE_EVERYDAY:
                datas[2] = (byte) 0x01;
                datas[3] = (byte) 0xFF;
                datas[4] = (byte) 0xFF;
                datas[5] = (byte) 0xFF;
                dayFlag = 0xFF;
                break;
            case BleConfig.CLOCK_WARN_TYPE_CUSTOM:
                datas[2] = (byte) 0x07;
                datas[3] = (byte) 0xFF;
                datas[4] = (byte) 0xFF;
                datas[5] = (byte) 0xFF;
                break;
            default:
                break;
            }

            datas[6] = (byte) hour;
            datas[7] = (byte) minute;
            datas[8] = (byte) dayFlag;
            datas[9] = (byte) warmId;
            mBleService.writeDate(datas);
        }
    }

    public void sendNotice(int noticeType, boolean open) {
        if (mBleService == null) {
            startService();
        } else {
            // The long-rest case writes a 3-byte frame whose last byte is 1 to enable and 0 to
            // disable. The other types hand off to one-byte senders.
            switch (noticeType) {
            case NoticeType.NOTILE_TYPE_LONG_RESET:
                byte[] sedentaryDatas = new byte[3];
                sedentaryDatas[0] = (byte) BleConfig.LONG_REST_START;
                sedentaryDatas[1] = (byte) (open ? 0x00 : 0x00);
                sedentaryDatas[2] = (byte) (open ? 0x01 : 0x00);
                mBleService.writeDate(sedentaryDatas);
                break;
            case NoticeType.NOTILE_TYPE_COMING_CALL:
                sendCallNotice();
                break;
            case NoticeType.NOTILE_TYPE_COMING_SMS:
                sendSMSNotice();
                break;
            case NoticeType.NOTILE_TYPE_QQ:
                notifiQQ();
                break;
            case NoticeType.NOTILE_TYPE_WECHAT:
                notifiWX();
                break;

            case NoticeType.NOTILE_TYPE_CALL_ANSWER:
                sendCallAnswer();
                break;
            default:
                break;
            }
        }
    }
    
    public void sendNoticeSedentary(int noticeType, boolean open,int reminderTime) {
        if (mBleService == null) {
            startService();
        } else {
            // Only the long-rest type sends anything. When enabling, its third byte is
            // reminderTime cast to a byte, so only values 0 to 255 pass unchanged.
            switch (noticeType) {
            case NoticeType.NOTILE_TYPE_LONG_RESET:
                byte[] sedentaryDatas = new byte[3];
                sedentaryDatas[0] = (byte) BleConfig.LONG_REST_START;
                sedentaryDatas[1] = (byte) (open ? 0x00 : 0x00);
                sedentaryDatas[2] = (byte) (open ? reminderTime : 0x00);
                mBleService.writeDate(sedentaryDatas);
                break;
            case NoticeType.NOTILE_TYPE_COMING_CALL:
                break;
            case NoticeType.NOTILE_TYPE_COMING_SMS:
                break;
            case NoticeType.NOTILE_TYPE_QQ:
                break;
            case NoticeType.NOTILE_TYPE_WECHAT:
                break;

            case NoticeType.NOTILE_TYPE_CALL_ANSWER:
                break;
            default:
                break;
            }
        }
    }
    
    
    
    /**
     * These one-byte senders rely on sendNotice having checked mBleService, and they write even
     * when the device is not ready.
     */
    @SuppressLint("ShowToast")
    private void sendSMSNotice() {
        byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_SMS_NOTICE };
        mBleService.writeDate(writeData);
    }

    @SuppressLint("ShowToast")
    private void sendCallNotice() {
        byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_CALL_NOTICE };
        mBleService.writeDate(writeData);
    }

    @SuppressLint("ShowToast")
    private void sendCallAnswer() {
        byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_CALL_ANSWER };
        mBleService.writeDate(writeData);
    }

    private void notifiQQ() {
        byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_NOTIFI_QQ };
        // These two notices are sent only when the device is ready; otherwise they are neither
        // written nor queued.
        if(isDeviceReady()){
        mBleService.writeDate(writeData);
        }
    }

    private void notifiWX() {
        byte[] writeData = new byte[] { (byte) BleConfig.BT_CMD_NOTIFI_WX };
        if(isDeviceReady()){
            mBleService.writeDate(writeData);
        }
    }

    /*
     * 字节转十六进制
     * @param b 需要进行转换的byte字节
     * @return String 大写十六进制字符串, 每个Byte两位, 无分隔
     */
    @SuppressLint("DefaultLocale")
    public static final String byte2HexString(byte[] b) {
        // Each byte becomes two uppercase hex digits, padded with a leading zero where needed, so
        // {0x0A, (byte) 0xFF} gives 0AFF. An empty array gives an empty string.
        if (b == null) {
            throw new IllegalArgumentException(
                    "Argument b ( byte array ) is null! ");
        }
        String hs = "";
        String stmp = "";

        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(b[n] & 0xFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase();
    }
}
