package ixtatec.YOGo.VikBLELib;

/**
 * Connection and scan state codes; the numbering is continuous from 100 to 107.
 */
public class BleState {
	//-----scan device complete----
    
	public static final int STATE_SCANING_DEVICE = 100;
	public static final int STATE_SCAN_FINISHED = 101;
	public static final int STATE_SCAN_TIME_OUT = 102;
	
	//-----connect device----
	public static final int STATE_DISCONNECT_DEVICE = 103;// disconnect or time out of connect
	public static final int STATE_CONNECTING_DEVICE = 104;
	public static final int STATE_CONNECTED_DEVICE = 105;
	
	//----discover service and open channel----
	public static final int STATE_DISCOVER_SERVICE = 106;
	public static final int STATE_CHANNEL_OPENED = 107;	
}
