/*
 * Codes 1 to 7 naming reminder kinds: inactivity, incoming call, call answered, SMS, two messaging
 * apps and clock alarm; each value is distinct.
 */
package ixtatec.YOGo.VikBLELib;

/**
 * @category 通信指令
 */
public class NoticeType {
	
	public static final int NOTILE_TYPE_LONG_RESET = 0X01;//长时间未运动
	public static final int NOTILE_TYPE_COMING_CALL = 0X02;//来电
	public static final int NOTILE_TYPE_CALL_ANSWER = 0X03;
	public static final int NOTILE_TYPE_COMING_SMS = 0X04;
	public static final int NOTILE_TYPE_QQ = 0X05;
	public static final int NOTILE_TYPE_WECHAT = 0X06;
    public static final int NOTILE_TYPE_CLOCK = 0X07;
}
