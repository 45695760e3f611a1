/*
 * Callback pair reporting connection state changes and connection errors as integers.
 */
package ixtatec.YOGo.VikBLELib;

public interface BleConnectLisener {

    void onConnectStateChange(int status);
    void onConnectError(int error);
}
