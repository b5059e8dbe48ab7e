/*
 * Stand-in for the GCM client library's GCMRegistrar, for a device without the push service: the
 * calls this app makes. register makes a registration id itself, keeps it in the app's
 * preferences and delivers it to the app's GCMIntentService as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String REG_ID = "regId";
    private static final String ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Every device has the stand-in push service. */
    public static void checkDevice(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        String regId = "stub-" + UUID.randomUUID();
        setRegistrationId(context, regId);
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** The registration id, or "" until the device is registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(REG_ID, regId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
    }

    /** The stand-in holds nothing for an activity to release. */
    public static void onDestroy(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
