package ixtatec.YOGo;

import android.os.Environment;

/**
 * Only reports whether external storage is mounted.
 */
public class CheckForSDCard {
    //Check If SD Card is present or not method
    public boolean isSDCardPresent() {
        // MEDIA_MOUNTED_READ_ONLY counts as not present.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            return true;
        }
        return false;
    }
}
