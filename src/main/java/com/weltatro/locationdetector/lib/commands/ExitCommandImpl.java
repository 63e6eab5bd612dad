package com.weltatro.locationdetector.lib.commands;

import com.weltatro.locationdetector.lib.utils.ActivitiesManager;

/**
 * Closes the application by finishing every activity registered in ActivitiesManager.
 */
public class ExitCommandImpl implements Command {

    @Override
    public void execute() {
        ActivitiesManager.getInstance().finishAllActivities();
    }
}
