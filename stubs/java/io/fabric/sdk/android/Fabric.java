// Stands in for Fabric's io.fabric.sdk.android.Fabric, the crash-report service's entry point
// (not served by any registry here): it only holds the kits it is given; nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
