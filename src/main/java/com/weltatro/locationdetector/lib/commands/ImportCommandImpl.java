/*
 * Reads locations from a file on external storage in a format the user picks, and adds them to the
 * database. As in the export command, execute checks the storage permission, offers a format list,
 * and the selected entry runs proceedImport. That method opens its own DAO, reads the whole file,
 * parses it with the factory's converter, and saves each entry, renaming entries whose names
 * already exist. Afterwards listeners are told that the locations have changed.
 */
package com.weltatro.locationdetector.lib.commands;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.converters.LocationConverter;
import com.weltatro.locationdetector.lib.converters.LocationConverterFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.enums.FileFormatType;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Command to import locations from file
 */
public class ImportCommandImpl implements Command {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Context context;

    public ImportCommandImpl(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        // Storage Permissions
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without the permission only the system prompt is shown, and the user must start the
        // import again after granting it.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(LocationPublisher.getInstance().getContext(), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return;
        }

        // Only JSON and TXT can be imported, and the labels are the same strings used by the
        // export dialog.
        final CharSequence[] items = {context.getString(R.string.dialogExportJSON),
                context.getString(R.string.dialogExportTXT)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (context.getString(R.string.dialogExportJSON).equals(items[item])) {
                    proceedImport(FileFormatType.JSON);
                } else if (context.getString(R.string.dialogExportTXT).equals(items[item])) {
                    proceedImport(FileFormatType.TXT);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Implementation of import operation
     */
    private void proceedImport(FileFormatType fileFormatType) {
        // Opened here and closed at the end of the method on every path.
        LocationInfoDAO locationInfoDAO = new LocationInfoDAO(context);
        locationInfoDAO.open();
        // Set to false once the try block ends normally, which includes the missing-file case, so
        // that case shows only the fileNotExist message and no failure message.
        boolean isFailed = true;
        if (!isExternalStorageWritable()) {
            showMessage(context.getString(R.string.externalStorageNotAvailable));
        } else {
            FileInputStream in = null;
            try {
                File fileToFetch = getFileToImport(fileFormatType);
                if (!fileToFetch.exists()) {
                    showMessage(context.getString(R.string.fileNotExist, fileToFetch.getAbsolutePath()));
                } else {
                    LocationConverter locationConverter = LocationConverterFactory.getConverter(fileFormatType);
                    in = new FileInputStream(fileToFetch);
                    // The buffer is sized from available() and filled by a single read call, so
                    // the whole file is expected to arrive in one read.
                    byte[] databuffer = new byte[in.available()];
                    in.read(databuffer, 0, databuffer.length);
                    in.close();
                    // A parse error is caught below, and the DAO is closed without saving
                    // anything.
                    List<LocationInfo> locationInfoList = locationConverter.parseData(databuffer);
                    saveList(locationInfoList, locationInfoDAO);
                    showMessage(context.getString(R.string.importSuccessfull));
                    // Listeners are notified only after every parsed location has been saved.
                    CommonPublisher.getInstance().notifyLocationsChanged();
                }
                isFailed = false;
            } catch (Exception e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            if (isFailed) {
                showMessage(context.getString(R.string.operationFailed));
            }
        }
        locationInfoDAO.close();
    }

    /**
     * Helper function to save list of locations; duplicate names get a numeric suffix
     */
    private void saveList(List<LocationInfo> locationInfoList, LocationInfoDAO locationInfoDAO) {
        // Locations saved earlier in this loop count as existing names for later entries, so
        // duplicates inside the file are renamed as well.
        for (LocationInfo locationInfo : locationInfoList) {
            LocationInfo sameLocationInfo = locationInfoDAO.findLocationByName(locationInfo.getName());
            // A null name is replaced by an empty base, so suffixed names become "(1)", "(2)" and
            // so on.
            String name = locationInfo.getName() == null ? "" : locationInfo.getName();
            int index = 0;
            // Tries suffixes in order until a name is free: if "Home" and "Home(1)" both exist,
            // the entry is saved as "Home(2)". The suffix is always added to the original name,
            // never to a name already suffixed.
            while (sameLocationInfo != null) {
                index++;
                locationInfo.setName(name + "(" + index + ")");
                sameLocationInfo = locationInfoDAO.findLocationByName(locationInfo.getName());
            }
            locationInfoDAO.saveLocation(locationInfo);
        }
    }

    /**
     * Shows a modal dialog that can only be dismissed with its OK button.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(
                context.getString(R.string.dialogOkButtonLabel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks if external storage is available for read and write
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as available, even though the import only reads.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Get file to import data from
     *
     * @return File
     */
    private File getFileToImport(FileFormatType fileFormatType) {
        // Builds the same path the export command writes to, so an exported file can be imported
        // back unchanged; unlike export, an existing file is kept.
        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path + File.separator + ApplicationCommonConfiguration.getInstance().getExternalFolder());
        folder.mkdirs();
        return new File(folder, ApplicationCommonConfiguration.LOCATIONS_FILE_NAME + fileFormatType.getExtension());
    }


}
