/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), written for this project. It only has the
 * call the app makes at start; it sends no crash reports and does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
