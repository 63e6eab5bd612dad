/*
 * Opens an email chooser with a sightseeing request for the given location, addressed to one fixed
 * recipient.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

public class RequestLocationSightseeing implements Command {

    private Context context;
    private LocationInfo locationInfo;

    public RequestLocationSightseeing(Context context, LocationInfo locationInfo) {
        this.context = context;
        this.locationInfo = locationInfo;
    }

    @Override
    public void execute() {
        String[] to = {"sights@mail.example"};
        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", to[0], null));
        String subject = "Sightseeing request";
        // The location is put into the body text through its toString form.
        String messageBody = context.getString(R.string.claimSightText, locationInfo.toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        // The chooser title is a hard-coded string, while the body text comes from resources.
        context.startActivity(Intent.createChooser(intent, "Sightseeing request"));
    }
}
