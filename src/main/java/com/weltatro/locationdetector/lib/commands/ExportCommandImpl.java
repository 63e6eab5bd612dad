/*
 * Writes every stored location to one file on external storage, in a format the user picks from a
 * dialog. The execute method first checks the write-storage permission, then shows the format
 * list, and the selected entry calls proceedExport. That method opens its own DAO, loads all
 * locations, has the factory's converter turn them into bytes, and writes them to a fixed file
 * name under the configured folder. Every outcome is reported in a modal dialog built by
 * showMessage. The DAO is opened and closed inside proceedExport alone, so the command needs no
 * setup from its caller.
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
import com.weltatro.locationdetector.lib.exception.ParsingException;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Command to export locations into file
 */
public class ExportCommandImpl implements Command {

    /**
     * Request code handed to requestPermissions together with both storage permissions below.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Context context;

    public ExportCommandImpl(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {

        // Storage Permissions
        int permission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without the permission the system prompt is shown and execute returns at once, so no
        // format dialog appears and the user has to run the command again after granting access.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(LocationPublisher.getInstance().getContext(), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return;
        }

        // Each entry is matched later by comparing its label text, not by its position, so labels
        // and branches stay linked even if this order changes.
        final CharSequence[] items = {context.getString(R.string.dialogExportJSON),
                context.getString(R.string.dialogExportKML),
                context.getString(R.string.dialogExportGPX),
                context.getString(R.string.dialogExportTXT)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (context.getString(R.string.dialogExportJSON).equals(items[item])) {
                    proceedExport(FileFormatType.JSON);
                } else if (context.getString(R.string.dialogExportKML).equals(items[item])) {
                    proceedExport(FileFormatType.KML);
                } else if (context.getString(R.string.dialogExportGPX).equals(items[item])) {
                    proceedExport(FileFormatType.GPX);
                } else if (context.getString(R.string.dialogExportTXT).equals(items[item])) {
                    proceedExport(FileFormatType.TXT);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Implementation of export operation
     */
    private void proceedExport(FileFormatType fileFormatType) {
        // The DAO is opened here and closed at the end of the method on every path, including the
        // empty-list and no-storage branches.
        LocationInfoDAO locationInfoDAO = new LocationInfoDAO(context);
        locationInfoDAO.open();
        List<LocationInfo> locationInfoList = locationInfoDAO.getAllLocations();
        // A null or empty result produces the nothing-to-export message, and no file is created or
        // overwritten.
        if (locationInfoList == null || locationInfoList.size() == 0) {
            showMessage(context.getString(R.string.nothingToExport));
        } else {
            if (isExternalStorageWritable()) {
                // Stays true unless the write below finishes, so each failure path ends in the
                // single operationFailed message.
                boolean isFailed = true;
                LocationConverter locationConverter = LocationConverterFactory.getConverter(fileFormatType);
                byte[] bytesToWriteIntoFile = null;
                try {
                    // A ParsingException leaves the bytes null, which skips the write and leads to
                    // the failure message.
                    bytesToWriteIntoFile = locationConverter.generateData(locationInfoList);
                } catch (ParsingException e) {
                    e.printStackTrace();
                }
                if (bytesToWriteIntoFile != null) {
                    FileOutputStream out = null;
                    try {
                        File fileToSave = getFileToSave(fileFormatType);
                        // Any exception from here on, including one thrown while building the
                        // target path, falls into the catch below, which closes the stream if it
                        // was already opened.
                        out = new FileOutputStream(fileToSave);
                        out.write(bytesToWriteIntoFile);
                        out.flush();
                        out.close();
                        // The success message includes the absolute path of the written file.
                        showMessage(context.getString(R.string.exportSuccessfull, fileToSave.getAbsolutePath()));
                        isFailed = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                if (isFailed) {
                    showMessage(context.getString(R.string.operationFailed));
                }
            } else {
                showMessage(context.getString(R.string.externalStorageNotAvailable));
            }
        }
        locationInfoDAO.close();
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
        // Only the MEDIA_MOUNTED state counts as writable; read-only media and every other state
        // return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Get file to save exported data
     *
     * @return File
     */
    private File getFileToSave(FileFormatType fileFormatType) {
        String path = Environment.getExternalStorageDirectory().toString();
        // The target folder is the configured folder name inside the external storage root, and
        // mkdirs creates it if needed; its result is not checked.
        File folder = new File(path + File.separator + ApplicationCommonConfiguration.getInstance().getExternalFolder());
        folder.mkdirs();
        // The file name is the fixed locations name followed by the extension of the chosen
        // format, so each format has one file that the next export of that format replaces.
        File file = new File(folder, ApplicationCommonConfiguration.LOCATIONS_FILE_NAME + fileFormatType.getExtension());
        // An earlier export file is deleted first, so the new content never mixes with old bytes.
        if (file.exists()) {
            file.delete();
        }
        return file;
    }


}
