// Stands in for Fabric's io.fabric.sdk.android.Kit (not served by any registry here): a service
// handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
