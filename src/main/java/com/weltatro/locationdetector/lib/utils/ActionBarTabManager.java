/*
 * Keeps one shared registry of action bar tabs for the current activity and adds, selects and
 * removes tabs by their displayed text. addTab only records a tab. build puts each recorded tab
 * flagged addImmediately onto the action bar if it is not there yet, and switchToTab turns on a
 * deferred tab before selecting it. setActivity must be called before addTab, because it creates
 * the tab list and supplies the activity used for getString and getActionBar. setData and getData
 * keep key/value pairs, either per fragment class or shared by all fragments.
 */
package com.weltatro.locationdetector.lib.utils;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;

import com.weltatro.locationdetector.lib.listeners.CommonTabListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionBarTabManager {

	/**
	 * These key strings are not final, so any code can reassign them.
	 */
	public static String MAP_MANAGER = "mapManager";
	public static String MAP_STATE = "mapState";
	public static String SELECTED_LOCATION = "selectedLocation";
	public static String READ_ONLY = "readOnly";
	public static String BANNER_AVAILABLE = "bannerAvailable";
	public static String ALL_LOCATIONS = "allLocations";

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static ActionBarTabManager instance;

	/**
	 * Null until setActivity runs, so addTab, build and switchToTab need setActivity first.
	 * Copy-on-write iteration in build sees a snapshot of the list.
	 */
	private List<TabsInfo> tabs;

	private Activity activity;

	/**
	 * Written only by onTabSelected. build reselects the value this field held when build started.
	 */
	private String lastSelectedTab;

	private ProcessTabSelection processTabSelection;

	/**
	 * The inner maps are plain HashMaps; they are touched only inside the synchronized setData and
	 * getData.
	 */
	private Map<Class<? extends Fragment>, Map<String, Object>> data = new ConcurrentHashMap<Class<? extends Fragment>, Map<String, Object>>();
	private Map<String, Object> dataForAll = new ConcurrentHashMap<String, Object>();

	// for each tab we need to keep information:
	// tab itself
	// flag showing property when tab was/was not added to activity
	// flag showing is this tab could be removed
	// in order to find Tab we need to compare tab's title
	private final class TabsInfo {
		/**
		 * True means build adds the tab. switchToTab sets it to true, and removeOtherTemporary
		 * sets it to false so a removed tab is not added back.
		 */
		private boolean addImmediately;

		public boolean isAddImmediately() {
			return addImmediately;
		}

		public void setAddImmediately(boolean addImmediately) {
			this.addImmediately = addImmediately;
		}

		/**
		 * Only tabs with this flag can be removed by removeOtherTemporary.
		 */
		private boolean temporary;
		private String tabText;
		private Tab tab;

		/**
		 * Position passed to ActionBar.addTab. A null or negative value appends the tab instead.
		 */
		private Integer index;

		public boolean isTemporary() {
			return temporary;
		}

		public void setTemporary(boolean temporary) {
			this.temporary = temporary;
		}

		public String getTabText() {
			return tabText;
		}

		public void setTabText(String tabText) {
			this.tabText = tabText;
		}

		public Tab getTab() {
			return tab;
		}

		public void setTab(Tab tab) {
			this.tab = tab;
		}

		public Integer getIndex() {
			return index;
		}

		public void setIndex(Integer index) {
			this.index = index;
		}
	}

	public void setProcessTabSelection(ProcessTabSelection processTabSelection) {
		this.processTabSelection = processTabSelection;
	}

	private ActionBarTabManager() {
	}

	public static synchronized ActionBarTabManager getInstance() {
		if (instance == null) {
			instance = new ActionBarTabManager();
		}
		return instance;
	}

	/**
	 * Compares by identity. The same activity keeps its recorded tabs; a different one starts with
	 * an empty list, and the earlier tabs are not carried over.
	 */
	public synchronized void setActivity(Activity activity) {
		if (this.activity != activity) {
			this.activity = activity;
			tabs = new CopyOnWriteArrayList<TabsInfo>();
		}
	}

	/**
	 * Clears only the given activity's action bar; the recorded list is left as it is.
	 */
	public synchronized void cleanUpTabs(Activity oldActivity) {
		if (oldActivity != null) {
			ActionBar actionBar = oldActivity.getActionBar();
			actionBar.removeAllTabs();
		}
	}

	/**
	 * The tab is only recorded here and appears after build. Adding the same resource twice
	 * records two entries, but build shows only the first, because the second then matches it by
	 * text.
	 */
	public synchronized <T extends Fragment> void addTab(int nameResourceId,
			Class<T> clazz, boolean addImmediately, boolean temporary,
			Integer index) {
		ActionBar actionBar = activity.getActionBar();
		Tab tab = actionBar.newTab()
				.setText(nameResourceId)
				.setTabListener(
						new CommonTabListener<T>(activity, activity
								.getString(nameResourceId), clazz));

		TabsInfo tabsInfo = new TabsInfo();
		tabsInfo.setAddImmediately(addImmediately);
		tabsInfo.setTab(tab);
		tabsInfo.setTabText(activity.getString(nameResourceId));
		tabsInfo.setIndex(index);
		tabsInfo.setTemporary(temporary);

		tabs.add(tabsInfo);
	}

	public synchronized void build(boolean scroll) {
		// Captured before any tab is added, so selections fired while tabs are added cannot change
		// which tab is restored.
		String previousLastSelectedTab = lastSelectedTab;

		ActionBar actionBar = activity.getActionBar();

		for (TabsInfo tabInfo : tabs) {
			boolean found = false;
			for (int i = 0; i < actionBar.getTabCount(); i++) {

				Tab tab = actionBar.getTabAt(i);
				// Matching is by visible text, so two tabs with the same title count as one.
				if (tabInfo.getTabText().equals(tab.getText())) {
					found = true;
					break;
				}
			}
			if (!found && tabInfo.isAddImmediately()) {
				// For example, index 0 inserts at the front, while null or -1 appends.
				if (tabInfo.getIndex() != null && tabInfo.getIndex() >= 0) {
					actionBar.addTab(tabInfo.getTab(), tabInfo.getIndex());
				} else {
					actionBar.addTab(tabInfo.getTab());
				}
			}
		}

		if (scroll) {
			navigateToTab(previousLastSelectedTab);
		}
	}

	/**
	 * A deferred tab is flagged and built with build(false), so the old selection is not restored;
	 * then it is selected. A tab already shown is only selected. A title with no matching tab
	 * leaves the selection unchanged.
	 */
	public synchronized void switchToTab(int nameResourceId) {
		String tabName = activity.getString(nameResourceId);

		for (TabsInfo tabInfo : tabs) {
			if (tabName.equals(tabInfo.getTabText())
					&& !tabInfo.isAddImmediately()) {
				tabInfo.setAddImmediately(true);
				build(false);
				break;
			}
		}
		navigateToTab(tabName);
	}
	
	/**
	 * Records the selection before forwarding it, so a build triggered by the callback already
	 * sees the new value.
	 */
	public void onTabSelected(String tabText) {
		lastSelectedTab = tabText;
		if(processTabSelection != null) {
			processTabSelection.onTabSelected(tabText);
		}
	}

	/**
	 * Selects the first tab whose text equals name. A null name or no match does nothing.
	 */
	public synchronized void navigateToTab(String name) {
		if (name == null) {
			return;
		}

		ActionBar actionBar = activity.getActionBar();
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			Tab tab = actionBar.getTabAt(i);
			if (name.equals(tab.getText())) {
				actionBar.setSelectedNavigationItem(i);
				break;
			}
		}
	}

	/**
	 * Removes every temporary tab currently shown except tabName, and clears its addImmediately
	 * flag so a later build skips it until switchToTab brings it back.
	 */
	public synchronized void removeOtherTemporary(String tabName) {

		ActionBar actionBar = activity.getActionBar();

		for (TabsInfo tabInfo : tabs) {
			if (!tabName.equals(tabInfo.getTabText()) && tabInfo.isTemporary()) {
				for (int i = 0; i < actionBar.getTabCount(); i++) {
					final Tab tab = actionBar.getTabAt(i);
					if (tabInfo.getTabText().equals(tab.getText())) {
						tabInfo.setAddImmediately(false);
						actionBar.removeTabAt(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * A null fragmentClass writes to the store shared by all fragments. An existing key is overwritten. The
	 * shared ConcurrentHashMap rejects null values.
	 */
	public synchronized <E extends Fragment> void setData(String key,
			Object value, Class<E> fragmentClass) {
		Map<String, Object> storage;

		if (fragmentClass != null) {
			storage = data.get(fragmentClass);
			if (storage == null) {
				// Per-class stores are HashMaps, so unlike the shared store they accept null
				// values.
				storage = new HashMap<String, Object>();
				data.put(fragmentClass, storage);
			}

		} else {
			storage = dataForAll;
		}
		storage.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T, E extends Fragment> T getData(final String key,
			Class<T> objectClass, Class<E> fragmentClass) {
		// Returns null when the class has no store, the key is absent, or the value is not an
		// instance of objectClass; for example, a stored Integer requested as String.class gives
		// null.
		Map<String, Object> storage;

		if (fragmentClass != null) {
			storage = data.get(fragmentClass);
			if (storage == null) {
				return null;
			}
		} else {
			storage = dataForAll;
		}

		Object o = storage.get(key);
		if (o != null && objectClass.isInstance(o)) {
			return (T) o;
		}

		return null;
	}
}
