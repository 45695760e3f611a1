/*
 * Connection error codes: 0 for none, then device not found, service discovery, channel number and
 * channel opening failures.
 */
package ixtatec.YOGo.VikBLELib;

public class ErrorCode {
	public static final int ERROR_CODE_NONE = 0;
	public static final int ERROR_CODE_DEVCIE_NOT_FOUND = 1;
	public static final int ERROR_CODE_DESCOVER_SERVICE_ERR = 2;
	public static final int ERROR_CODE_CHANNEL_NUMBER_ERR = 3;
	public static final int ERROR_CODE_OPEN_CHANNEL_ERR = 4;
}
