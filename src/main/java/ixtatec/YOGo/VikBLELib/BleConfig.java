/*
 * Holds the device protocol constants: byte-sized command and acknowledgement codes, option values
 * for alarms, and UUID strings naming services and characteristics. Codes in each feature group
 * sit in consecutive ranges, and every command code here is distinct. SEVICENUM is the one
 * non-final field, so it is mutable state shared by every user of the class.
 */
package ixtatec.YOGo.VikBLELib;

public class BleConfig {

    public final static int BT_ACK_SUCCESS = 0x00;
    public final static int BT_ACK_FAIL = 0x01;
    /**
     * 0x7F (127) is the largest non-negative value of a signed Java byte.
     */
    public final static int BT_ACK_FLAG = 0x7F;
    public final static int BT_CMD_SMS_NOTICE = 0x39;//短信提醒
    public final static int BT_CMD_CALL_NOTICE = 0x3A;//来电提醒
    public final static int BT_CMD_CALL_ANSWER = 0x3B;//来电接听
    public final static int BT_CMD_SET_TIME = 0x20;//设置时间
    public final static int BT_CMD_SET_USER_INFO = 0x21;//设置用户信息
    public final static int BT_CMD_SET_OWNER_INFO = 0x23;//设置机主信息
    public final static int BT_CMD_VIBRATE = 0x25;//震动提醒
    /**
     * Codes are not declared in numeric order (0x24 follows 0x25), so check for clashes by value
     * when adding one.
     */
    public final static int BT_CMD_RESET = 0x24;


    //设置闹钟
    public final static int CLOCK_WARN_SETTING = 0x30;//闹钟设置
    /**
     * These are small option values, not command codes; 0 and 1 also equal the ACK results, so
     * only context tells them apart.
     */
    public final static int CLOCK_WARN_SETTING_CLOSE = 0;//关闭
    public final static int CLOCK_WARN_SETTING_OPEN = 1;//开启
    public final static int CLOCK_WARN_TYPE_ONCE = 0;//一次
    public final static int CLOCK_WARN_TYPE_EVERYDAY = 1;//每天
    public final static int CLOCK_WARN_TYPE_CUSTOM = 2;//自定义


    /*
     *  久坐提醒
     */
    public static final int LONG_REST_START   =  0x36;//长时间静坐提醒功能设置
    public static final int LONG_REST_WARN    =  0x37;//长时间静坐提醒功能持续提醒命令
    public static final int LONG_REST_CANCEL  =  0x38;//长时间静坐提醒功能关闭

    //服务
    public static   int SEVICENUM = 0x00;
    /**
     * Vendor UUIDs share one trailing part and differ only in the first group; each service pairs
     * a TX and an RX characteristic.
     */
    public final static String SETTING_SERVICE_UUID = "0a10cb10-0000-0000-00cb-075582842602";
    public final static String SETTING_TX_CHAR_UUID = "0a10cb11-0000-0000-00cb-075582842602";
    public final static String SETTING_RX_CHAR_UUID = "0a10cb12-0000-0000-00cb-075582842602";
    public final static String SETTING_NOTICE_TX_CHAR_UUID = "0a10cb13-0000-0000-00cb-075582842602";
    public final static String SETTING_NOTICE_RX_CHAR_UUID = "0a10cb14-0000-0000-00cb-075582842602";

    public final static String RT_DATA_SERVICE_UUID = "0a10cb00-0000-0000-00cb-075582842602";
    public final static String RT_DATA_TX_CHAR_UUID = "0a10cb01-0000-0000-00cb-075582842602";
    public final static String RT_DATA_RX_CHAR_UUID = "0a10cb02-0000-0000-00cb-075582842602";

    public final static String DATA_SERVICE_UUID = "0a10cb20-0000-0000-00cb-075582842602";
    public final static String DATA_STEP_TX_UUID = "0a10cb21-0000-0000-00cb-075582842602";
    public final static String DATA_STEP_RX_UUID = "0a10cb22-0000-0000-00cb-075582842602";
    public final static String DATA_SLEEP_TX_UUID = "0a10cb23-0000-0000-00cb-075582842602";
    public final static String DATA_SLEEP_RX_UUID = "0a10cb24-0000-0000-00cb-075582842602";

//服务关联的数据
    /**
     * 电量信息
     */
    public final static String DEFAULT_CHANEL_BATTARY_NOTIFY_CHAR_UUID = "0a102a19-0000-0000-00cb-075582842602";//电压设备的Value
    public final static String HEART_SERVICE_UUID = "0a10cb30-0000-0000-00cb-075582842602";
    public final static String HEART_TX_UUID = "0a10cb31-0000-0000-00cb-075582842602";
    public final static String HEART_RX_UUID = "0a10cb32-0000-0000-00cb-075582842602";

    /**
     * These are standard 16-bit Bluetooth SIG ids on the SIG base UUID, in upper-case hex while
     * the vendor ones are lower-case, so plain string comparison must ignore case.
     */
    public static final String  DEVICE_INFO_UUID="0000180A-0000-1000-8000-00805F9B34FB";
    public final static String DEVICE_MANUFACTURER_NAME_UUID = "00002A29-0000-1000-8000-00805F9B34FB";
    public final static String DEVICE_MODEL_NUMBER_UUID = "00002A24-0000-1000-8000-00805F9B34FB";
    public final static String DEVICE_HARDWARE_REVISION_UUID = "00002A27-0000-1000-8000-00805F9B34FB";
    public final static String DEVICE_FIRMWARE_REVISION_UUID = "00002A26-0000-1000-8000-00805F9B34FB";

    /**
     * A setting key, not a UUID.
     */
    public final static String DEVICE_AUTO_RECONNECT = "auto_reconnect";


    /*
     * 蓝牙心率有关
     */
    public final static int BT_ACK_HEART_DATA_STATE     =   0x42;//心率状态数据
    public final static int BT_ACK_HEART_DATA           =   0x43;//心率数据
    public final static int BT_SYNC_DATA_HEART	        =   0x40;//定义心率数据同步开始指令
    public final static int BT_SYNC_DATA_HEART_END	        =   0x41;//定义心率数据同步结束指令
    public final static int BT_HEART_BREATHE_START       =  0x44;//开启心跳检测
    public final static int BT_HEART_BREATHE_END         =  0x45;//关闭心跳检测
    public final static int BT_RT_STEP_INFO              =  0x10;//实时步数设备信息

 /*
  * 同步数据
  */
    public static final int BT_ACK_TOTAL_STEP_DATA      = 0x51;//总的统计信息返回--上传完毕
    public static final int BT_ACK_STEP_RECODER_DETAIL  = 0x52;//积分总计和总的运动时间信息返回

    public static final int BT_CMD_REQ_STEP_DATA        = 0x50;//积分总计和总的运动时间信息请求
    public static final int BT_CMD_STEP_DATA_FINISH     = 0x53;//积分总计和总的运动时间信息上传完毕

    public static final int BT_ACK_SLEEP_SUMMAY_DATA    = 0x55;//睡眠总体信息返回
    public static final int BT_ACK_SLEEP_RECODER_DETAIL = 0x56;//睡眠细节信息返回

    public static final int BT_CMD_REQ_SLEEP_DATA       = 0x54;//睡眠总体信息请求(睡眠总时间，深睡浅睡时间，惊醒次数)
    public static final int BT_CMD_SLEEP_DATA_FINISH    = 0x57;//睡眠数据上传完毕

    /**
     * Messaging-app notices follow SMS 0x39 and call 0x3A in the same range.
     */
    public static final int BT_CMD_NOTIFI_QQ            = 0x3D;//QQ消息提醒
    public static final int BT_CMD_NOTIFI_WX            = 0x3E;//微信消息提醒

    /**
     * Hour 20 exceeds hour 10, so a span from one to the other wraps past midnight. For example,
     * 23 and 2 both fall inside it, but no single start ≤ h < end test covers both.
     */
    public static final int BEGIN_SLEEP_HOUR            = 20;
    public static final int GET_UP_TIME_HOUR            = 10;
}
