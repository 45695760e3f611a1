/*
 * Codes 0 to 3 naming four device information fields: manufacturer, model number, firmware and
 * hardware revision.
 */
package ixtatec.YOGo.VikBLELib;

public class DeviceInfo {
	public static final int DEVICE_MANUFACTURER_NAME = 0x00;
	public static final int DEVICE_MODEL_NUMBER = 0x01;
	public static final int DEVICE_FIRMWARE_REVISION = 0x02;//software
	public static final int DEVICE_HARDWARE_REVISION = 0x03;
}
