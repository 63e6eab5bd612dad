/*
 * Switches the action bar to the tab identified by a string resource id, via the shared tab
 * manager.
 */
package com.weltatro.locationdetector.lib.commands;

import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

public class GotoTabCommandImpl implements Command {

    /**
     * String resource id of the tab title, passed unchanged to switchToTab.
     */
    private int tabNameResId;

    public GotoTabCommandImpl(int tabNameResId) {
        this.tabNameResId = tabNameResId;
    }

    @Override
    public void execute() {
        ActionBarTabManager.getInstance().switchToTab(tabNameResId);
    }
}
