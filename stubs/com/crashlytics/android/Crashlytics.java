/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), written for this project. It is
 * only the object handed to Fabric.with; it collects and sends nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
