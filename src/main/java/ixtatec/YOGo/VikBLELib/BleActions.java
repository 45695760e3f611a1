/*
 * Defines the shared string names for broadcast actions and the keys of the values they carry, so
 * that a sender and a listener match on exactly the same text. Action names use one of two dotted
 * prefixes, while keys are short plain names.
 */
package ixtatec.YOGo.VikBLELib;

public class BleActions {

    /**
     * Matching is by exact string, so editing any value here breaks every sender or listener that
     * still uses the old text.
     */
    public static final String ACTION_CONNECT_STATE_CHANGE = "com.cb.ble.ACTION_CONNECT_STATE_CHANGE";
    public static final String ACTION_CONNECT_DEVICE_ERROR = "com.cb.ble.ACTION_CONNECT_DEVICE_ERROR";
    /**
     * These four use a different prefix from the other actions, and that prefix is part of the
     * name a listener must match.
     */
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_BAT_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE";
    public final static String EXTRA_VALUE = "com.example.bluetooth.le.EXTRA_VALUE";
    public final static String EXTRA_LOCATION = "com.example.bluetooth.le.EXTRA_LOCATION";
    /**
     * Step and sleep actions carry stored history, whereas ACTION_RT_STEP_DATA carries live motion
     * data.
     */
    public static final String ACTION_STEP_DATA = "com.cb.ble.ACTION_STEP_DATA";//历史数据
    public static final String ACTION_SLEEP_DATA = "com.cb.ble.ACTION_SLEEP_DATA";//历史数据
    public static final String ACTION_RT_STEP_DATA = "com.cb.ble.ACTION_RT_STEP_DATA";//运动数据
    public static final String ACTION_WARM_SETTING = "com.cb.ble.ACTION_WARM_SETTING";//闹钟设置反馈
    public static final String  ACTION_READ_DEVICE_INFO="com.cb.ble.ACTION_READ_DEVICE_INFO";
    public static final String  ACTION_ECG_SIGNAL="com.cb.ble.ACTION_ECG_SIGNAL";
    public static final String  ACTION_ECG_DATA="com.cb.ble.ACTION_ECG_DATA";


    /**
     * Keys carry no prefix and only need to be unique among the values of one message.
     */
    public final static String STEP_DATA = "stepData";
    public final static String SLEEP_DATA = "sleepData";
    public final static String ECG_DATA = "ecgData";
    public final static String CONNECT_STATE = "connectState";
    public final static String ERROR_CODE = "errorCode";
    public final static String SET_RESULT = "setResult";//设置结果
    public final static String SET_TYPE = "setType";//闹钟，短信，通知等

    /**
     * The four real-time keys hold step count, distance, calories and active time.
     */
    public final static String RT_STEP = "rtStep";// 实时步数
    public final static String RT_DISTANCE = "rtDistance";// 距离
    public final static String RT_CALORIC = "rtCaloric";// 热量
    public final static String RT_ACTIVETIME = "rtActiveTime";// 活动时间


    public final static String  DEVICE_INFO="deviceInfo";
    public final static String  DEVICE_INFO_TYPE="infoType";
    public final static String  ECG_SIGNAL="ecgSignal";

}
