package ixtatec.YOGo.VikBLELib;

/**
 * Callbacks from the BLE service for incoming device data.
 */
public interface BleTransportLisener {

    /**
     * Receive Notify or Indicate Data
     * 
     * @param value
     * @return reserved
     */
    boolean onReceiverData(byte[] value);


    /**
     * Get information value from device's INFO Service
     * 
     * @param infoType
     * @param infoValue
     * @return result
     */
    boolean onReceiverInfoData(int infoType, byte[] infoValue);
}
