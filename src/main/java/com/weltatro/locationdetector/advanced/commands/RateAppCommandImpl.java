package com.weltatro.locationdetector.advanced.commands;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.weltatro.locationdetector.lib.commands.Command;

/**
 * Opens this application's page in the store app, or in the browser when no store app is
 * installed.
 */
public class RateAppCommandImpl implements Command {

    private Activity activity;

    public RateAppCommandImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        String packageName = activity.getPackageName();
        // Starting is tried directly: since Android 11 resolveActivity finds no store app unless
        // the manifest declares queries.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
