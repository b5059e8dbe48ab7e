/*
 * Stand-in for the Appirater rating prompt: counts launches in the app's preferences and, after
 * LAUNCHES_UNTIL_PROMPT of them, asks the user to rate the app. Rate opens the app's store page,
 * later asks again after as many launches more, no thanks never asks again.
 */
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class Appirater {
    static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String PREFS = "appirater";
    private static final String LAUNCHES = "launch_count";
    private static final String DONT_SHOW = "dontshow";

    private Appirater() {
    }

    public static void appLaunched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return;
        }
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        prefs.edit().putInt(LAUNCHES, launches).commit();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW, true).commit();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store on this device
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(LAUNCHES, 0).commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW, true).commit();
                    }
                })
                .show();
    }
}
