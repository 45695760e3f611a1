package ixtatec.YOGo.DFU;

import android.app.Activity;

import ixtatec.YOGo.InfoOne;
import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The firmware update service started by InfoOne; its notification opens InfoOne.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return InfoOne.class;
    }
}
