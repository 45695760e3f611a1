// Stands in for com.crashlytics.android.Crashlytics, the crash-report kit (not served by any
// registry here): it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
