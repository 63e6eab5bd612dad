/*
 * Adds a rate-application command bound to the given activity; the other commands this class is
 * used for come from LibCommandFactory.
 */
package com.weltatro.locationdetector.advanced.commands;

import android.app.Activity;

import com.weltatro.locationdetector.lib.commands.Command;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;

public class CommandFactory extends LibCommandFactory {
    public static Command createRateApplicationCommand(Activity context){
        return new RateAppCommandImpl(context);
    }
}
