/*
 * Callback that receives each selected tab's text from ActionBarTabManager.onTabSelected.
 */
package com.weltatro.locationdetector.lib.utils;

public interface ProcessTabSelection {
	
	void onTabSelected(String tabName);

}
