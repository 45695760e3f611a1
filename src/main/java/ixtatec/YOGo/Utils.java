/*
 * Holds shared constants: a base download address, a zip URL built from it, and a local directory
 * name.
 */
package ixtatec.YOGo;

public class Utils {

    public static final String mainUrl = "https://203.0.113.10/FirmwareService/NRF51822/FW/";
    public static final String downloadZipUrl = Utils.mainUrl + "A12_dfu_app_v11b.zip";
    public static final String downloadDirectory = "downloads";

}
