package com.weltatro.locationdetector.lib.activity;

import java.util.List;

/**
 * By this interface, activity's menu could be extended with custom needed items.
 *
 */
public interface MenuExtendedActivity {
    /**
     * Get list of strings which are added to application common menu
     * and on which menu item selection onMenuItemSelected callback will be provided.
     */
    List<String> getMenuItems();

    /**
     * Invoked if context menu item is selected.
     * @param menuItemText string which selected the menu item.
     */
    void onMenuItemSelected(String menuItemText);

    /**
     * Get identifier of common menu item, which menu item should be absent in menu to be extended.
     */
    Integer getExceptMenuItemId();
}
